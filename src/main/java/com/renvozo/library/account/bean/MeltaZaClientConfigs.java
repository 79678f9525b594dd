/*
 * Holds the account client's settings as one process-wide instance that getInstance creates lazily
 * with double-checked locking. Each getInstance call refreshes several fields from MeltaZa,
 * AccountUiConfig and IconInfoCache before returning, while the rest keep whatever the setters
 * stored. Boolean settings are boxed so null can mean unset, and most getters turn null into a
 * fixed default, so a setter given null restores that default; a few getters return the raw field,
 * null included. The private constructor seeds account switching, email and the theme, and
 * toString lists every field.
 */
package com.renvozo.library.account.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;

import account.api.MeltaZa;
import app.account.ui.AccountUiConfig;
import app.login.helper.IconInfoCache;

public class MeltaZaClientConfigs extends MeltaZaBaseBean {

    /**
     * volatile makes a thread that sees a non-null instance also see its constructor's writes,
     * which double-checked locking needs.
     */
    private static volatile MeltaZaClientConfigs instance;

    public static MeltaZaClientConfigs getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MeltaZaClientConfigs.class) {
                if (instance == null) {
                    instance = new MeltaZaClientConfigs();
                }
            }
        }
        // Every call overwrites abroad, multi-IDC, material design, binding association,
        // collection and third-party accounts from MeltaZa, so values set through the setters
        // last only until the next getInstance.
        boolean allowCollection = MeltaZa.useAlternateCollection()
                ? MeltaZa.getCollectionValue()
                : MeltaZa.getCollectionFallback();
        // The refresh runs on every call and outside the lock, so concurrent callers may write
        // these fields at the same time.
        instance.setAbroad(MeltaZa.isOverseas());
        instance.setEnable_multi_idc(MeltaZa.isMultiIdcEnabled());
        // The material design flag is taken from AccountUiConfig.isSmsLoginEnabled rather than
        // from MeltaZa.
        instance.setEnable_android_material_design(AccountUiConfig.isSmsLoginEnabled());
        instance.setBinding_phone_allow_assoc(MeltaZa.isBindingPhoneAllowAssoc());
        // allowCollection comes from getCollectionValue when useAlternateCollection is true,
        // otherwise from getCollectionFallback.
        instance.setAllow_collection(allowCollection);
        // Passes 1 when not overseas and 0 when overseas; the returned array replaces whatever
        // setThird_party_accounts stored.
        JsonArray jsonArray = IconInfoCache.buildWebPlatformArray(!MeltaZa.isOverseas() ? 1 : 0);
        instance.setThird_party_accounts(jsonArray);
        return instance;
    }

    private String name;
    private String en_name;
    /**
     * Boxed fields use null for unset; the matching getters decide the fallback.
     */
    private Boolean enable_account_switch;
    private Boolean enable_email;
    private Boolean enable_preload;
    private Boolean use_sdk_profile;
    private Boolean enable_identity_auth;
    private Boolean enable_send_confirm;
    private Boolean enable_multi_idc;
    private Boolean enable_android_material_design;
    private Boolean enable_voice_verify_code;
    private String account_identity_auth_method;
    private Boolean hide_logout_button;
    private Boolean only_china_phone_number;
    private Boolean show_account_cancellation;
    private String theme;
    private JsonArray third_party_accounts;
    private Boolean show_third_party_accounts;
    private MeltaZaClientTitleBarConfig title_bar;
    private Boolean abroad;
    private Boolean allow_collection;
    private Boolean binding_phone_allow_assoc;
    private Boolean abroad_enable_phone;
    /**
     * Primitive, so it is false until setEnable_yy and has no unset state.
     */
    private boolean enable_yy = false;

    /**
     * Private, so getInstance is the only way to obtain an instance; fields not seeded here start
     * null and read as their getter defaults.
     */
    private MeltaZaClientConfigs() {
        enable_account_switch = true;
        enable_email = true;
        theme = "default";
    }

    /**
     * 获取是否海外
     */
    public Boolean getAbroad() {
        // A null field, as after setAbroad(null), reads as false.
        if (abroad != null) {
            return abroad;
        } else {
            return false; // 默认是国内
        }
    }

    /**
     * 获取海外是否启用手机号
     */
    public Boolean getAbroad_enable_phone() {
        // Unlike most flags here, null reads as true, so this flag is on until explicitly set to
        // false.
        if (abroad_enable_phone != null) {
            return abroad_enable_phone;
        } else {
            return true;
        }
    }

    /**
     * 获取实名认证方式
     */
    public String getAccount_identity_auth_method() {
        // No fallback: returns null until setAccount_identity_auth_method stores a value.
        return account_identity_auth_method;
    }

    /**
     * 获取是否允许采集数据
     */
    public Boolean getAllow_collection() {
        // getInstance overwrites this field on every call, so the value read reflects the latest
        // MeltaZa collection source.
        if (allow_collection != null) {
            return allow_collection;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取绑定手机号时是否允许关联到其他账号
     */
    public Boolean getBinding_phone_allow_assoc() {
        // Refreshed from MeltaZa.isBindingPhoneAllowAssoc on each getInstance call.
        if (binding_phone_allow_assoc != null) {
            return binding_phone_allow_assoc;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取英文产品名称
     */
    public String getEn_name() {
        // Raw field, null until set.
        return en_name;
    }

    /**
     * 获取是否启用账号切换
     */
    public Boolean getEnable_account_switch() {
        // The constructor sets true, so the false fallback applies only after
        // setEnable_account_switch(null).
        if (enable_account_switch != null) {
            return enable_account_switch;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取是否启用Material Design风格
     */
    public Boolean getEnable_android_material_design() {
        // Refreshed on each getInstance call from the SMS login setting of AccountUiConfig.
        if (enable_android_material_design != null) {
            return enable_android_material_design;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取是否启用邮箱
     */
    public Boolean getEnable_email() {
        // Constructor and fallback agree, so the flag reads true unless set to false.
        if (enable_email != null) {
            return enable_email;
        } else {
            return true; // 默认是true
        }
    }

    /**
     * 获取是否启用实名认证 系统默认=true
     */
    public Boolean getEnable_identity_auth() {
        // Never seeded by the constructor or getInstance, so it reads true until set.
        if (enable_identity_auth != null) {
            return enable_identity_auth;
        } else {
            return true; // 默认是true
        }
    }

    /**
     * 获取是否启用多机房
     */
    public Boolean getEnable_multi_idc() {
        // Refreshed on each getInstance call from MeltaZa.isMultiIdcEnabled.
        if (enable_multi_idc != null) {
            return enable_multi_idc;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取是否启用预加载
     */
    public Boolean getEnable_preload() {
        // Never seeded, so it reads false until setEnable_preload(true).
        if (enable_preload != null) {
            return enable_preload;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取发送前是否经过确认
     *
     * @return 发送前是否经过确认，默认展示
     */
    public Boolean getEnable_send_confirm() {
        if (enable_send_confirm != null) {
            return enable_send_confirm;
        } else {
            return true;
        }
    }

    /**
     * 获取是否启用语音验证
     *
     * @return 是否启用语音验证，默认启用
     */
    public Boolean getEnable_voice_verify_code() {
        if (enable_voice_verify_code != null) {
            return enable_voice_verify_code;
        } else {
            return true;
        }
    }

    /**
     * 获取是否启用YY登录 系统默认false
     */
    public boolean getEnable_yy() {
        return enable_yy;
    }

    /**
     * 获取是否隐藏退出按钮
     */
    public Boolean getHide_logout_button() {
        // Never seeded, so it reads false until set.
        if (hide_logout_button != null) {
            return hide_logout_button;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取 client 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取只允许中国区的手机号登录
     */
    public Boolean getOnly_china_phone_number() {
        if (only_china_phone_number != null) {
            return only_china_phone_number;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取是否展示账号注销入口
     */
    public Boolean getShow_account_cancellation() {
        if (show_account_cancellation != null) {
            return show_account_cancellation;
        } else {
            return false; // 默认是false
        }
    }

    /**
     * 获取是否显示第三方登录
     */
    public Boolean getShow_third_party_accounts() {
        // No fallback, unlike the other Boolean getters: returns null until set, so unboxing the
        // result into a boolean throws NullPointerException.
        return show_third_party_accounts;
    }

    /**
     * 获取主题
     */
    public String getTheme() {
        // Never null or empty, since the constructor and setTheme both store "default" in that
        // case.
        return theme;
    }

    /**
     * 获取要显示的第三方登录
     */
    public JsonArray getThird_party_accounts() {
        // Holds the array from the most recent getInstance call unless a setter has replaced it
        // since.
        return third_party_accounts;
    }

    /**
     * 获取标题栏相关
     */
    public MeltaZaClientTitleBarConfig getTitle_bar() {
        // Raw field, null until setTitle_bar.
        return title_bar;
    }

    /**
     * 获取是否使用sdk的头像和昵称
     */
    public Boolean getUse_sdk_profile() {
        if (use_sdk_profile != null) {
            return use_sdk_profile;
        } else {
            return true; // 默认是true
        }
    }

    /**
     * 设置是否海外
     */
    public void setAbroad(Boolean abroad) {
        this.abroad = abroad;
    }

    /**
     * 设置海外是否启用手机号
     */
    public void setAbroad_enable_phone(Boolean abroad_enable_phone) {
        // Passing null restores the true fallback of the getter.
        this.abroad_enable_phone = abroad_enable_phone;
    }

    /**
     * 设置实名认证方式
     */
    public void setAccount_identity_auth_method(String account_identity_auth_method) {
        this.account_identity_auth_method = account_identity_auth_method;
    }

    /**
     * 设置是否允许采集数据
     */
    public void setAllow_collection(Boolean allow_collection) {
        this.allow_collection = allow_collection;
    }

    /**
     * 设置绑定手机号时是否允许关联到其他账号
     */
    public void setBinding_phone_allow_assoc(Boolean binding_phone_allow_assoc) {
        this.binding_phone_allow_assoc = binding_phone_allow_assoc;
    }

    /**
     * 设置英文产品名称
     */
    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    /**
     * 设置是否启用账号切换
     */
    public void setEnable_account_switch(Boolean enable_account_switch) {
        // Passing null makes the getter report false, even though the constructor started it at
        // true.
        this.enable_account_switch = enable_account_switch;
    }

    /**
     * 设置是否启用Material Design风格
     */
    public void setEnable_android_material_design(Boolean enable_android_material_design) {
        this.enable_android_material_design = enable_android_material_design;
    }

    /**
     * 设置是否启用邮箱
     */
    public void setEnable_email(Boolean enable_email) {
        this.enable_email = enable_email;
    }

    /**
     * 设置是否启用实名认证
     */
    public void setEnable_identity_auth(Boolean enable_identity_auth) {
        this.enable_identity_auth = enable_identity_auth;
    }

    /**
     * 设置是否启用多机房
     */
    public void setEnable_multi_idc(Boolean enable_multi_idc) {
        this.enable_multi_idc = enable_multi_idc;
    }

    /**
     * 设置是否启用预加载
     */
    public void setEnable_preload(Boolean enable_preload) {
        this.enable_preload = enable_preload;
    }

    /**
     * 设置发送前是否经过确认
     */
    public void setEnable_send_confirm(Boolean enable_send_confirm) {
        this.enable_send_confirm = enable_send_confirm;
    }

    /**
     * 设置是否启用语音验证
     */
    public void setEnable_voice_verify_code(Boolean enable_voice_verify_code) {
        this.enable_voice_verify_code = enable_voice_verify_code;
    }

    /**
     * 设置是否启用YY
     *
     * @param enable_yy 是否启用YY
     */
    public void setEnable_yy(boolean enable_yy) {
        this.enable_yy = enable_yy;
    }

    /**
     * 设置是否隐藏退出按钮
     */
    public void setHide_logout_button(Boolean hide_logout_button) {
        this.hide_logout_button = hide_logout_button;
    }

    /**
     * 设置 client 名称
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 设置只允许中国区的手机号登录
     */
    public void setOnly_china_phone_number(Boolean only_china_phone_number) {
        this.only_china_phone_number = only_china_phone_number;
    }

    /**
     * 设置是否展示账号注销入口
     */
    public void setShow_account_cancellation(Boolean show_account_cancellation) {
        this.show_account_cancellation = show_account_cancellation;
    }

    /**
     * 设置是否显示第三方登录
     */
    public void setShow_third_party_accounts(Boolean show_third_party_accounts) {
        this.show_third_party_accounts = show_third_party_accounts;
    }

    /**
     * 设置主题
     */
    public void setTheme(@Nullable String theme) {
        // TextUtils.isEmpty covers both null and "", so either becomes "default"; other values,
        // including blank strings such as " ", are stored as given.
        if (TextUtils.isEmpty(theme)) {
            this.theme = "default";
        } else {
            this.theme = theme;
        }
    }

    /**
     * 设置要显示的第三方登录
     */
    public void setThird_party_accounts(JsonArray third_party_accounts) {
        this.third_party_accounts = third_party_accounts;
    }

    /**
     * 设置标题栏相关
     */
    public void setTitle_bar(MeltaZaClientTitleBarConfig title_bar) {
        this.title_bar = title_bar;
    }

    /**
     * 设置是否使用sdk的头像和昵称
     */
    public void setUse_sdk_profile(Boolean use_sdk_profile) {
        this.use_sdk_profile = use_sdk_profile;
    }

    @Override
    @SuppressWarnings("StringBufferReplaceableByString")
    public String toString() {
        // Shows the raw fields, so an unset flag prints null instead of its getter default; name,
        // en_name, account_identity_auth_method and theme are wrapped in single quotes.
        return new StringBuilder().append("MeltaZaClientConfigs{").append("name='")
                .append(name).append('\'').append(", en_name='").append(en_name)
                .append('\'').append(", enable_account_switch=").append(enable_account_switch)
                .append(", enable_email=").append(enable_email).append(", enable_preload=")
                .append(enable_preload).append(", use_sdk_profile=").append(use_sdk_profile)
                .append(", enable_identity_auth=").append(enable_identity_auth)
                .append(", enable_send_confirm=").append(enable_send_confirm)
                .append(", enable_multi_idc=").append(enable_multi_idc)
                .append(", enable_android_material_design=")
                .append(enable_android_material_design)
                .append(", enable_voice_verify_code=").append(enable_voice_verify_code)
                .append(", hide_logout_button=").append(hide_logout_button)
                .append(", account_identity_auth_method='")
                .append(account_identity_auth_method)
                .append('\'').append(", third_party_accounts=").append(third_party_accounts)
                .append(", title_bar=").append(title_bar).append(", abroad=")
                .append(abroad).append(", abroad_enable_phone=").append(abroad_enable_phone)
                .append(", binding_phone_allow_assoc=").append(binding_phone_allow_assoc)
                .append(", allow_collection=").append(allow_collection)
                .append(", only_china_phone_number=").append(only_china_phone_number)
                .append(", show_account_cancellation=").append(show_account_cancellation)
                .append(", show_third_party_accounts=").append(show_third_party_accounts)
                .append(", enable_yy=").append(enable_yy)
                .append(", theme='").append(theme)
                .append('\'').append('}').toString();
    }
}
