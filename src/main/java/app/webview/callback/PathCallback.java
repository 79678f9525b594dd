/*
 * Callback that reports either a file path on success or a failure reason.
 */
package app.webview.callback;

public interface PathCallback {
	void onSuccess(String filePath);

	void onFailure(String reason);
}
