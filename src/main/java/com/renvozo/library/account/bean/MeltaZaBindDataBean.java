package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The login that waits for a phone to be bound, and the platform it came from. */
public class MeltaZaBindDataBean implements Serializable {

    private String platform;
    private MeltaZaLoginSuccessBean loginData;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public MeltaZaLoginSuccessBean getLoginData() {
        return loginData;
    }

    public void setLoginData(MeltaZaLoginSuccessBean loginData) {
        this.loginData = loginData;
    }

}
