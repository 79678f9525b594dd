/*
 * Supplies the URL to play as a string.
 */
package app.player.source;

public interface PlayUrlSupplier {
    String getPlayUrl();
}
