/*
 * Passes broadcast parameters to MTCommandBroadcastScript.handleBroadcast, taking them either as a
 * parsed model or as raw JSON through notify.
 */
package com.renvozo.webview.mtscript;

import app.webview.js.BaseScript;

import org.json.JSONObject;

public class BroadcastCallback extends BaseScript.ParamCallback<MTCommandBroadcastScript.Model> {

    public final MTCommandBroadcastScript script;

    public BroadcastCallback(MTCommandBroadcastScript script, Class<MTCommandBroadcastScript.Model> c) {
        script.super(c);
        this.script = script;
    }

    @Override
    public void onReceiveValue(MTCommandBroadcastScript.Model data) {
        script.handleBroadcast(data);
    }

    @Override
    public void notify(String json) {
        // A null string is dropped without reaching handleBroadcast.
        if (json == null) {
            return;
        }

        MTCommandBroadcastScript.Model data = new MTCommandBroadcastScript.Model();
        try {
            // optString gives an empty string for a missing key, and a malformed string leaves
            // both fields null. In either case handleBroadcast still runs and rejects the empty or
            // null action.
            JSONObject jData = new JSONObject(json);
            data.action = jData.optString("action");
            data.data = jData.optString("data");
        } catch (Exception ignore) {
        }

        onReceiveValue(data);
    }
}
