/*
 * Builds a bridge command for a uri, or returns null when it does not handle it, which
 * CompositeCommandFactory treats as a cue to try the next factory.
 */
package app.jsbridge.dispatch;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;

public interface CommandFactory {

     BaseJsCommand create(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri uri,
                        @NonNull JsExecuteListener callback);
}
