/*
 * Collects base and device parameters for the page. Depending on mode, it either returns them to
 * JavaScript or submits them through OcrApi. run() asks the base command for the page's parameters
 * and hands them to a DeviceInfoLoader, which may show a loader dialog, obtains an OAID and then
 * calls buildDeviceInfo. Every reply goes through sendResult, which posts the script and then
 * dismisses any loader, so the dialog closes once a result is sent.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command.FinanceJsCommand;
import auth.model.EmptyResponse;
import api.OcrApi;
import auth.params.RequestParams;
import app.core.util.LoadingDialog2;

import java.util.HashMap;

public class DeviceInfoCommand extends FinanceJsCommand {
    /**
     * Set by DeviceInfoLoader only when the page asks for a loading indicator. It stays null
     * otherwise, which dismissLoader allows for.
     */
    public LoadingDialog2 loader;
    /**
     * Passed to RequestParams.addBaseParams. A value of 1 returns the collected map to JavaScript,
     * and any other value submits it to OcrApi.
     */
    public final int mode;

    public DeviceInfoCommand(FragmentActivity activity, CommonWebView webView, Uri sourceUri, int mode) {
        super(activity, webView, sourceUri);
        this.mode = mode;
    }

    // Give the parameter callback access to the activity held by the base command.
    public static Activity activityOf(DeviceInfoCommand command) {
        return command.activity;
    }

    public static Activity currentActivity(DeviceInfoCommand command) {
        return command.activity;
    }

    private void onCollectSuccess(EmptyResponse response) {
        sendResultStatus(true, 0, "数据加载成功");
    }

    private void onCollectError(int errCode, String errDesc, EmptyResponse response) {
        sendResultStatus(false, errCode, errDesc);
    }

    public final void dismissLoader() {
        // Copied to a local so the null check and the dismiss act on the same reference.
        LoadingDialog2 loader = this.loader;
        if (loader != null) {
            loader.dismiss();
        }
    }

    public final void sendResult(String data) {
        postJs(data);
        dismissLoader();
    }

    /**
     * A failure reply carries errorCode and errorDesc. A success reply holds only success=true, so
     * the code and description arguments are ignored in that case.
     */
    public final void sendResultStatus(boolean success, int errorCode, String errorDesc) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("success", success);
        if (!success) {
            params.put("errorCode", errorCode);
            params.put("errorDesc", errorDesc);
        }

        sendResult(buildJsCall(params));
    }

    public final void buildDeviceInfo(String oaid) {
        HashMap<String, Object> args = new HashMap<>(32);
        RequestParams.addBaseParams(args, mode);
        HashMap<String, Object> innerParams = new HashMap<>(12);
        // A null OAID is stored as an empty string, so the oaid key is always present before
        // encryption.
        innerParams.put("oaid", oaid == null ? "" : oaid);
        RequestParams.addDeviceParams(innerParams);
        // Only the inner device map goes through encryptParams. Its result is merged beside the
        // plain base parameters and overwrites any key the two share.
        args.putAll(encryptParams(innerParams));

        if (mode == 1) {
            sendResult(buildJsCall(args));
        } else {
            // The API callbacks reply through sendResultStatus, so in this mode the page gets a
            // status flag rather than the collected data.
            OcrApi.submitOcrData(args, this::onCollectSuccess, this::onCollectError);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Closes a dialog that is still open if the command is reset before any reply is sent.
        dismissLoader();
    }

    @Override
    public void run() {
        requestParams(new DeviceInfoLoader(this, Model.class));
    }


    public static class Model implements UnProguard {
        public boolean loading;
    }
}
