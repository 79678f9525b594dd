/*
 * Describes one cashier row as a mutable bean: every field has a getter and setter and stays at
 * its default of 0, null or false until set.
 */
package com.renvozo.pay.internal.network.bean;

import com.renvozo.pay.IAPConstans;

/**
 * A row of the cashier: a pay channel with its name, logo, marketing line and check state.
 */
public class PayItemInfo {
    private int title;
    private int resId;
    private IAPConstans.PayPlatform plat;
    private String marketingTip;
    private boolean checked;

    public int getTitle() { return title; }
    public void setTitle(int title) { this.title = title; }
    public int getResId() { return resId; }
    public void setResId(int resId) { this.resId = resId; }
    public IAPConstans.PayPlatform getPlat() { return plat; }
    public void setPlat(IAPConstans.PayPlatform plat) { this.plat = plat; }
    public String getMarketingTip() { return marketingTip; }
    public void setMarketingTip(String marketingTip) { this.marketingTip = marketingTip; }
    /**
     * False until setChecked; nothing in the bean keeps only one row checked.
     */
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
