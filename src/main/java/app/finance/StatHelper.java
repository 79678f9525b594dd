/*
 * Reports finance analytics events. Each track method builds the shared fields with commonParams,
 * adds its own, mostly logs the event at debug level, converts the fields with toStatParams and
 * sends them with the same two fixed leading arguments. Every method catches and prints its own
 * exceptions, so tracking never throws to the caller. Shared values are read from FinanceConfig at
 * call time, so each event carries whatever uid, gid and channel were set last.
 */
package app.finance;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;
import app.core.util.LogUtils;
import auth.config.HostConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatHelper {
    public static void trackBindPhoneSuccess(String templateID, String from) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("templateID", templateID);

            // A null from is sent as an empty string, while a null templateID becomes the text
            // null once toStatParams turns it into a string.
            params.put("from", from == null ? "" : from);
            LogUtils.debug("StatHelper", "call with :" + "mtf_bind_phone_code_success" + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_bind_phone_code_success", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackBindPhoneStart(String templateID, String from) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("templateID", templateID);

            params.put("from", from == null ? "" : from);
            LogUtils.debug("StatHelper", "call with :" + "mtf_bind_phone_start" + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_bind_phone_start", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackBindPhoneSuccessDetail(String templateID, String from, String url, String phone) {
        try {
            // Unlike the other bind-phone events, this one passes the url to commonParams, so the
            // url appears only when it is non-empty; it also carries the phone value.
            Map<String, Object> params = commonParams(url);
            params.put("templateID", templateID);

            params.put("phone", phone);
            params.put("from", from == null ? "" : from);
            LogUtils.debug("StatHelper", "call with :" + "mtf_bind_phone_success" + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_bind_phone_success", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map<String, Object> commonParams(String url) {
        // Returns a new mutable map on each call so that callers can add their own fields.
        Map<String, Object> commonParams = new HashMap<>(8);
        // The url key is added only when the url is non-empty, so events without a page carry no
        // url key.
        if (!TextUtils.isEmpty(url)) {
            commonParams.put("url", url);
        }
        commonParams.put("sdk_ver", "1.6.7");
        String uid = FinanceConfig.getInstance().getUid();
        commonParams.put("uid", uid);
        // is_login depends on uid alone: an empty uid sends an empty uid field and is_login false.
        commonParams.put("is_login", !TextUtils.isEmpty(uid));
        commonParams.put("gid", FinanceConfig.getInstance().getGid());
        commonParams.put("channel", FinanceConfig.getInstance().getChannel());
        return commonParams;
    }

    public static void trackEvent(String event, String templateId) {
        try {
            Map<String, Object> params = commonParams(null);
            // The generic event uses the key template_id, while the bind-phone events use
            // templateID.
            params.put("template_id", templateId);
            LogUtils.debug("StatHelper", "call with :" + event + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, event, toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRedEnvelopeExpose() {
        try {
            String event = "mtf_red_envelop_page_expose";
            LogUtils.debug("StatHelper", "call with :" + event);
            // Sends only the common fields, and the debug log shows just the event name.
            Teemo.trackEventShort(1, 1011, event, toStatParams(commonParams(null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRedEnvelopePromotionExpose(int type) {
        try {
            String event = "mtf_red_envelop_promotion_expose";
            Map<String, Object> params = commonParams(null);
            // type is stored as an Integer and becomes text only in toStatParams.
            params.put("type", type);
            LogUtils.debug("StatHelper", "call with :" + event + "--type--" + type);
            Teemo.trackEventShort(1, 1011, event, toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRedEnvelopePromotionClick(int type, @NonNull String target) {
        try {
            String event = "mtf_red_envelop_promotion_click";
            Map<String, Object> params = commonParams(null);
            params.put("type", type);
            params.put("target", target);
            LogUtils.debug("StatHelper", "call with :" + event + "--type--" + type + ",target--" + target);
            Teemo.trackEventShort(1, 1011, event, toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the event name mtf_net_flow_allot_result with trackNetFlowAllotSuccess. Receivers
     * tell the two apart by the result field and by the presence of error_code and error_msg; the
     * fail or success marker appears only in the debug log text.
     */
    public static void trackNetFlowAllotFail(String templateId, boolean result, int errorCode, String errorMsg, String from) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("template_id", templateId);
            // result and error_code are sent as text, and env_type carries the current host index
            // from HostConfig.
            params.put("result", String.valueOf(result));
            params.put("error_code", String.valueOf(errorCode));
            params.put("error_msg", errorMsg == null ? "" : errorMsg);
            params.put("from", from == null ? "" : from);
            params.put("env_type", HostConfig.getHostIndex());
            LogUtils.debug("StatHelper", "call with :" + "mtf_net_flow_allot_result" + "-fail-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_net_flow_allot_result", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackIdcardPhotoFailed(String templateId, int face) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("face", String.valueOf(face));
            params.put("template_id", templateId);
            LogUtils.debug("StatHelper", "call with :" + "mtf_idcard_photo_failed" + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_idcard_photo_failed", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three web-page events send only the common fields plus the url and write no debug log.
     */
    public static void trackWebFailed(String url) {
        try {
            Teemo.trackEventShort(1, 1011, "mtf_web_failed", toStatParams(commonParams(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackWebStart(String url) {
        try {
            Teemo.trackEventShort(1, 1011, "mtf_web_start", toStatParams(commonParams(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void trackWebSuccess(WebView webView, String url) {
        try {
            Teemo.trackEventShort(1, 1011, "mtf_web_success", toStatParams(commonParams(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns each entry into an event parameter whose value is String.valueOf of the map value, so
     * null becomes "null" and booleans become "true" or "false". An entry whose construction
     * throws is printed and skipped. The order follows the HashMap's iteration, not the order of
     * insertion.
     */
    public static EventRecord.EventParam[] toStatParams(Map<String, Object> originParams) {
        List<EventRecord.EventParam> eventParams = new ArrayList<>(originParams.size());
        for (Map.Entry<String, Object> entry : originParams.entrySet()) {
            try {
                eventParams.add(new EventRecord.EventParam(entry.getKey(), String.valueOf(entry.getValue())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventRecord.EventParam[] params = eventParams.toArray(new EventRecord.EventParam[originParams.size()]);
        return params;
    }

    public static void trackIdcardPageShow(String templateId) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("template_id", templateId);
            LogUtils.debug("StatHelper", "call with :" + "mtf_idcard_page_show" + "-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_idcard_page_show", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackNetFlowAllotStart(String templateId, String from) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("template_id", templateId);
            params.put("from", from == null ? "" : from);
            // env_type records the host index at start time, matching the field sent with the
            // result events.
            params.put("env_type", HostConfig.getHostIndex());
            LogUtils.debug("StatHelper", "call with :" + "mtf_net_flow_allot_start" + "--" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_net_flow_allot_start", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackNetFlowAllotSuccess(String templateId, String targetUrl, boolean result, String from) {
        try {
            Map<String, Object> params = commonParams(null);
            params.put("template_id", templateId);
            // target_url is stored as given, so a null value is sent as the text null.
            params.put("target_url", targetUrl);

            params.put("result", String.valueOf(result));
            params.put("from", from == null ? "" : from);
            params.put("env_type", HostConfig.getHostIndex());
            LogUtils.debug("StatHelper", "call with :" + "mtf_net_flow_allot_result" + "-success-" + params.toString());
            Teemo.trackEventShort(1, 1011, "mtf_net_flow_allot_result", toStatParams(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
