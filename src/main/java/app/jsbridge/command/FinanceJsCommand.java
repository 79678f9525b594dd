/*
 * Base for finance JS bridge commands. It adds helpers that serialize a map to JSON, wrap it in a
 * javascript: call to MPJs.postMessage tagged with the command's handler code, and encrypt a
 * payload under a fresh random key. attachToActivity registers a command with a FinanceWebActivity
 * host as its permission callback, and subclasses override onRequestPermissionsResult.
 */
package app.jsbridge.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.finance.R;
import com.renvozo.finance.ui.FinanceWebActivity;
import com.renvozo.webview.core.CommonWebView;

import app.core.util.CryptoUtils;
import app.core.util.JsonUtils;
import app.core.util.LogUtils;
import app.core.util.RsaUtil;
import app.jsbridge.command2.BaseJsCommand;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class FinanceJsCommand extends BaseJsCommand {

    public FinanceJsCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Numbers, booleans, strings and characters become JSON primitives. Any other value, such as a
     * list or a nested map, is serialized with JsonUtils and parsed back, so it is embedded as a
     * JSON tree rather than a quoted string. For example, {"n":1,"l":[1,2]} comes out as
     * {"n":1,"l":[1,2]}.
     */
    public final String toJson2(Map<String, Object> map) {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Number) {
                jsonObject.addProperty(entry.getKey(), (Number) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                jsonObject.addProperty(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                jsonObject.addProperty(entry.getKey(), (String) entry.getValue());
            } else if (entry.getValue() instanceof Character) {
                jsonObject.addProperty(entry.getKey(), (Character) entry.getValue());
            } else {
                jsonObject.add(entry.getKey(), new JsonParser().parse(JsonUtils.toJson(entry.getValue())));
            }
        }
        return jsonObject.toString();
    }

    /**
     * With params, builds "javascript:MPJs.postMessage({...});" whose object holds "handler"
     * followed by each entry, typed as in toJson2. An entry keyed "handler" overwrites the handler
     * code, because addProperty replaces an existing key. With null params the result is
     * "javascript:MPJs.postMessage();" with no argument.
     */
    public String buildJsCall(@Nullable HashMap<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:MPJs.postMessage(");
        if (params != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("handler", getHandlerCode());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof Number) {
                    jsonObject.addProperty(entry.getKey(), (Number) entry.getValue());
                } else if (entry.getValue() instanceof Boolean) {
                    jsonObject.addProperty(entry.getKey(), (Boolean) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    jsonObject.addProperty(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof Character) {
                    jsonObject.addProperty(entry.getKey(), (Character) entry.getValue());
                } else {
                    jsonObject.add(entry.getKey(), new JsonParser().parse(JsonUtils.toJson(entry.getValue())));
                }
            }
            builder.append(jsonObject.toString());
        }
        builder.append(");");
        return builder.toString();
    }

    // "key" carries the random key encrypted with the RSA public key, "biz" the JSON body encrypted with that key
    public HashMap<String, Object> encryptParams(Map<String, Object> data) {
        // Every call draws a new key from CryptoUtils.randomDefault, and both values are Base64
        // without line breaks. If key parsing or encryption throws, the exception is only printed
        // and the map comes back with "key" alone or empty.
        HashMap<String, Object> result = new HashMap<>(4);
        String key = CryptoUtils.randomDefault();
        try {
            byte[] encried = RsaUtil.encrypt(RsaUtil.getPublicKey(getActivity().getString(R.string.mtf_rsa_public_key)),
                    key.getBytes(StandardCharsets.UTF_8));
            result.put("key", Base64.encodeToString(encried, Base64.NO_WRAP));
            String bodyStr = toJson2(data);
            LogUtils.debug("MTFJavascriptCommand", bodyStr);
            result.put("biz", Base64.encodeToString(CryptoUtils.encrypt(key.getBytes(StandardCharsets.UTF_8),
                    bodyStr.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only a FinanceWebActivity host gets the callback. On any other activity the call does
     * nothing.
     */
    public void attachToActivity(FinanceJsCommand command){
        if (getActivity() instanceof  FinanceWebActivity){
            ((FinanceWebActivity) getActivity()).setPermissionCallback(command);
        }
    }

    /**
     * Empty by default, so subclasses override it to act on permission results.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){}

}
