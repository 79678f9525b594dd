/*
 * Acts as an uncaught-exception handler that first reports the crash to a content provider and
 * then passes the throwable to the default handler captured when the object was built. reportCrash
 * gets the provider URL for "crash" and adds the current process id. When the throwable yields
 * text, it also adds the message and the full stack trace as query parameters. It then submits the
 * URI through ContentResolver.delete. Errors while reporting are printed and swallowed, so the
 * default handler still gets its turn.
 */
package app.analytics.event;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import app.control.TeemoContext;
import internal.lib.track.analytics.page.task.ProviderAuthorities;
import analytics.reporting.TeemoLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Read once at construction, so it holds whichever default handler was set at that moment; if
     * it is null, the crash is only reported.
     */
    public Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TeemoContext context = TeemoContext.getInstance();
        // With no context instance there is nowhere to report, so only the default handler runs.
        if (context != null) {
            reportCrash(context, ex);
        }
        if (mDefaultHandler != null) {
            try {
                //不做处理时系统的默认动作
                mDefaultHandler.uncaughtException(thread, ex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportCrash(TeemoContext context, Throwable ex) {
        String processId = String.valueOf(android.os.Process.myPid());
        String baseUrl = ProviderAuthorities.getUrl(context.getContext(), "crash");
        String summary = null;
        String detail = null;
        if (ex != null) {
            ByteArrayOutputStream os = null;
            try {
                // Falls back to toString when the message is null, e.g. a bare
                // NullPointerException gives "java.lang.NullPointerException".
                summary = ex.getMessage() != null ? ex.getMessage() : ex.toString();
                os = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(os, true);
                // The autoflush writer fills the in-memory stream with every stack frame and
                // cause, which becomes the detail text.
                ex.printStackTrace(pw);
                pw.flush();
                detail = new String(os.toByteArray());
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        Uri.Builder builder = Uri.parse(baseUrl)
                .buildUpon()
                .appendQueryParameter("key", processId);

        // A missing summary or detail sends only the process id, e.g. ?key=1234.
        boolean summaryValid = summary != null && detail != null;
        if (summaryValid) {
            builder
                    .appendQueryParameter("summary", summary)
                    .appendQueryParameter("detail", detail);
        }
        Uri uri = builder.build();
        try {
            ContentResolver contentResolver = context.getContext().getContentResolver();
            if (contentResolver != null) {
                // The crash data travels in the URI itself; delete with no selection is the call
                // used to hand it to the provider.
                contentResolver.delete(uri, null, null);
            } else {
                TeemoLogger.error("UncaughtExceptionHandler", "contentResolver is null, abort");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
