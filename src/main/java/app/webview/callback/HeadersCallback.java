package app.webview.callback;

import java.util.Map;

public interface HeadersCallback {
	void onResult(Map<String, String> headers, boolean haveUpdate);
}
