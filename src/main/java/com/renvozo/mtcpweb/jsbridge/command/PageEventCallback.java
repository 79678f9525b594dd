/*
 * Applies one page command for PageEventCommand, then acknowledges it to the page. A command
 * either closes the page through the listener or turns saving images by long press off or on.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import app.webview.js.BaseScript;

public class PageEventCallback extends BaseScript.ParamCallback<PageEventCommand.Model> {

    private final PageEventCommand owner;

    public PageEventCallback(PageEventCommand pageEventCommand, Class<PageEventCommand.Model> modelClass) {
        pageEventCommand.super(modelClass);
        this.owner = pageEventCommand;
    }

    @Override
    public void onReceiveValue(PageEventCommand.Model model) {
        // A missing cmd becomes an empty string, because switching on a null String throws
        // NullPointerException; it then falls to the default case.
        switch (model.cmd != null ? model.cmd : "") {
            case PageEventCommand.Model.CMD_HISTORY_BACK:
                owner.callback.closePage();

                break;

            case "disabledsaveimg":
                owner.webView.setIsCanSaveImageOnLongPress(false);
                break;
            case PageEventCommand.Model.CMD_ENABLE_SAVE_IMAGE:
                owner.webView.setIsCanSaveImageOnLongPress(true);
                break;
            // Unknown commands change nothing, but the acknowledgement below is still sent.
            default:
                break;

        }
        //返回给js
       owner.postJs(owner.buildJs(null));
    }
}
