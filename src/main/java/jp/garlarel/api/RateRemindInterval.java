package jp.garlarel.api;

/**
 * Each constant carries a fixed number of days read by getDays(); COMPLETE carries 0.
 */
public enum RateRemindInterval {

    DEFAULT(5),
    FAV(3),
    SEARCH_SAVE(3),
    COMPLETE(0);

    private int limit = 0;

    private RateRemindInterval(int limit) {
        this.limit = limit;
    }

    public int getDays() {
        return this.limit;
    }
}
