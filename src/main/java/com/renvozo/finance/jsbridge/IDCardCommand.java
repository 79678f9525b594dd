/*
 * Runs ID card capture for the page and turns the outcome into a JavaScript reply. IDCardLoader
 * launches IDCardActivity. onActivityResult then reads the returned intent's result flag: true
 * sends faceupData and facedownData, and false sends the returned error code and description.
 * IDCardLoader reports parameter errors through sendError.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renvozo.finance.features.auth.model.OcrResultModel;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command.FinanceJsCommand;

import java.util.HashMap;

public class IDCardCommand extends FinanceJsCommand {
    public IDCardCommand(FragmentActivity activity, CommonWebView webView, Uri sourceUri) {
        super(activity, webView, sourceUri);
    }

    public final void sendError(int errorCode, String errorDesc) {
        HashMap<String, Object> params = new HashMap<>(8);
        params.put("result", false);
        params.put("errorCode", errorCode);
        params.put("errorDesc", errorDesc);
        postJs(buildJsCall(params));
    }

    /**
     * Both models are put into the map as objects, and buildJsCall decides how they are
     * serialised.
     */
    public final void sendSuccess(OcrResultModel.FaceDataModel faceupData, OcrResultModel.BackDataModel facedownData) {
        HashMap<String, Object> params = new HashMap<>(8);
        params.put("result", true);
        params.put("faceupData", faceupData);
        params.put("facedownData", facedownData);
        postJs(buildJsCall(params));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1280 must match IDCardLoader. A cancelled result or missing data sends no reply at all.
        if (requestCode == 1280 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("result", false)) {
                OcrResultModel.FaceDataModel faceupData = (OcrResultModel.FaceDataModel) data.getSerializableExtra("faceupData");
                // Missing extras come back from getSerializableExtra as null and are passed on
                // unchanged.
                OcrResultModel.BackDataModel facedownData = (OcrResultModel.BackDataModel) data.getSerializableExtra("facedownData");
                this.sendSuccess(faceupData, facedownData);
            } else {
                String errorDesc = data.getStringExtra("errorDesc");
                // A missing errorCode extra defaults to 0.
                int errorCode = data.getIntExtra("errorCode", 0);
                this.sendError(errorCode, errorDesc);
            }
        }
    }

    @Override
    public void run() {
        requestParams(new IDCardLoader(this, Model.class));
    }

    public static class Model implements UnProguard {
        public String templateID;
        public int IDCardStatus;
    }
}
