/*
 * Loads the five native libraries in a fixed order, through System.loadLibrary by default or
 * through a delegate if one is set. Both paths use the same order, starting with the shared C++
 * runtime so that libraries depending on it can link.
 */
package com.renvozo.media.tools;

import android.os.Build;

import androidx.annotation.Keep;

import com.renvozo.media.tools.utils.debug.Logger;

public class NativeLoader {
    @Keep
    @FunctionalInterface
    public interface LoadLibraryDelegate {
        void loadLibrary(String libName);
    }

    /**
     * Set this before loadLibraries runs, or the default System.loadLibrary path is used.
     */
    public static LoadLibraryDelegate loadDelegate;

    /**
     * Being synchronized stops two threads from running the load sequence at the same time.
     */
    public static synchronized void loadLibraries() {
        final String cpu_abi = Build.CPU_ABI;
        if (loadDelegate == null) {
            try {
                System.loadLibrary("c++_shared");//加载工具nativte
                System.loadLibrary("ffmpeg");
                System.loadLibrary("ffmpegfilter");
                System.loadLibrary("aicodec");//AICodec
                System.loadLibrary("mmtools");
            } catch (UnsatisfiedLinkError e) {
                Logger.d("MultimediaTools System.loadLibrary failed");
                e.printStackTrace();
                throw e;
            }
        } else {
            try {
                loadDelegate.loadLibrary("c++_shared");
                loadDelegate.loadLibrary("ffmpeg");
                loadDelegate.loadLibrary("ffmpegfilter");
                loadDelegate.loadLibrary("aicodec");
                loadDelegate.loadLibrary("mmtools");
            } catch (UnsatisfiedLinkError e) {
                Logger.d("MultimediaTools mLoadDelegate.loadLibrary failed");
                e.printStackTrace();
                throw e;
            }
        }
    }
}
