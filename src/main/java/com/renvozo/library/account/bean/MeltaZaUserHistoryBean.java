/*
 * Holds one remembered account for the login history: profile fields, login methods, device
 * password and VIP info, read and written by Gson through the @SerializedName keys. Identity is
 * the uid alone, so equals and hashCode make lists and sets treat two records with the same uid as
 * one entry, even when their other fields differ. The transient refresh and show flags are
 * runtime-only state that Gson skips, so they come back false after a round trip. The device
 * password is gated by devicePasswordEnable unless the caller asks to skip that check.
 */
package com.renvozo.library.account.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.account.util.MeltaZaLog;

import app.util.LoginMethod;

import java.lang.reflect.Field;
import java.util.List;

public class MeltaZaUserHistoryBean extends MeltaZaBaseBean {

    @SerializedName("avatar")
    private String avatar;
    @SerializedName("devicePassword")
    private String devicePassword;
    @SerializedName("email")
    private String email;
    @SerializedName("loginHistory")
    private String loginHistory;
    @SerializedName("method_list")
    private List<LoginMethod> loginMethodList;
    @SerializedName("one_click")
    private String one_click;
    @SerializedName("phone")
    private String phone;
    @SerializedName("phone_cc")
    private String phone_cc;
    @SerializedName("platform")
    private String platform;
    /**
     * This and the next two flags are transient, so Gson neither writes nor reads them; they are
     * false after deserialization and only carry refresh requests while the object lives in
     * memory.
     */
    private transient boolean refreshDevicePassword;
    private transient boolean refreshPhone;
    private transient boolean refreshVip;
    @SerializedName("screen_name")
    private String screen_name;
    /**
     * Also transient, so it is not kept across serialization.
     */
    private transient boolean showLoginMethodList;
    @SerializedName("uid")
    private String uid;
    @SerializedName("showInRecent")
    private boolean showInRecent = true;//表示这个历史用户是否展示在最近登录，默认展示在最近登录
    @SerializedName("vip")
    private AccountVipBean vip = new AccountVipBean();
    @SerializedName("devicePasswordEnable")
    private boolean devicePasswordEnable = true;
    @SerializedName("enabled")
    private boolean enabled = true;

    /**
     * Equality rests only on uid: TextUtils.equals treats two null uids as equal, so two beans
     * without a uid compare equal, and beans with the same uid but different names or avatars
     * count as the same entry.
     */
    @Override
    public boolean equals(Object o) {
        // 如果相同的引用，则是相等的对象，返回true
        if (this == o) {
            return true;
        }
        // 判断是否是同一类型，如果不是，返回false
        if (!(o instanceof MeltaZaUserHistoryBean)) {
            return false;
        }

        MeltaZaUserHistoryBean userHistoryBean = (MeltaZaUserHistoryBean) o;
        return TextUtils.equals(uid, userHistoryBean.uid);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDevicePassword() {
        return getDevicePassword(true);
    }

    /**
     * With needCheckPolicy true and the policy off, this returns null even when a password is
     * stored; passing false bypasses the policy and returns the raw field, which the no-argument
     * overload never does.
     */
    public String getDevicePassword(boolean needCheckPolicy) {
        if (needCheckPolicy && !devicePasswordEnable) {
            return null;
        }
        return devicePassword;
    }

    public String getEmail() {
        return email;
    }

    public String getLoginHistory() {
        return loginHistory;
    }

    public List<LoginMethod> getLoginMethodList() {
        return loginMethodList;
    }

    public String getOne_click() {
        return one_click;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone_cc() {
        return phone_cc;
    }

    public String getPlatform() {
        return platform;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getUid() {
        return uid;
    }

    @Nullable
    public AccountVipBean getVip() {
        return vip;
    }

    /**
     * Matches equals by hashing only uid, with 0 for a null uid, so hash-based collections stay
     * consistent with uid equality.
     */
    @Override
    public int hashCode() {
        return uid == null ? 0 : uid.hashCode();
    }

    public boolean isDevicePasswordEnable() {
        return devicePasswordEnable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRefreshDevicePassword() {
        return refreshDevicePassword;
    }

    public boolean isRefreshPhone() {
        return refreshPhone;
    }

    public boolean isRefreshVip() {
        return refreshVip;
    }

    public boolean isShowInRecent() {
        return showInRecent;
    }

    public boolean isShowLoginMethodList() {
        return showLoginMethodList;
    }

    /**
     * Counts as VIP only when a vip bean exists and its status is exactly 1; any other status, or
     * a null vip, gives false.
     */
    public boolean isVip() {
        return vip != null && vip.getStatus() == 1;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDevicePasswordEnable(boolean devicePasswordEnable) {
        this.devicePasswordEnable = devicePasswordEnable;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLoginHistory(String loginHistory) {
        this.loginHistory = loginHistory;
    }

    public void setLoginMethodList(List<LoginMethod> loginMethodList) {
        this.loginMethodList = loginMethodList;
    }

    public void setOne_click(String one_click) {
        this.one_click = one_click;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhone_cc(String phone_cc) {
        this.phone_cc = phone_cc;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRefreshDevicePassword(boolean refreshDevicePassword) {
        this.refreshDevicePassword = refreshDevicePassword;
    }

    public void setRefreshPhone(boolean refreshPhone) {
        this.refreshPhone = refreshPhone;
    }

    public void setRefreshVip(boolean refreshVip) {
        this.refreshVip = refreshVip;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setShowInRecent(boolean showInRecent) {
        this.showInRecent = showInRecent;
    }

    public void setShowLoginMethodList(boolean showLoginMethodList) {
        this.showLoginMethodList = showLoginMethodList;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVip(AccountVipBean vip) {
        this.vip = vip;
    }

    @Override
    public String toString() {
        // Dumps every field declared in this class, transient ones included, as one name:value
        // line each; superclass fields are not listed because getDeclaredFields covers only this
        // class. When logging is off, nothing field-level is formatted.
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            StringBuilder sb = new StringBuilder();
            sb.append("***** MeltaZaUserHistoryBean *****").append("\n");
            Field[] fields = getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    // The fields are private, so without setAccessible the call to field.get would
                    // throw IllegalAccessException.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    try {
                        String name = field.getName();
                        Object o = field.get(this);
                        sb.append(name).append(":").append(o).append(";").append("\n");
                    } catch (IllegalAccessException e) {
                        // A field that still cannot be read is logged and skipped, and the dump
                        // continues with the remaining fields.
                        MeltaZaLog.error(e.toString(), e);
                    }
                }
            }
            return sb.toString();
        } else {
            return super.toString();
        }
    }
}
