/*
 * Declares a native that sets up a bitmap drawing context from sizes and a byte buffer, plus an
 * init hook.
 */
package com.renvozo.mtlab.arkernelinterface.freetype;

import android.content.Context;

public class GLXBitmap
{
	private static native void nativeInitBitmapDC(int width, int height, byte[] bytes, int viewWidth, int viewHeight);
	
	public static void init(Context c) {
	}

}
