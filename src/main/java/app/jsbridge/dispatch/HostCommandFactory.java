/*
 * Turns the host of a bridge uri into one of the common commands when the fragment's activity is
 * alive, the scheme passes SchemeWhitelist and the host is non-empty; otherwise, or for an unknown
 * host, it returns null. Only the closewebview, goback and shareconfig commands receive the
 * listener.
 */
package app.jsbridge.dispatch;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.mtcpweb.jsbridge.command.common.LinkCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.OpenAlbumCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.OpenCameraCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.RequestCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.ShareConfigCommand;
import com.renvozo.webview.core.CommonWebView;

import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.command.nav.CloseWebViewCommand;
import app.jsbridge.command.nav.GoBackCommand;
import app.image.util.ActivityUtils;

import java.util.Locale;

public class HostCommandFactory implements CommandFactory {

    @Override
    public BaseJsCommand create(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri uri,
                                @NonNull JsExecuteListener callback) {

        FragmentActivity activity = fragment.getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return null;
        }

        // The scheme is checked here too because this factory may be reached through the mtcommand
        // fallback with a uri of another scheme.
        if (!SchemeWhitelist.isAllowedScheme(uri.getScheme())) {
            return null;
        }

        String subHost = uri.getHost();
        if (TextUtils.isEmpty(subHost)) {
            return null;
        }

        // Lowercased with Locale.ROOT so "GoBack" matches goback on any device locale; getproxy
        // and postproxy both yield a RequestCommand.
        switch (subHost.toLowerCase(Locale.ROOT)) {
            case "closewebview":
                return new CloseWebViewCommand(activity, webView, uri, callback);
            case "goback":
                return new GoBackCommand(activity, webView, uri, callback);
            case "shareconfig":
                return new ShareConfigCommand(activity, webView, uri, callback);
            case "link":
                return new LinkCommand(activity, webView, uri);
            case "getproxy":
            case "postproxy":
                return new RequestCommand(activity, webView, uri);
            case "photolibrary":
                return new OpenAlbumCommand(activity, webView, uri);
            case "camera":
                return new OpenCameraCommand(activity, webView, uri);

            default:
                return null;
        }
    }

}
