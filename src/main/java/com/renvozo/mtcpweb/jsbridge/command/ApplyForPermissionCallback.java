/*
 * Receives the page's parsed parameters for a permission request and forwards the permission list
 * to the command that owns this callback.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import e.h.g.f.JsCallbackHelper;

public class ApplyForPermissionCallback extends
    JsCallbackHelper.ModelReceiver<ApplyForPermissionCommand.Model> {

  public final ApplyForPermissionCommand command;

  public ApplyForPermissionCallback(ApplyForPermissionCommand command, Class clazz) {
    // A qualified superclass call is needed because ModelReceiver is an inner class, so the
    // command serves as its enclosing instance.
    command.super(clazz);
    this.command = command;
  }

  @Override
  public void onReceiveValue(ApplyForPermissionCommand.Model model) {
    // A null model, a null list or an empty list returns here without sending any reply to the
    // page.
    if (model == null || model.getPermissions() == null || model.getPermissions().length == 0) {
      return;
    }
    ApplyForPermissionCommand.requestPermissionsFor(command, model.permissions);
  }


}
