/*
 * Takes the page's parsed parameters for a flow-allot command and drops them when the activity is
 * gone or finishing, or when the model is null. An empty template id is answered with error code
 * 1. Any other model goes to the login check, with a ModelRunnable to run afterwards.
 */
package com.renvozo.finance.jsbridge;

import android.text.TextUtils;

import app.finance.StatHelper;
import app.webview.js.BaseScript;

public class ModelCallback extends BaseScript.ParamCallback<NetFlowAllotCommand.Model> {

    public final NetFlowAllotCommand command;

    public ModelCallback(final NetFlowAllotCommand cmd, final Class mc) {
        // ParamCallback is an inner class, so this qualified super call binds the new callback to
        // the command as its enclosing instance.
        cmd.super(mc);
        this.command = cmd;
    }

    @Override
    public void onReceiveValue(NetFlowAllotCommand.Model model) {
        if (command.getActivity() == null || command.getActivity().isFinishing()) {
            return;
        }

        if (model != null) {
            if (TextUtils.isEmpty(model.template_id)) {
                command.sendResult(false, 1, "参数错误");
                StatHelper.trackNetFlowAllotFail(model.template_id, false, -3, "模版id异常为空串", model.from);
                return;
            }
            command.checkLoginThen(model.login, new ModelRunnable(this, model));
        }
    }

}
