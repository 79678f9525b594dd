/*
 * Releases a progress-listener handle at most once: it is deleted only if owned, then zeroed;
 * finalize calls release.
 */
package com.renvozo.media.tools.filter;

public class MediaFilterProgressListener {
	public transient long nativePointer;
	public transient boolean ownsNative;

	public synchronized void release() {
		if (nativePointer != 0) {
			if (ownsNative) {
				ownsNative = false;
				MediaEditJNI
						.delete_MediaFilterProgressListener(nativePointer);
			}
			nativePointer = 0;
		}
	}

	@Override
	public void finalize() {
		release();
	}
}
