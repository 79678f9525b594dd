package app.crash.impl

import android.content.Context
import app.crash.callback.CrashInitializer
import crashcapture.CrashCapture
import crashcapture.CrashCaptureCallback

class DefaultCrashInitializer : CrashInitializer {
    /**
     * Java, native and ANR capture all rethrow and report to one callback; all-thread dumps are
     * off only for ANR, and file descriptor dumps are off everywhere.
     */
    override fun init(context: Context, callback: CrashCaptureCallback) {
        val builder = CrashCapture.Params()
        builder.setJavaRethrow(true)
        builder.setJavaDumpFds(false)
        builder.setJavaDumpAllThreads(true)
        builder.setJavaCallback(callback)
        builder.setNativeDumpFds(false)
        builder.setNativeDumpAllThreads(true)
        builder.setNativeRethrow(true)
        builder.setNativeCallback(callback)
        builder.setAnrDumpFds(false)
        builder.setAnrRethrow(true)
        builder.setAnrDumpAllThreads(false)
        builder.setAnrCallback(callback)
        builder.setLogLevel(2)
        builder.setLogDir("${context.getExternalFilesDir("mtcrash")}")
        CrashCapture.init(context, builder)
    }
}
