/*
 * Carries the data of one phone-verification step: the account, the phone number with its country
 * code, password, platform and login data, plus an origin code in from. getType maps that code to
 * the request type, and getPhoneEncode gives a masked number for display while getPhoneNum keeps
 * the raw one.
 */
package com.renvozo.library.account.bean;

import app.login.helper.QuickLoginHelper;

import java.io.Serializable;

/**
 * 手机验证信息
 */

public class MeltaZaVerifyPhoneDataBean implements Serializable {

    private String accountId;
    private String accountName;
    private int from;
    private String loginData;//登录数据
    private String phoneCC;
    private String phoneNum;
    private String platform;//平台
    private String pwd;


    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public int getFrom() {
        return from;
    }

    public String getLoginData() {
        return loginData;
    }

    public String getPhoneCC() {
        return phoneCC;
    }

    public String getPhoneEncode() {
        // Masking is delegated to QuickLoginHelper.maskPhone; the stored number itself is left
        // unchanged.
        return QuickLoginHelper.maskPhone(phoneNum);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPwd() {
        return pwd;
    }

    public String getType() {
        // A from value of 1 selects "register"; every other value, including the default 0,
        // selects "verification".
        return from == 1 ?
                "register" : "verification";
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }

    public void setPhoneCC(String phoneCC) {
        this.phoneCC = phoneCC;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
