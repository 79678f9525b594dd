/*
 * onReceive is the single entry point. It drops intents with any other action and resolves the
 * channel from the int extra, reading 0 when the extra is absent. It then calls exactly one of the
 * three abstract callbacks by the type extra, or none for an unknown type. Token broadcasts skip
 * payload parsing. Push and click broadcasts go through parse, so a subclass may receive a null
 * PushInfo.
 */
package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.pushkit.sdk.info.PopInfo;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's push receiver base: the push kit broadcasts each message, click and token to it (the
 * app names its subclass in the manifest with {@link #ACTION}).
 */
public abstract class MeituPushReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.renvozo.pushkit.action.PUSH";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TOKEN = "token";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_CLICK = "click";
    public static final String TYPE_TOKEN = "token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION.equals(intent.getAction())) return;
        PushChannel channel = PushChannel.getPushChannel(intent.getIntExtra(EXTRA_CHANNEL, 0));
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_TOKEN.equals(type)) {
            onReceiveToken(context, intent.getStringExtra(EXTRA_TOKEN), channel);
            return;
        }
        // The payload is parsed before the type is checked, so a broadcast with an unknown type is
        // still parsed and then ignored.
        PushInfo info = parse(intent.getStringExtra(EXTRA_PAYLOAD));
        if (TYPE_CLICK.equals(type)) onClickedPush(context, info, channel);
        else if (TYPE_PUSH.equals(type)) onPush(context, info, channel);
    }

    /** A push's payload JSON as a PushInfo; null when it is empty or no JSON. */
    public static PushInfo parse(String payload) {
        if (TextUtils.isEmpty(payload)) return null;
        try {
            // A payload that is not a JSON object, such as a JSON array or plain text, throws
            // JSONException here and ends in null.
            JSONObject json = new JSONObject(payload);
            PushInfo info = new PushInfo();
            // The raw text is kept next to the parsed fields, so keys that are not read below stay
            // reachable.
            info.payload = payload;
            // A missing key gives null for each text field, because null is passed as the
            // fallback.
            info.id = json.optString("id", null);
            info.taskType = json.optString("taskType", null);
            info.uri = json.optString("uri", null);
            info.sdk_uri = json.optString("sdk_uri", null);
            info.scheme = json.optString("scheme", null);
            info.pkg = json.optString("pkg", null);
            info.title = json.optString("title", null);
            info.desc = json.optString("desc", null);
            info.url = json.optString("url", null);
            info.extra = json.optString("extra", null);
            info.bigPicture = json.optString("bigPicture", null);
            info.sound = json.optString("sound", null);
            info.attachment = json.optString("attachment", null);
            // Two fields are never null for a missing key: channelId falls back to "default" and
            // expire to 0 through optLong.
            info.channelId = json.optString("channelId", "default");
            info.expire = json.optLong("expire");
            PopInfo pop = new PopInfo();
            // optJSONObject gives null both when popInfo is missing and when it is not an object,
            // and both cases take the top-level texts.
            JSONObject popJson = json.optJSONObject("popInfo");
            // Each pop text falls back to the top-level one;
            // {"title":"A","desc":"D","popInfo":{"desc":"B"}} gives a pop title of "A" and a pop
            // desc of "B".
            pop.title = popJson != null ? popJson.optString("title", info.title) : info.title;
            pop.desc = popJson != null ? popJson.optString("desc", info.desc) : info.desc;
            info.popInfo = pop;
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public abstract void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel);

    public abstract void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel);

    public abstract void onReceiveToken(Context context, String token, PushChannel pushChannel);
}
