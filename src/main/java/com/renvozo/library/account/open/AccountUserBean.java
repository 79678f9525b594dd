/*
 * Carries the user's profile between the account server's response and the host app as plain
 * fields with a getter and setter each. Nothing checks or links the values, so a field never set
 * keeps its Java default (null, 0 or false). Being Serializable, it can be written into an Intent,
 * a Bundle or a stream.
 */
package com.renvozo.library.account.open;

import java.io.Serializable;

/** The signed-in user's profile as the account server sends it. */
public class AccountUserBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape; adding,
     * removing or retyping a field changes it, and a copy serialized before the change then fails
     * to read back.
     */
    private long id;
    private String screenName;
    private String avatar;
    private String avatarHttps;
    private int gender;
    private String birthday;
    private String description;
    /**
     * Place ids and their names are separate fields: setting country does not update countryName,
     * so callers must set both together.
     */
    private int country;
    private int province;
    private int city;
    private String countryName;
    private String provinceName;
    private String cityName;
    private String location;
    /**
     * Dates are kept as strings, unparsed; any format rules belong to whoever reads them.
     */
    private String createdAt;
    /**
     * hasPhone is stored on its own, not derived from phone, so a null or empty phone can sit
     * beside hasPhone true; set them together.
     */
    private String phone;
    private int phoneCc;
    private boolean hasPhone;
    /**
     * The assoc fields form a second, separate group with its own flag, id and encoded form;
     * nothing keeps assocPhoneEncoded consistent with assocPhone.
     */
    private String assocPhone;
    private int assocPhoneCc;
    private long assocUid;
    private boolean hasAssocPhone;
    private String assocPhoneEncoded;
    private String email;
    private boolean emailVerified;
    /**
     * A single string, not a list; splitting it, if needed, is up to the reader.
     */
    private String externalPlatforms;
    private boolean hasPassword;
    /**
     * The status ints are stored as received and never checked against a range here.
     */
    private int idcardStatus;
    private int blueVStatus;
    private int redVStatus;
    private int profileStatus;
    private int walletFlag;
    private int overseasStatus;
    private int silentLoginStatus;
    /**
     * Serializing this bean succeeds only if vip is null or its AccountVipBean is Serializable
     * too; otherwise writeObject throws NotSerializableException.
     */
    private com.renvozo.library.account.bean.AccountVipBean vip;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarHttps() {
        return avatarHttps;
    }

    public void setAvatarHttps(String avatarHttps) {
        this.avatarHttps = avatarHttps;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns null until setPhone runs, as do all String getters here.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPhoneCc() {
        return phoneCc;
    }

    public void setPhoneCc(int phoneCc) {
        this.phoneCc = phoneCc;
    }

    /**
     * Boolean getters use the is prefix, so a JavaBeans or reflection-based mapper sees the
     * property as hasPhone.
     */
    public boolean isHasPhone() {
        return hasPhone;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    public String getAssocPhone() {
        return assocPhone;
    }

    public void setAssocPhone(String assocPhone) {
        this.assocPhone = assocPhone;
    }

    public int getAssocPhoneCc() {
        return assocPhoneCc;
    }

    public void setAssocPhoneCc(int assocPhoneCc) {
        this.assocPhoneCc = assocPhoneCc;
    }

    public long getAssocUid() {
        return assocUid;
    }

    public void setAssocUid(long assocUid) {
        this.assocUid = assocUid;
    }

    public boolean isHasAssocPhone() {
        return hasAssocPhone;
    }

    public void setHasAssocPhone(boolean hasAssocPhone) {
        this.hasAssocPhone = hasAssocPhone;
    }

    public String getAssocPhoneEncoded() {
        return assocPhoneEncoded;
    }

    public void setAssocPhoneEncoded(String assocPhoneEncoded) {
        this.assocPhoneEncoded = assocPhoneEncoded;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getExternalPlatforms() {
        return externalPlatforms;
    }

    public void setExternalPlatforms(String externalPlatforms) {
        this.externalPlatforms = externalPlatforms;
    }

    /**
     * False until set, so a fresh bean reports no password even for a user who has one.
     */
    public boolean isHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public int getIdcardStatus() {
        return idcardStatus;
    }

    public void setIdcardStatus(int idcardStatus) {
        this.idcardStatus = idcardStatus;
    }

    public int getBlueVStatus() {
        return blueVStatus;
    }

    public void setBlueVStatus(int blueVStatus) {
        this.blueVStatus = blueVStatus;
    }

    public int getRedVStatus() {
        return redVStatus;
    }

    public void setRedVStatus(int redVStatus) {
        this.redVStatus = redVStatus;
    }

    public int getProfileStatus() {
        return profileStatus;
    }

    public void setProfileStatus(int profileStatus) {
        this.profileStatus = profileStatus;
    }

    public int getWalletFlag() {
        return walletFlag;
    }

    public void setWalletFlag(int walletFlag) {
        this.walletFlag = walletFlag;
    }

    public int getOverseasStatus() {
        return overseasStatus;
    }

    public void setOverseasStatus(int overseasStatus) {
        this.overseasStatus = overseasStatus;
    }

    public int getSilentLoginStatus() {
        return silentLoginStatus;
    }

    public void setSilentLoginStatus(int silentLoginStatus) {
        this.silentLoginStatus = silentLoginStatus;
    }

    /**
     * Returns the held object itself, so changes made through it show in this bean.
     */
    public com.renvozo.library.account.bean.AccountVipBean getVip() {
        return vip;
    }

    /**
     * Stores the given reference as is; null clears the vip data.
     */
    public void setVip(com.renvozo.library.account.bean.AccountVipBean vip) {
        this.vip = vip;
    }

}
