package com.renvozo.library.account.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The agreements shown on the login pages: the user agreement and the privacy policy of the app,
 * with the colour of their links and the user agent of the page that opens them.
 */
public class MeltaZaAgreementBean {

    private final String userAgreementUrl;
    private final String privacyPolicyUrl;
    private final String userAgent;
    private final Context context;
    private int defaultAgreementColor;

    public MeltaZaAgreementBean(Context context, String userAgreementUrl, String privacyPolicyUrl) {
        this.userAgreementUrl = userAgreementUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.userAgent = context.getPackageName();
        this.context = context.getApplicationContext();
    }

    public List<AccountPolicyBean> getDefaultAgreementPolicyBeans() {
        List<AccountPolicyBean> list = new ArrayList<>();
        list.add(new AccountPolicyBean(com.renvozo.library.account.R.string.meltaza_user_agreement, userAgreementUrl, context.getString(com.renvozo.library.account.R.string.meltaza_user_agreement)));
        list.add(new AccountPolicyBean(com.renvozo.library.account.R.string.meltaza_privacy_policy, privacyPolicyUrl, context.getString(com.renvozo.library.account.R.string.meltaza_privacy_policy)));
        return list;
    }

    /** The colour of the agreement links; 0 keeps the default colour. */
    public int getDefaultAgreementColor() {
        return defaultAgreementColor;
    }

    public void setDefaultAgreementColor(int color) {
        defaultAgreementColor = color;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
