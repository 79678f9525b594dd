package app.player;

import app.player.source.UrlDataSource;

/**
 * The side of a player that its wrappers and views reach: its source, surface and decoding.
 */
public interface Controller<T> {
    UrlDataSource getDataSource();

    SuspendChecker getSuspendChecker();

    /** Redraws the current frame on the view. */
    void requestRefresh();
}
