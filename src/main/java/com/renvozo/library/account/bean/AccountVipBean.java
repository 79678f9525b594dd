package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The user's VIP state as the account server sends it. */
public class AccountVipBean implements Serializable {

    private int status;
    private String vip_icon;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVipIcon() {
        return vip_icon;
    }

}
