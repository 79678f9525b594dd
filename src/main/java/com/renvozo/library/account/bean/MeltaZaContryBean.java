package com.renvozo.library.account.bean;

/** The dialing code picked on the country-code page, as the account H5 page receives it. */
public class MeltaZaContryBean extends MeltaZaBaseBean {
    private int country;

    public void setCountry(int country) {
        this.country = country;
    }
}
