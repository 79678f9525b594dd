/*
 * Turns the page's share Model into ShareWebpageParams with type SHARE_WEBPAGE and the platform
 * looked up from model.platform, then starts the share on the command's host activity. No reply is
 * posted here; the outcome reaches the page later through ShareCommand.onEvent.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import com.renvozo.mtcpweb.share.SharePlatform;
import com.renvozo.mtcpweb.share.ShareTypePlatform;
import com.renvozo.mtcpweb.share.ShareWebpageParams;

import app.share.ShareDispatcher;
import app.webview.js.BaseScript;

public class ShareParamsReceiver extends BaseScript.ParamCallback<ShareCommand.Model> {
    private final ShareCommand command;

    public ShareParamsReceiver(ShareCommand command, Class<ShareCommand.Model> modelClass) {
        command.super(modelClass);
        this.command = command;
    }

    @Override
    public void onReceiveValue(ShareCommand.Model model) {
        ShareWebpageParams params = new ShareWebpageParams(
                ShareTypePlatform.SHARE_WEBPAGE,
                SharePlatform.getSharePlatform(model.platform),
                model.title,
                model.link,
                model.image,
                model.description);

        ShareDispatcher.startShare(command.hostActivity, params);
    }
}
