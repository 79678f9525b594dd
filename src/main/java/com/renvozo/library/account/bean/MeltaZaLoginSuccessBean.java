/*
 * Carries a login or registration answer as one Java-serializable object, with a get/set pair per
 * field and two later fields placed after the accessors. Field names mix snake_case and camelCase
 * and must stay as declared, because by-name readers match them exactly. Nothing is computed here:
 * booleans default to false, numbers to 0, and strings, the user and the module map to null.
 * Readers therefore need to handle an answer that left a field out. MeltaZaBindDataBean keeps one
 * of these while a phone bind is pending.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/** What the account server answers to a successful login or registration. */
public class MeltaZaLoginSuccessBean implements Serializable {

    private boolean register_process;
    /**
     * Java serialization of this bean needs AccountUserBean to be serializable as well, both for
     * this field and for external_user_info.
     */
    private com.renvozo.library.account.open.AccountUserBean user;
    private String platform;
    private String access_token;
    private String webview_token;
    private String device_login_pwd;
    /**
     * The assoc fields use camelCase while most others use snake_case; renaming any field changes
     * the key it is matched by.
     */
    private int assocPhoneCc;
    private String assocPhone;
    private long assocUid;
    private String assocPhoneEncoded;
    private String client_id;
    private boolean show_user_info_form;
    private String register_token;
    /**
     * The uid is a long here but a String in MeltaZaLoginConnectBean and MeltaZaMTAppClientInfo.
     */
    private long uid;
    private long refresh_time;
    /**
     * The expiry and refresh times are stored as given; this bean derives no expiry from them.
     */
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    /**
     * An int, separate from the boolean register_process; the two are set independently and
     * nothing here keeps them in step.
     */
    private int is_register;
    private int typeEvent;
    /**
     * Null until set; the Map instance stored here must itself be serializable for the bean to
     * serialize.
     */
    private java.util.Map<String, AccountModuleClientBean> moduleClientBean;
    /**
     * need_phone and bind_phone_suggest default to false, so an answer that omits them reads the
     * same as one that sends false.
     */
    private boolean need_phone;
    private boolean bind_phone_suggest;

    public boolean isRegister_process() {
        return register_process;
    }

    public void setRegister_process(boolean register_process) {
        this.register_process = register_process;
    }

    public com.renvozo.library.account.open.AccountUserBean getUser() {
        return user;
    }

    public void setUser(com.renvozo.library.account.open.AccountUserBean user) {
        this.user = user;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getWebview_token() {
        return webview_token;
    }

    public void setWebview_token(String webview_token) {
        this.webview_token = webview_token;
    }

    public String getDevice_login_pwd() {
        return device_login_pwd;
    }

    public void setDevice_login_pwd(String device_login_pwd) {
        this.device_login_pwd = device_login_pwd;
    }

    public int getAssocPhoneCc() {
        return assocPhoneCc;
    }

    public void setAssocPhoneCc(int assocPhoneCc) {
        this.assocPhoneCc = assocPhoneCc;
    }

    public String getAssocPhone() {
        return assocPhone;
    }

    public void setAssocPhone(String assocPhone) {
        this.assocPhone = assocPhone;
    }

    public long getAssocUid() {
        return assocUid;
    }

    public void setAssocUid(long assocUid) {
        this.assocUid = assocUid;
    }

    public String getAssocPhoneEncoded() {
        return assocPhoneEncoded;
    }

    public void setAssocPhoneEncoded(String assocPhoneEncoded) {
        this.assocPhoneEncoded = assocPhoneEncoded;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public boolean isShow_user_info_form() {
        return show_user_info_form;
    }

    public void setShow_user_info_form(boolean show_user_info_form) {
        this.show_user_info_form = show_user_info_form;
    }

    public String getRegister_token() {
        return register_token;
    }

    public void setRegister_token(String register_token) {
        this.register_token = register_token;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public int getIs_register() {
        return is_register;
    }

    public void setIs_register(int is_register) {
        this.is_register = is_register;
    }

    public int getTypeEvent() {
        return typeEvent;
    }

    public void setTypeEvent(int typeEvent) {
        this.typeEvent = typeEvent;
    }

    public java.util.Map<String, AccountModuleClientBean> getModuleClientBean() {
        return moduleClientBean;
    }

    public void setModuleClientBean(java.util.Map<String, AccountModuleClientBean> moduleClientBean) {
        this.moduleClientBean = moduleClientBean;
    }

    public boolean isNeed_phone() {
        return need_phone;
    }

    public void setNeed_phone(boolean need_phone) {
        this.need_phone = need_phone;
    }

    public boolean isBind_phone_suggest() {
        return bind_phone_suggest;
    }

    public void setBind_phone_suggest(boolean bind_phone_suggest) {
        this.bind_phone_suggest = bind_phone_suggest;
    }

    /** The third-party user (name, avatar) that the login came with; fills a bind conflict's account. */
    private com.renvozo.library.account.open.AccountUserBean external_user_info;

    /**
     * A reader working on fields sees the key external_user_info, while one working on accessors
     * sees externalUserInfo.
     */
    public com.renvozo.library.account.open.AccountUserBean getExternalUserInfo() {
        return external_user_info;
    }

    public void setExternalUserInfo(com.renvozo.library.account.open.AccountUserBean externalUserInfo) {
        this.external_user_info = externalUserInfo;
    }

    /** The server asks the new email account to verify its address before the first login. */
    private boolean need_verify_email;

    /**
     * There is no setter, so only a reader that writes fields directly can fill this; otherwise it
     * stays false.
     */
    public boolean isNeed_verify_email() {
        return need_verify_email;
    }
}
