package jp.garlarel.api;

/**
 * Each constant carries a fixed limit read by getLimit(); COMPLETE carries 0.
 */
public enum FetchLimit {

    DEFAULT(5),
    FAV(3),
    SEARCH_SAVE(3),
    COMPLETE(0);

    private int limit = 0;

    private FetchLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return this.limit;
    }
}
