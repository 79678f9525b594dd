/*
 * Reports the current state of the permissions named by the page without prompting the user.
 * execute parses the parameters into Model through CheckForPermissionCallback. checkPermissions
 * then looks up each permission and sends a map of name to result code back through
 * JsResponseBuilder.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import e.h.d.h.c.WebCommand;
import e.h.d.h.d.JsResponseBuilder;

import java.util.HashMap;

public class CheckForPermissionCommand extends WebCommand {

  public CheckForPermissionCommand(@NonNull Activity activity,
      @NonNull CommonWebView webView, @NonNull Uri uri) {
    super(activity, webView, uri);
  }

  public static class Model implements UnProguard {
    public String[] permissions;
  }

  @Override
  public void execute() {
    CheckForPermissionCommand command = this;
    requestParams(new CheckForPermissionCallback(command, Model.class));

  }

  public static void checkPermissionsFor(CheckForPermissionCommand command,String[] permissions){
    command.checkPermissions(permissions);
  }

  public final void checkPermissions(String[] permissions) {
    HashMap<String, String> results = new HashMap<>();
    Activity activity = getActivity();
    // With no permissions or no activity the map stays empty, yet a reply is still sent, so the
    // page always gets an answer.
    if (permissions != null && activity != null) {
      for (String permission : permissions) {
        // PermissionChecker also accounts for app ops: it returns 0 for granted, -1 for denied, or
        // -2 when an app op denies the permission.
        int permissionResult = PermissionChecker.checkSelfPermission(activity, permission);
        results.put(permission, String.valueOf(permissionResult));
      }
    }
    evaluateJavascript(JsResponseBuilder.build(getHandlerCode(), results));
  }
}
