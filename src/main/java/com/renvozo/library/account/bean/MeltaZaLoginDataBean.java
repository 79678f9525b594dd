package com.renvozo.library.account.bean;

import java.io.Serializable;

/** What a login screen is opened with: the subtitle of its dialog (a string resource, 0 for none). */
public class MeltaZaLoginDataBean implements Serializable {

    private int dialogSubTitle;

    public int getDialogSubTitle() {
        return dialogSubTitle;
    }

    public void setDialogSubTitle(int dialogSubTitle) {
        this.dialogSubTitle = dialogSubTitle;
    }


    /** The third-party user (name, avatar) that the login came with, used to fill a bind conflict's account. */
    private com.renvozo.library.account.open.AccountUserBean externalUserInfo;

    public com.renvozo.library.account.open.AccountUserBean getExternalUserInfo() {
        return externalUserInfo;
    }

    public void setExternalUserInfo(com.renvozo.library.account.open.AccountUserBean externalUserInfo) {
        this.externalUserInfo = externalUserInfo;
    }
}
