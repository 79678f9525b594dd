/*
 * Gson-mapped model for a configuration response, made of a meta status block and a Response
 * payload of int flags, a background image, policy entries, per-page icon name lists and the
 * external platforms turned on. The @SerializedName annotations map JSON keys onto Java fields
 * whose names differ; the other fields match their keys by name. Callers read some values through
 * getters and others as public fields. EnAndZh keeps each language's list as one comma-joined
 * string, and its get/set pairs convert between that string and a List, so the JSON form stays a
 * plain string.
 */
package com.renvozo.library.account.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Either meta or response stays null when the JSON has no such object, so check both before
 * reading their fields.
 */
public class MeltaZaConfigBean extends MeltaZaBaseBean {

    private MetaBean meta;
    private Response response;

    public MetaBean getMeta() {
        return meta;
    }

    public Response getResponse() {
        return response;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public static class Response extends MeltaZaBaseBean {
        @SerializedName("background_image")
        public String backgroundImage;
        @SerializedName("operators_after")
        public int operatorsAfter;
        public int need_phone;
        public int upload_phone_book;
        public int mainland_login_plan;

        @SerializedName("page_bottom_icon_config")
        private IconInfo pageBottomIconConfig;
        @SerializedName("policy_config")
        public List<AccountPolicyBean> policyConfig;
        @SerializedName("policy_check_zh")
        public int policyCheckZH;
        @SerializedName("policy_check_en")
        public int policyCheckEN;
        public int upload_phone_book_second;
        /**
         * The default of 1 holds for a JSON without this key only if the object is built through
         * its no-arg constructor, since field initializers run only there.
         */
        public int open_login_history = 1;
        /**
         * Has a getter but no setter, and is null when the JSON has no
         * supported_external_platforms object, so check it before reading its int flags.
         */
        private PlatformsInfo supported_external_platforms;

        @SerializedName("voice_verify_code")
        public int voiceVerifyCode;
        private int allow_collect;

        public int getAllow_collect() {
            return allow_collect;
        }

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public IconInfo getPageBottomIconConfig() {
            return pageBottomIconConfig;
        }

        public PlatformsInfo getSupported_external_platforms() {
            return supported_external_platforms;
        }

        public void setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
        }

        public void setPageBottomIconConfig(IconInfo pageBottomIconConfig) {
            this.pageBottomIconConfig = pageBottomIconConfig;
        }
    }

    public static class PlatformsInfo extends MeltaZaBaseBean {
        public static final int DEFAULT_SUPPORT_STATE = 1;
        public int weixin;
        public int weibo;
        public int qq;
        public int google;
        public int facebook;
        @SerializedName("getui_ctcc")
        public int geYanCTCC;
        @SerializedName("getui_cucc")
        public int geYanCUCC;
        @SerializedName("getui_cmcc")
        public int geYanCMCC;
    }

    /**
     * 指定图标
     */
    public static class IconInfo extends MeltaZaBaseBean implements Cloneable {

        /** A shallow copy: the per-page texts are shared with this one. */
        @Override
        public IconInfo clone() throws CloneNotSupportedException {
            return (IconInfo) super.clone();
        }

        /**
         * Each page starts with its own empty EnAndZh, so a page missing from the JSON still gives
         * an object whose list getters return null rather than a null object (when the no-arg
         * constructor ran).
         */
        public EnAndZh page_login = new EnAndZh();
        public EnAndZh page_sms = new EnAndZh();
        public EnAndZh page_phone = new EnAndZh();
        public EnAndZh page_email = new EnAndZh();
        public EnAndZh page_safety = new EnAndZh();
        public EnAndZh page_ex_login_history = new EnAndZh();

    }

    public static class EnAndZh extends MeltaZaBaseBean {
        /**
         * An empty string means no entries: getEn/getZh report it as null, and setEn/setZh store
         * it for a null or empty list.
         */
        public String zh = "";
        public String en = "";

        /**
         * Splits en on commas. For example, "a,b" gives [a, b] as a fixed-size list backed by the
         * split array, so add or remove on it throws UnsupportedOperationException. A single value
         * "a" gives a mutable one-element ArrayList, and an empty or null en gives null.
         * String.split drops trailing empty parts, so "a,b," also yields [a, b].
         */
        @Nullable
        public List<String> getEn() {
            if (!TextUtils.isEmpty(en)) {
                if (en.contains(",")) {
                    return Arrays.asList(en.split(","));
                } else {
                    List<String> list = new ArrayList<>(1);
                    list.add(en);
                    return list;
                }
            }
            return null;
        }

        /**
         * Same rules as getEn, applied to zh.
         */
        @Nullable
        public List<String> getZh() {
            if (!TextUtils.isEmpty(zh)) {
                if (zh.contains(",")) {
                    return Arrays.asList(zh.split(","));
                } else {
                    List<String> list = new ArrayList<>(1);
                    list.add(zh);
                    return list;
                }
            }
            return null;
        }

        /**
         * Joins the list with commas: the loop adds a comma after every item, then the last comma
         * is removed, so [x, y] becomes "x,y". A null or empty list stores "". A null item is
         * written as "null", and an item that contains a comma comes back from getEn as two
         * entries.
         */
        public void setEn(@Nullable List<String> list) {
            if (list != null && !list.isEmpty()) {
                StringBuilder ret = new StringBuilder();
                for (String i : list) {
                    ret.append(i).append(",");
                }
                // Always true on this path, because a non-empty list appends at least one comma.
                if (ret.length() > 0) {
                    ret.deleteCharAt(ret.length() - 1);
                }
                en = ret.toString();
            } else {
                en = "";
            }
        }

        /**
         * Mirrors setEn for zh.
         */
        public void setZh(@Nullable List<String> list) {
            if (list != null && !list.isEmpty()) {
                StringBuilder ret = new StringBuilder();
                for (String i : list) {
                    ret.append(i).append(",");
                }
                if (ret.length() > 0) {
                    ret.deleteCharAt(ret.length() - 1);
                }
                zh = ret.toString();
            } else {
                zh = "";
            }
        }
    }

    /**
     * code, error and msg have accessors. request_id, request_uri and sid have none here and are
     * only held as deserialized.
     */
    public static class MetaBean extends MeltaZaBaseBean {
        private int code;
        private String error;
        private String msg;
        private String request_id;
        private String request_uri;
        private String sid;

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public String getMsg() {
            return msg;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setError(String error) {
            this.error = error;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
