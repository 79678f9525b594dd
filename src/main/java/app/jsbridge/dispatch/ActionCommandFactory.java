/*
 * Maps the host of a bridge uri to one of two action commands, closeaction or backaction, each
 * given the listener. Every failed check and every other host yields null, which a composite
 * factory takes as a signal to try the next factory.
 */
package app.jsbridge.dispatch;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.mtcpweb.jsbridge.command.action.BackActionCommand;
import com.renvozo.mtcpweb.jsbridge.command.action.CloseActionCommand;
import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;
import app.image.util.ActivityUtils;

import java.util.Locale;

public class ActionCommandFactory implements CommandFactory {


    @Override
    public BaseJsCommand create(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri uri,
                                @NonNull JsExecuteListener callback) {
        FragmentActivity activity = fragment.getActivity();
        // When the fragment's activity is not alive, no command is built and the uri is not
        // inspected.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return null;
        }

        if (!SchemeWhitelist.isAllowedScheme(uri.getScheme())) {
            return null;
        }

        String subHost = uri.getHost();
        if (TextUtils.isEmpty(subHost)) {
            return null;
        }

        // Locale.ROOT keeps lowercasing independent of the device locale, so "BackAction" still
        // matches backaction anywhere.
        switch (subHost.toLowerCase(Locale.ROOT)) {
            case "closeaction":
                return new CloseActionCommand(activity, webView, uri, callback);
            case "backaction":
                return new BackActionCommand(activity, webView, uri, callback);
            default:
                return null;
        }
    }

}
