/*
 * Callback that reports a single integer progress value.
 */
package app.webview.callback;

public interface ProgressListener {
	void onProgress(int progress);
}
