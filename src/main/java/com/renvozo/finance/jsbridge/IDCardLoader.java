/*
 * Checks the page's parameters for IDCardCommand and starts IDCardActivity for a result. A null
 * model, an activity that ActivityUtils.isAlive rejects, or an empty templateID each produce error
 * code 1. Otherwise the status and template id are passed as intent extras.
 */
package com.renvozo.finance.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.finance.ui.ocr.IDCardActivity;

import app.core.util.ActivityUtils;
import app.webview.js.BaseScript;

public class IDCardLoader extends BaseScript.ParamCallback<IDCardCommand.Model> {

    public final IDCardCommand command;

    public IDCardLoader(IDCardCommand command, Class<IDCardCommand.Model> cls) {
        command.super(cls);
        this.command = command;
    }

    @Override
    public void onReceiveValue(IDCardCommand.Model model) {
        if (model != null && ActivityUtils.isAlive(command.getActivity())) {
            if (TextUtils.isEmpty(model.templateID)) {
                this.command.sendError(1, "参数错误");
            } else {
                Intent intent = new Intent(this.command.getActivity(), IDCardActivity.class);
                intent.putExtra("status", model.IDCardStatus);
                intent.putExtra("template_id", model.templateID);
                // Request code 1280 is the one that IDCardCommand.onActivityResult checks.
                this.command.getActivity().startActivityForResult(intent, 1280);
            }
        } else {
            command.sendError(1, "参数错误");
        }
    }
}
