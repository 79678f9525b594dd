/*
 * Holds the options for one login request: scene, preset account and country, SMS and register
 * switches, UI style, callback and extra data beans. By default the scene is ALL, SMS and register
 * are off, and the UI is full screen. Most setters return this so calls can be chained, while
 * setAllowSms returns nothing.
 */
package account.api;

import com.renvozo.library.account.bean.MeltaZaLoginDataBean;
import com.renvozo.library.account.bean.MeltaZaPhoneExtra;
import com.renvozo.library.account.open.DefaultLoginScene;
import com.renvozo.library.account.open.UI;

/**
 * 参数类
 */
public class LoginParams {
    public DefaultLoginScene scene = DefaultLoginScene.ALL;
    public String presetAccount = null;
    public String presetCountry = null;
    public boolean allowSms = false;
    public boolean allowRegister = false;
    public boolean forceSms = false;
    public UI uiStyle;
    /**
     * Marked transient, so a Java-serialized copy of these params carries no callback and comes
     * back with it null.
     */
    public transient AccountCallback loginCallback;
    public MeltaZaPhoneExtra phoneExtra;
    public MeltaZaLoginDataBean loginData;
    public boolean skipCheck;

    public LoginParams(UI uiStyle) {
        // A null style is replaced by FULL_SCREEN, so a freshly built instance always has a style;
        // the no-arg constructor relies on this path too.
        if(uiStyle != null) {
            this.uiStyle = uiStyle;
        }else{
            this.uiStyle = UI.FULL_SCREEN;
        }
    }

    public LoginParams(){
        this(UI.FULL_SCREEN);
    }

    public AccountCallback getLoginCallback() {
        return loginCallback;
    }

    public String getPresetAccount() {
        return presetAccount;
    }

    public String getPresetCountry() {
        return presetCountry;
    }

    public MeltaZaLoginDataBean getLoginData() {
        return loginData;
    }

    public DefaultLoginScene getScene() {
        return scene;
    }

    public MeltaZaPhoneExtra getPhoneExtra() {
        return phoneExtra;
    }

    public UI getUiStyle() {
        return uiStyle;
    }

    public boolean isAllowRegister() {
        return allowRegister;
    }

    public boolean isAllowSms() {
        return allowSms;
    }

    public boolean isSkipCheck() {
        return skipCheck;
    }

    public LoginParams setPresetAccount(String presetAccount) {
        this.presetAccount = presetAccount;
        return this;
    }

    public LoginParams setAllowRegister(boolean allowRegister) {
        this.allowRegister = allowRegister;
        return this;
    }

    public void setAllowSms(boolean allowSms) {
        this.allowSms = allowSms;
    }

    public LoginParams setLoginCallback(AccountCallback loginCallback) {
        this.loginCallback = loginCallback;
        return this;
    }

}
