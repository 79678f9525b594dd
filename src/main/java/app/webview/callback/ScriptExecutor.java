/*
 * Runs a request given a context, a URI, a header map and a bridge string.
 */
package app.webview.callback;

import android.content.Context;

import java.util.HashMap;

public interface ScriptExecutor {
	void execute(Context context, String uri, HashMap<String, String> headerMap, String bridgeStr);
}
