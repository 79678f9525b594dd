package app.crash.impl

import android.content.Context
import app.crash.callback.CrashInitializer
import xcrash.ICrashCallback
import xcrash.XCrash

class DefaultCrashInitializer : CrashInitializer {
    /**
     * Java, native and ANR capture all rethrow and report to one callback; Java and native dump all
     * threads, and file descriptor dumps are off everywhere.
     */
    override fun init(context: Context, callback: ICrashCallback) {
        val builder = XCrash.InitParameters()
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
        builder.setAnrCallback(callback)
        context.getExternalFilesDir("mtcrash")?.let { builder.setLogDir(it.absolutePath) }
        XCrash.init(context, builder)
    }
}
