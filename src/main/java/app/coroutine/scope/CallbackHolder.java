/*
 * Mutable holder for one ProgressListener; the setter returns the holder itself so calls can be
 * chained.
 */
package app.coroutine.scope;

import app.webview.callback.ProgressListener;

public class CallbackHolder {
	public ProgressListener callback;

	public ProgressListener getCallback() {
		return callback;
	}

	public CallbackHolder setCallback(ProgressListener callback) {
		this.callback = callback;
		return this;
	}
}
