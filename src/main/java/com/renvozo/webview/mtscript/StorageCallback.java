/*
 * Parses storage-command parameters for MTCommandStorageScript and hands the resulting Model to
 * handleStorageRequest.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

import org.json.JSONObject;

public class StorageCallback extends BaseScript.ParamCallback<MTCommandStorageScript.Model> {
    private final MTCommandStorageScript owner;

    public StorageCallback(MTCommandStorageScript mtCommandStorageScript, Class modelClass) {
        mtCommandStorageScript.super(modelClass);
        this.owner = mtCommandStorageScript;
    }

    @Override
    public void onReceiveValue(MTCommandStorageScript.Model m) {
        owner.handleStorageRequest(m);
    }

    @Override
    public void notify(String param) {
        if (param == null) {
            return;
        }

        MTCommandStorageScript.Model model = new MTCommandStorageScript.Model();
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optString yields "" for a missing key or value, so storage is read or written under
            // an empty key.
            model.key = jsonObject.optString("key");
            model.value = jsonObject.optString("value");
        } catch (Exception e) {
        }
        // Runs even when parsing failed, in which case key and value are still null.
        onReceiveValue(model);
    }
}
