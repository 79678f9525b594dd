/*
 * Handles a page's request for runtime permissions. execute parses the parameters into Model
 * through ApplyForPermissionCallback, which calls requestPermissions. That registers the command
 * on the host activity and asks the system for the permissions. onPermissionResult then stores
 * each result in a map keyed by permission name and, once the map is full, sends it back through
 * JsResponseBuilder and unregisters the command.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renvozo.mtcpweb.MultiWebActivity;
import com.renvozo.mtcpweb.WebViewActivity;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import e.h.d.h.c.WebCommand;
import e.h.d.h.d.JsResponseBuilder;

import java.util.HashMap;

public class ApplyForPermissionCommand extends WebCommand {

  /**
   * Maps each permission name to its grant code as a string, and accumulates entries across result
   * callbacks for this command.
   */
  public HashMap<String, String> results = new HashMap<>();
  public String[] permissions;

  public ApplyForPermissionCommand(@NonNull Activity activity,
      @NonNull CommonWebView webView, @NonNull Uri uri) {
    super(activity, webView, uri);
  }

  public static class Model implements UnProguard {
    public String[] permissions;

    public String[] getPermissions() {
      return permissions;
    }
  }

  @Override
  public void execute() {
    ApplyForPermissionCommand command = this;
    requestParams(new ApplyForPermissionCallback(command, Model.class));
  }

  public static void requestPermissionsFor(ApplyForPermissionCommand command,
      String[] permissions) {
    command.requestPermissions(permissions);
  }

  public final void requestPermissions(String[] permissions) {
    // The requested array is kept so that onPermissionResult knows how many results make the
    // answer complete.
    this.permissions = permissions;
    try {
      // Runtime permission requests exist only from API 23. Earlier versions get a zero-filled
      // array, and zero equals PackageManager.PERMISSION_GRANTED, so each permission is reported
      // as "0".
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        bindToActivity(this);
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
      } else {
        onPermissionResult(1, permissions, new int[permissions.length]);
      }
    } catch (Exception e) {
      // On any failure the command is unregistered, and whatever results were collected so far,
      // possibly none, are sent to the page.
      bindToActivity(null);
      evaluateJavascript(JsResponseBuilder.build(getHandlerCode(), results));
    }
  }

  public void onPermissionResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    for (int i = 0; i < grantResults.length; i++) {
      int grantResult = grantResults[i];
      this.results.put(permissions[i], String.valueOf(grantResult));
      // The reply goes out once the map holds as many entries as were requested; for two
      // permissions, it is sent right after the second result is stored.
      if (results.size() == this.permissions.length) {
        evaluateJavascript(JsResponseBuilder.build(getHandlerCode(), results));
        bindToActivity(null);
      }
    }
  }


  /**
   * Registers the command with a WebViewActivity or MultiWebActivity host, and passing null clears
   * it. Other activity types are left untouched.
   */
  public final void bindToActivity(ApplyForPermissionCommand command) {
    if (getActivity() instanceof WebViewActivity) {
      ((WebViewActivity) getActivity()).setCommand(command);
    } else if (getActivity() instanceof MultiWebActivity) {
      ((MultiWebActivity) getActivity()).setCommand(command);
    }
  }
}
