/*
 * Receives parsed parameters for a permission check and passes the permission list to the command,
 * or null when no model arrived.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import e.h.g.f.JsCallbackHelper;

public class CheckForPermissionCallback extends JsCallbackHelper.ModelReceiver<CheckForPermissionCommand.Model> {

  public final CheckForPermissionCommand command;

  public CheckForPermissionCallback(CheckForPermissionCommand command, Class clazz) {
    // Binds the command as the enclosing instance that the inner ModelReceiver superclass
    // requires.
    command.super(clazz);
    this.command = command;
  }

  @Override
  public void onReceiveValue(CheckForPermissionCommand.Model model) {
    CheckForPermissionCommand.checkPermissionsFor(command, model == null ? null : model.permissions);
  }


}
