/*
 * Marker interface with no methods; ShareHandler takes it as an optional listener.
 */
package mtcp.web.share;

public interface ShareListener {
}
