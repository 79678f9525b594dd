/*
 * Reports whether the camera permission is already held, without ever asking for it: run posts
 * status 3 when granted and 2 otherwise, and posts nothing when the activity is no longer alive.
 */
package app.jsbridge.command.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvozo.webview.core.CommonWebView;

import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;
import app.image.util.ActivityUtils;

import java.util.HashMap;

public class CameraStatusCommand extends BaseJsCommand {

    public CameraStatusCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {

        if (ActivityUtils.isActivityAlive(getActivity())) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                sendStatus(3);
            } else {
                sendStatus(2);
            }
        }

    }


    /**
     * status：2 表示没有相机权限，3 表示有相机权限
     */
    public final void sendStatus(int status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        // The status is kept as a JSON number, e.g. {"handler":"h","status":2} when the permission
        // is missing.
        String js = JsScripts.buildPostMessage(getHandlerCode(), map);
        postJs(js);
    }
}
