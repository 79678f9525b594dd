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

}
