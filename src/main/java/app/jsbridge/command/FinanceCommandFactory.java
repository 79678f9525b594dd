/*
 * Maps a JS bridge URI to the command that handles it, choosing by the URI host. It returns null,
 * so no command runs, when ActivityUtils.isAlive reports the fragment's activity as not alive,
 * when the host is empty, or when the host is unknown.
 */
package app.jsbridge.command;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.renvozo.finance.jsbridge.DeviceInfoCommand;
import com.renvozo.finance.jsbridge.GPSCommand;
import com.renvozo.finance.jsbridge.GetPermissionCommand;
import com.renvozo.finance.jsbridge.GooglePurchaseCommand;
import com.renvozo.finance.jsbridge.IDCardCommand;
import com.renvozo.finance.jsbridge.NetFlowAllotCommand;
import com.renvozo.webview.core.CommonWebView;

import app.core.util.ActivityUtils;
import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.CommandFactory;

import java.util.Locale;

public class FinanceCommandFactory implements CommandFactory {

    @Override
    public BaseJsCommand create(final Fragment fragment, final CommonWebView webView, final Uri uri, final JsExecuteListener listener) {
        if (!ActivityUtils.isAlive(fragment.getActivity())) {
            return null;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)){
            return null;
        }
        // Hosts match case-insensitively, so "NetFlowAllot" selects the "netflowallot" case.
        // Locale.ROOT keeps the lowercasing the same under every device locale; under a Turkish
        // locale "I" would otherwise become a dotless i.
        switch (host.toLowerCase(Locale.ROOT)){
            case "device_info":
                // Both device info hosts use DeviceInfoCommand and differ only in the last
                // argument, 1 or 2.
                return new DeviceInfoCommand(fragment.getActivity(),webView,uri,1);
            case "collectdeviceinfo":
                return new DeviceInfoCommand(fragment.getActivity(),webView,uri,2);
            case "buyproduct":
                return new GooglePurchaseCommand(fragment.getActivity(),webView,uri);
            case "netflowallot":
                return new NetFlowAllotCommand(fragment.getActivity(),webView,uri);
            case "loginfo":
                return new LoginInfoCommand(fragment.getActivity(),webView,uri);
            case "gps":
                return new GPSCommand(fragment.getActivity(),webView,uri);
            case "getpermission":
                return new GetPermissionCommand(fragment.getActivity(),webView,uri);
            case "submitidcard":
                return new IDCardCommand(fragment.getActivity(),webView,uri);
            default:
                return null;
        }
    }
}
