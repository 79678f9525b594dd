/*
 * Holds the WeChat fields read from the pay params answer; only getters exist, so the values come
 * from deserialization.
 */
package com.renvozo.pay.internal.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * What WeChat Pay needs for an order (or, for signing, the pre-entrust id).
 */
public class WxpayParamsInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * package is a Java keyword, so Gson maps the JSON key "package" onto packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;
    private String preEntrustwebId;

    public String getAppid() { return appid; }
    public String getPartnerid() { return partnerid; }
    public String getPrepayid() { return prepayid; }
    public String getNoncestr() { return noncestr; }
    public String getTimestamp() { return timestamp; }
    public String getPackageX() { return packageX; }
    public String getSign() { return sign; }
    public String getPre_entrustweb_id() { return preEntrustwebId; }
}
