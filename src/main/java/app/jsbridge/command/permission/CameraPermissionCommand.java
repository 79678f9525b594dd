/*
 * Requests the camera runtime permission for the page and reports the outcome as a status message.
 * run does nothing when the activity is not alive. On API 23 and later it registers itself with
 * registerCommand and then asks the system; onPermissionsResult sends the status and clears the
 * registration. Below API 23 it reports the permission as held at once.
 */
package app.jsbridge.command.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renvozo.mtcpweb.jsbridge.command.permission.ApplyForPermissionCommand;
import com.renvozo.webview.core.CommonWebView;

import app.jsbridge.dispatch.JsScripts;
import app.image.util.ActivityUtils;

import java.util.HashMap;

public class CameraPermissionCommand extends ApplyForPermissionCommand {

    public CameraPermissionCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void run() {

        if (ActivityUtils.isActivityAlive(getActivity())) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    registerCommand(this);
                    // Request code 101 must match the check in onPermissionsResult, or the result
                    // is ignored and the registration stays in place.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 101);
                } else {
                    // Before API 23 camera access is granted at install time, so status 3 is sent
                    // without asking.
                    sendPermissionStatus(3);
                }
            } catch (Exception e) {
                // If registering or requesting throws, the registration is cleared and the page
                // receives no status at all.
                registerCommand(null);
            }

        }
    }

    @Override
    public void onPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 101) {
            // An empty grantResults array, as when the request is interrupted, counts as denied
            // and sends 2.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendPermissionStatus(3);
            } else {
                sendPermissionStatus(2);
            }
            registerCommand(null);
        }
    }

    /**
     * status：2 表示没有相机权限，3 表示有相机权限
     */
    public final void sendPermissionStatus(int status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        // Status stays a JSON number beside the handler, e.g.
        // javascript:MPJs.postMessage({"handler":"h","status":3});
        String js = JsScripts.buildPostMessage(getHandlerCode(), map);
        postJs(js);
    }
}
