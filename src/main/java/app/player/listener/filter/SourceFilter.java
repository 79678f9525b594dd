/*
 * Boolean test applied to a PlaybackItem; Player.getSourceFilter may return null instead.
 */
package app.player.listener.filter;

import app.player.PlaybackItem;

public interface SourceFilter {
    /**
     * @param item PlaybackItem
     */
    boolean accept(final PlaybackItem item);
}
