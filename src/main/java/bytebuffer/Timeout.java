package bytebuffer;

/** The time limit of a {@link Source} or {@link Sink}; this library sets none. */
public class Timeout {
}
