/*
 * Keeps the signed-in user's profile as one JSON string in private SharedPreferences (table
 * ACCOUNT_TABLE, key PREFERENCES_KEY_USER) and patches it after profile, phone and linked-phone
 * changes. Each updater reads and parses the stored record, changes some fields, serializes the
 * whole object back and writes it with apply(), which takes effect in memory at once and reaches
 * disk in the background. Every updater except saveUserInfo leaves the record untouched when none
 * is stored; saveUserInfo instead saves the passed object whole. updatePhone, saveUserInfo and
 * updateUserBindPhone also write a history entry through UserHistoryStore.
 */
package app.account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import account.api.MeltaZa;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore {
    /**
     * 从本地的 SharedPreferences 中加载账户信息
     */
    public static AccountUserBean loadUser() {
        SharedPreferences sp =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        // A missing key reads as an empty string; updatePhone treats a null parse result as no
        // stored user.
        String userStr = sp.getString("PREFERENCES_KEY_USER", "");
        MeltaZaLog.debug("original user data: " + userStr);
        return GsonUtil.fromJson(userStr, AccountUserBean.class);
    }

    /**
     * The history entry is written first, with the current uid, whether or not a stored record
     * exists; the stored record is then patched only if present.
     */
    public static void updatePhone(int phoneCc, String phone) {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE",
                Context.MODE_PRIVATE);
        MeltaZaUserHistoryBean user = new MeltaZaUserHistoryBean();
        user.setUid(MeltaZa.getUid());
        // The country code is kept as a string in history, so 86 becomes "86".
        user.setPhone_cc(String.valueOf(phoneCc));
        user.setPhone(phone);
        user.setRefreshPhone(true);

        UserHistoryStore.updateHistory(user);

        //需要更新老数据
        AccountUserBean account = loadUser();
        if (account != null) {
            account.setPhoneCc(phoneCc);
            account.setPhone(phone);
            // hasPhone follows the new number: an empty or null phone sets it false, so this also
            // records that the phone was removed.
            account.setHasPhone(!TextUtils.isEmpty(phone));

            String resultNow = GsonUtil.toJson(account);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("PREFERENCES_KEY_USER", resultNow);
            editor.apply();

            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("update user data: " + resultNow);
            }
        }

    }

    /**
     * Copies the listed fields from nativeAccount onto the stored record, so stored fields that
     * are not copied keep their values; with no stored record, nativeAccount is saved as is.
     * nativeAccount is dereferenced on both paths, so it must not be null.
     */
    public static void saveUserInfo(AccountUserBean nativeAccount) {
        SharedPreferences sp =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        // The editor is taken before the read; the later put replaces the whole JSON value under
        // the key.
        SharedPreferences.Editor editor = sp.edit();
        String userStr = sp.getString("PREFERENCES_KEY_USER", "");
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("original user data: " + userStr);
        }

        AccountUserBean account = GsonUtil.fromJson(userStr, AccountUserBean.class);
        if (account != null) {
            account.setScreenName(nativeAccount.getScreenName());
            account.setCountry(nativeAccount.getCountry());
            account.setProvince(nativeAccount.getProvince());
            account.setCityName(nativeAccount.getCityName());
            account.setCountryName(nativeAccount.getCountryName());
            account.setProvinceName(nativeAccount.getProvinceName());
            account.setCity(nativeAccount.getCity());
            account.setCityName(nativeAccount.getCityName());
            account.setAvatar(nativeAccount.getAvatar());
            account.setAvatarHttps(nativeAccount.getAvatarHttps());
            account.setLocation(nativeAccount.getLocation());
            account.setGender(nativeAccount.getGender());
            account.setBirthday(nativeAccount.getBirthday());
            account.setDescription(nativeAccount.getDescription());
            account.setCreatedAt(nativeAccount.getCreatedAt());

            account.setHasPhone(nativeAccount.isHasPhone());
            account.setPhoneCc(nativeAccount.getPhoneCc());
            account.setPhone(nativeAccount.getPhone());

            account.setHasAssocPhone(nativeAccount.isHasAssocPhone());
            account.setAssocPhone(nativeAccount.getAssocPhone());
            account.setAssocPhoneCc(nativeAccount.getAssocPhoneCc());
            account.setAssocUid(nativeAccount.getAssocUid());

            account.setEmail(nativeAccount.getEmail());
            account.setEmailVerified(nativeAccount.isEmailVerified());

            account.setExternalPlatforms(nativeAccount.getExternalPlatforms());
            account.setHasPassword(nativeAccount.isHasPassword());

            account.setIdcardStatus(nativeAccount.getIdcardStatus());
            account.setBlueVStatus(nativeAccount.getBlueVStatus());
            account.setRedVStatus(nativeAccount.getRedVStatus());
            account.setProfileStatus(nativeAccount.getProfileStatus());
            account.setWalletFlag(nativeAccount.getWalletFlag());
            account.setOverseasStatus(nativeAccount.getOverseasStatus());
            account.setSilentLoginStatus(nativeAccount.getSilentLoginStatus());
            account.setVip(nativeAccount.getVip());
        } else {
            account = nativeAccount;
        }

        String resultNow = GsonUtil.toJson(account);
        editor.putString("PREFERENCES_KEY_USER", resultNow);
        editor.apply();

        MeltaZaUserHistoryBean user = new MeltaZaUserHistoryBean();
        // The history uid comes from the passed object's id, not from MeltaZa.getUid() as in
        // updatePhone.
        user.setUid(String.valueOf(nativeAccount.getId()));
        user.setVip(nativeAccount.getVip());
        user.setScreen_name(nativeAccount.getScreenName());
        user.setAvatar(nativeAccount.getAvatar());
        user.setRefreshVip(true);
        // The int country code is stored as text, so 86 becomes "86".
        user.setPhone_cc(String.valueOf(nativeAccount.getPhoneCc()));
        user.setEmail(nativeAccount.getEmail());
        user.setPhone(nativeAccount.getPhone());

        // This method and updatePhone go through updateHistory, while updateUserBindPhone calls
        // save.
        UserHistoryStore.updateHistory(user);
    }

    /**
     * 更新存储的昵称以及头像信息
     */
    public static void updateScreenNameAndAvatar(String screenName, String avatar) {
        SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences(
                "ACCOUNT_TABLE", Context.MODE_PRIVATE);
        String userStr = sp.getString("PREFERENCES_KEY_USER", "");
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("original user data: " + userStr);
        }
        AccountUserBean account = GsonUtil.fromJson(userStr, AccountUserBean.class);
        // Without a stored user, nothing is written, and this method makes no history entry in any
        // case.
        if (account == null) {
            return;
        }
        account.setScreenName(screenName);
        account.setAvatar(avatar);

        SharedPreferences.Editor editor = sp.edit();
        String resultNow = GsonUtil.toJson(account);
        editor.putString("PREFERENCES_KEY_USER", resultNow);
        editor.apply();
    }

    /**
     * 解绑关联的手机号时，更新用户信息
     */
    public static void unbindAssocPhone(String response) {
        try {
            // Invalid JSON throws here, before storage is read; the catch only logs it, so storage
            // is left untouched.
            JSONObject jsonObject = new JSONObject(response);

            SharedPreferences sp = BaseApplication.getApplication().getSharedPreferences(
                    "ACCOUNT_TABLE", Context.MODE_PRIVATE);
            String userStr = sp.getString("PREFERENCES_KEY_USER", "");
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("original user data: " + userStr);
            }
            AccountUserBean account = GsonUtil.fromJson(userStr, AccountUserBean.class);
            if (account == null) {
                return;
            }
            //取消关联手机号
            String assocPhone = jsonObject.optString("phone");
            // The linked-phone fields are cleared only when the response phone is non-empty and
            // equals the stored one: a response phone of 123 clears a stored 123 but leaves 456 in
            // place. optString gives an empty string for a missing key, so a response without a
            // phone changes nothing.
            if (!TextUtils.isEmpty(assocPhone) && assocPhone.equals(account.getAssocPhone())) {
                account.setAssocUid(0L);
                account.setAssocPhone("");
                account.setAssocPhoneCc(0);
                account.setHasAssocPhone(false);
            }

            // The record is written back even when nothing was cleared.
            SharedPreferences.Editor editor = sp.edit();
            String resultNow = GsonUtil.toJson(account);
            editor.putString("PREFERENCES_KEY_USER", resultNow);
            editor.apply();
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("update user data: " + resultNow);
            }
        } catch (JSONException e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * 绑定关联手机号时，更新用户信息
     */
    public static void saveAssocPhoneBinding(Context context, MeltaZaLoginSuccessBean responseBean) {
        // Preferences come from the given context rather than the application instance used
        // elsewhere; both name the same table.
        SharedPreferences sp = context.getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        String userStr = sp.getString("PREFERENCES_KEY_USER", "");
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("original user data: " + userStr);
        }
        AccountUserBean account = GsonUtil.fromJson(userStr, AccountUserBean.class);

        if (account != null) {
            account.setAssocUid(responseBean.getAssocUid());
            account.setAssocPhone(responseBean.getAssocPhone());
            account.setAssocPhoneCc(responseBean.getAssocPhoneCc());
            account.setAssocPhoneEncoded(responseBean.getAssocPhoneEncoded());
            // hasAssocPhone is set true no matter what the response bean holds.
            account.setHasAssocPhone(true);

            SharedPreferences.Editor editor = sp.edit();
            String resultNow = GsonUtil.toJson(account);
            editor.putString("PREFERENCES_KEY_USER", resultNow);
            editor.apply();
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("update user data: " + resultNow);
            }
        }
    }

    /**
     * 绑定手机号后，更新用户信息
     */
    public static void updateUserBindPhone(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            MeltaZaUserHistoryBean user = new MeltaZaUserHistoryBean();
            user.setUid(MeltaZa.getUid());
            // optInt returns 0 when phone_cc is missing or not numeric, so history then receives
            // "0".
            final int PHONE_CC = jsonObject.optInt("phone_cc");
            user.setPhone_cc(String.valueOf(PHONE_CC));
            user.setPhone(jsonObject.optString("phone"));
            // History is saved before the stored record is read, so with no stored record only the
            // history changes.
            UserHistoryStore.save(user);

            SharedPreferences sp =
                    BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
            String userStr = sp.getString("PREFERENCES_KEY_USER", "");
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("original user data: " + userStr);
            }
            AccountUserBean account = GsonUtil.fromJson(userStr, AccountUserBean.class);
            if (account != null) {
                account.setPhoneCc(PHONE_CC);
                account.setPhone(user.getPhone());

                // optString gives an empty string for a missing key, so each linked field is
                // overwritten only when the response carries it; optLong and optInt then give 0
                // for a value that is not a number.
                if (!TextUtils.isEmpty(jsonObject.optString("assoc_uid"))) {
                    account.setAssocUid(jsonObject.optLong("assoc_uid"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("assoc_phone_cc"))) {
                    account.setAssocPhoneCc(jsonObject.optInt("assoc_phone_cc"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("assoc_phone"))) {
                    account.setAssocPhone(jsonObject.optString("assoc_phone"));
                    // hasAssocPhone is only ever set true here, and only alongside a non-empty
                    // assoc_phone.
                    account.setHasAssocPhone(true);
                }

                SharedPreferences.Editor editor = sp.edit();
                String resultNow = GsonUtil.toJson(account);
                editor.putString("PREFERENCES_KEY_USER", resultNow);
                editor.apply();
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.debug("update user data: " + resultNow);
                }
            }
        } catch (Exception e) {
            // Any exception, bad JSON included, ends the update at that point; the warning is
            // logged only when debug logging is on.
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("updateUserBindPhone " + e.toString());
            }
        }

    }
}
