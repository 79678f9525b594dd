package app.jsbridge.command2;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.mtcpdownload.script.DownloadScript;
import com.renvozo.webview.core.CommonWebView;

public class DownloadCommand extends BaseJsCommand {

    public DownloadScript downloadScript;

    public DownloadCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
        // The script is built once, from the same activity, view and uri. run only delegates to
        // it.
        downloadScript = new DownloadScript(activity, webView, uri);
    }



    @Override
    public void run() {
        downloadScript.execute();
    }
}
