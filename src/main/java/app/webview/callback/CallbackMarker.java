/*
 * Empty marker interface that declares no methods.
 */
package app.webview.callback;

public interface CallbackMarker {}
