/*
 * Callback that receives a header map and a flag for whether the domain is safe.
 */
package app.webview.callback;

import java.util.Map;

public interface HeadersCallback {
	void loadHeaders(Map<String, String> headers, boolean isSafeDomain);
}
