/*
 * Minimal contract that returns a URL; UrlDataSource implements it.
 */
package app.player.source;

public interface UrlSource {
    String getUrl();
}
