/*
 * Relays a callbackEvent string from the JSON to EventBus subscribers as a StringOnly event.
 */
package account.web.action;

import android.text.TextUtils;

import app.account.login.StringOnly;

import org.json.JSONObject;

/**
 * 通知回调
 */
public class CallbackEventAction extends JsActionHandler {

    @Override
    public boolean handle(JSONObject object) {
        if (object == null) {
            return false;
        }

        // optString yields an empty string when the key is absent, so missing and empty values
        // both return false.
        String callbackEvent = object.optString("callbackEvent");
        if (TextUtils.isEmpty(callbackEvent)) {
            return false;
        }
        postEvent(callbackEvent);
        return true;
    }


    public final void postEvent(String eventValue) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new StringOnly(eventValue));
    }

}
