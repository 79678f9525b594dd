/*
 * Takes the url and share-button flag a LinkCommand received from the page, decodes the url and
 * opens it in a new web view screen through WebNavigator, using the command's host activity.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.text.TextUtils;

import com.renvozo.mtcpweb.LaunchWebParams;

import app.image.util.WebUrlUtils;
import app.webbridge.WebNavigator;
import app.webview.js.BaseScript;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LinkCallback extends BaseScript.ParamCallback<LinkCommand.Model> {

    private final LinkCommand owner;

    public LinkCallback(LinkCommand owner, Class<LinkCommand.Model> clazz) {
        owner.super(clazz);
        this.owner = owner;
    }

    @Override
    public void onReceiveValue(LinkCommand.Model model) {
        // A null or empty url does nothing.
        if (TextUtils.isEmpty(model.url)) {
            return;
        }


        try {
            // The url goes through encodeInvalidPercent before decoding; URLDecoder.decode also
            // turns each '+' into a space.
            String url = WebUrlUtils.encodeInvalidPercent(model.url);
            // URL解码
            url = URLDecoder.decode(url, "UTF-8");
            LaunchWebParams.Builder builder = new LaunchWebParams.Builder(url, "");
            builder.setShowMenu(model.show_shareButton);
            LaunchWebParams launchWebParams = builder.build();
            WebNavigator.openWebView(LinkCommand.getHostActivity(owner), launchWebParams);

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
    }

}
