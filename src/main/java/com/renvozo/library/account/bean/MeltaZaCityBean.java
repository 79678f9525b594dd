package com.renvozo.library.account.bean;

/**
 * The place picked on the region screen as the account H5 page receives it: the id and the name
 * of each level (country, province, city, county); levels that were not picked stay null.
 */
public class MeltaZaCityBean extends MeltaZaBaseBean {
    public String country;
    public String countryStr;
    public String province;
    public String provinceStr;
    public String city;
    public String cityStr;
    public String county;
    public String countyStr;
}
