/*
 * Loads the native libraries during class initialization, which runs before any subclass is first
 * used. It also offers a wrapper that reloads them and retries a native call after a failure.
 */
package com.renvozo.mtlab.MTAiInterface.common;

import android.util.Log;

import app.library.LibraryLoader;

public class MTAiEngineNativeBase
{
    private static String TAG = "mtai";

    public static void handleUnsatisfiedLinkError(Runnable callback)
    {
        // Any Throwable triggers the reload, not only link errors; the retry is unguarded, so a
        // second failure reaches the caller.
        try {
            callback.run();
        }
        catch (Throwable error)
        {
            // 首次调用失败时重新加载native库后重试
            loadLibrary();
            callback.run();
        }
    }

    private static void loadLibrary()
    {
        // Each library is loaded in its own try, so a missing one is only logged and the rest
        // still load; only the MTAiInterface failure is logged as an error.
        try {
            LibraryLoader.loadLibrary("gnustl_shared");
        }
        catch (Throwable e)
        {
            Log.w(TAG, "load error : " + e);
        }

        try {
            LibraryLoader.loadLibrary("c++_shared");
        }
        catch (Throwable e)
        {
            Log.w(TAG, "load error : " + e);
        }

        try {
            LibraryLoader.loadLibrary("ffmpeg");
        }
        catch (Throwable e)
        {
            Log.w(TAG, "When using video codec is required, otherwise it is not required, load error : " + e);
        }

        try{
            LibraryLoader.loadLibrary("aicodec");
        }
        catch (Throwable e)
        {
            Log.w(TAG, "When using video codec is required, otherwise it is not required, load error : " + e);
        }

        try
        {
            LibraryLoader.loadLibrary("MTAiInterface");
        }
        catch (Throwable e)
        {
            Log.e(TAG, "load error : " + e);
        }
    }

    static
    {
        loadLibrary();
    }
}
