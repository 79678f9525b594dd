/*
 * Reads and writes login configuration kept in the "initConfig" and "PlatformSupport" preference
 * stores through ThreadController, and caches some derived values in static fields. saveConfig
 * takes a server response, writes its values to both stores and refreshes the caches: the policy
 * list, the three support flags and the icon info cache. The getters read those values back, each
 * with its own default for a missing key. The support flags load lazily from "PlatformSupport" on
 * the first query unless saveConfig has already set them. The policy list is parsed once under a
 * lock on AccountPolicyBean.class, and saveConfig takes the same lock when it replaces the list.
 */
package app.account.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.account.bean.AccountPolicyBean;
import com.renvozo.library.account.bean.MeltaZaAgreementBean;
import com.renvozo.library.account.bean.MeltaZaConfigBean;
import com.renvozo.library.account.common.enums.BindUIMode;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.util.MeltaZaLog;

import meltaza.agreement.AgreementHelper;
import account.api.MeltaZa;
import app.login.helper.IconInfoCache;
import app.account.ui.AvatarLoader;
import app.account.ui.GsonUtil;
import app.account.ui.UserHistoryStore;
import app.sdk.core.common.io.ThreadController;

import java.util.List;

public class AccountConfig {

    /**
     * In-memory flag only, changed through setSilentLogin and not written to preferences here; it
     * starts false and feeds isSilentLoginAllowed.
     */
    public static boolean sSilentLogin = false;
    /**
     * Cached policy list; while it stays null, each getPolicyList call parses the stored JSON
     * again.
     */
    public static List<AccountPolicyBean> sPolicyList;
    /**
     * Three-state: null means not loaded yet, which lets the is*Enabled getters tell an unloaded
     * flag from a false one; loadPlatformSupport or saveConfig sets all three together.
     */
    public static volatile Boolean sCMCCSupported, sCTCCSupported, sCUCCSupported;

    /**
     * Returns what setAccountUuid last stored, or null if nothing was stored.
     */
    public static String getAccountUuid() {
        return ThreadController.getString("initConfig", "account_uuid", null);
    }

    /**
     * Returns the value saveConfig last stored from the response, or null if none was stored.
     */
    public static String getBackgroundImage() {
        return ThreadController.getString("initConfig", "background_image", null);
    }

    /**
     * The first call loads all three flags, so unboxing below cannot meet null; a stored value of
     * 1 gives true, and a missing key reads as 0 and gives false.
     */
    public static boolean isCmccEnabled() {
        if (sCMCCSupported == null) {
            loadPlatformSupport();
        }
        return sCMCCSupported;
    }

    /**
     * Loads and unboxes the same way as isCmccEnabled.
     */
    public static boolean isCtccEnabled() {
        if (sCTCCSupported == null) {
            loadPlatformSupport();
        }
        return sCTCCSupported;
    }

    /**
     * Loads and unboxes the same way as isCmccEnabled.
     */
    public static boolean isCuccEnabled() {
        if (sCUCCSupported == null) {
            loadPlatformSupport();
        }
        return sCUCCSupported;
    }

    public static int getMainlandLoginPlan() {
        return ThreadController.getInt("initConfig", "mainland_login_plan");
    }

    /**
     * A stored need_phone of 1 forces CANCEL_AND_BIND whatever the caller passed; otherwise a
     * non-null argument is kept. For a null argument, need_phone 2 gives IGNORE_AND_BIND and any
     * other value gives CANCEL_AND_BIND; for example, need_phone 2 with CANCEL_AND_BIND passed
     * returns CANCEL_AND_BIND unchanged.
     */
    public static BindUIMode resolveBindUiMode(BindUIMode bindUIMode) {
        int needPhone = ThreadController.getInt("initConfig", "need_phone");
        if (needPhone == 1) {
            bindUIMode = BindUIMode.CANCEL_AND_BIND;
        }

        if (bindUIMode == null) {
            if (needPhone == 2) {
                bindUIMode = BindUIMode.IGNORE_AND_BIND;
            } else {
                bindUIMode = BindUIMode.CANCEL_AND_BIND;
            }
        }
        return bindUIMode;
    }

    /**
     * Parses the stored JSON on every call; returns null when no value or an empty one is stored.
     */
    public static MeltaZaConfigBean.IconInfo getPageBottomIcon() {
        String pageBottomIconConfig = ThreadController.getString("initConfig", "page_bottom_icon_config", null);
        if (TextUtils.isEmpty(pageBottomIconConfig)) {
            return null;
        } else {
            return GsonUtil.fromJson(pageBottomIconConfig, MeltaZaConfigBean.IconInfo.class);
        }
    }

    /**
     * Double-checked parse: only one thread parses while others wait on the lock, and a missing
     * key parses from the empty default.
     */
    public static List<AccountPolicyBean> getPolicyList() {
        if (sPolicyList == null) {
            synchronized (AccountPolicyBean.class) {
                if (sPolicyList == null) {
                    String policyConfig = ThreadController.getString("initConfig", "policy_config", "");
                    sPolicyList = GsonUtil.fromJsonType(policyConfig, new TypeToken<List<AccountPolicyBean>>() {
                    }.getType());
                }
            }
        }

        // A list that parsed but is empty skips both the report and the fallback below and ends at
        // return null.
        if (sPolicyList != null && sPolicyList.size() > 0) {
            return sPolicyList;
        }

        if (sPolicyList == null) {
            Exception exception = AgreementHelper.agreementException;
            if (exception == null) {
                // A fresh Exception gives the report something to convert when AgreementHelper has
                // none recorded.
                exception = new Exception();
            }
            AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.LOGIN,
                    AccountLogReport.Field.ERROR_INFO, "getPolicyConfig", AccountLogReport.convert2String(exception));
            MeltaZaAgreementBean agreementBean = AgreementHelper.getAgreementBean();
            if (agreementBean != null) {
                // The fallback is not stored in sPolicyList, so the report repeats on every call
                // until a parse succeeds or saveConfig supplies a list.
                return agreementBean.getDefaultAgreementPolicyBeans();
            }
        }

        return null;
    }

    /**
     * Builds a new object on each call; a missing key counts as 0.
     */
    public static MeltaZaConfigBean.PlatformsInfo getPlatformsInfo() {
        MeltaZaConfigBean.PlatformsInfo platformsInfo = new MeltaZaConfigBean.PlatformsInfo();
        platformsInfo.geYanCMCC = ThreadController.getIntOrDefault("PlatformSupport", "getui_cmcc", 0);
        platformsInfo.geYanCTCC = ThreadController.getIntOrDefault("PlatformSupport", "getui_ctcc", 0);
        platformsInfo.geYanCUCC = ThreadController.getIntOrDefault("PlatformSupport", "getui_cucc", 0);
        return platformsInfo;
    }

    /**
     * Only a stored value of exactly 1 counts as supported, so 0 or 2 both give false; calling
     * this overwrites any flags saveConfig set.
     */
    public static void loadPlatformSupport() {
        MeltaZaConfigBean.PlatformsInfo platformsInfo = getPlatformsInfo();
        sCMCCSupported = platformsInfo.geYanCMCC == 1;
        sCTCCSupported = platformsInfo.geYanCTCC == 1;
        sCUCCSupported = platformsInfo.geYanCUCC == 1;
    }

    /**
     * Overseas reads policy_check_en alone; otherwise policy_check_zh must be true and a user
     * history must exist. Both flags default to false.
     */
    public static boolean isPolicyCheckRequired() {
        if (MeltaZa.isOverseas()) {
            return ThreadController.getBoolean("initConfig", "policy_check_en", false);
        } else {
            return ThreadController.getBoolean("initConfig", "policy_check_zh", false) && UserHistoryStore.getHistory() != null;
        }
    }

    public static boolean isMainlandPlanThree() {
        return ThreadController.getInt("initConfig", "mainland_login_plan") == 3;
    }

    /**
     * All three must hold, and isMainlandPlanOne is true for every overseas call, so silent login
     * is never allowed overseas.
     */
    public static boolean isSilentLoginAllowed() {
        return isHistoryLoginOpen() && sSilentLogin && !isMainlandPlanOne();
    }

    /**
     * Defaults to true until saveConfig has stored a value.
     */
    public static boolean isHistoryLoginOpen() {
        return ThreadController.getBoolean("initConfig", "historyLoginOpen", true);
    }

    /**
     * Overseas short-circuits, so the stored plan is read only on mainland.
     */
    public static boolean isMainlandPlanOne() {
        return MeltaZa.isOverseas() || ThreadController.getInt("initConfig", "mainland_login_plan") == 1;
    }

    public static boolean isSilentLogin() {
        return sSilentLogin;
    }

    /**
     * A missing key defaults to 1 and reads as true; after saveConfig stores the raw value, only
     * exactly 1 is true.
     */
    public static boolean isOperatorsAfter() {
        return ThreadController.getIntOrDefault("initConfig", "operators_after", 1) == 1;
    }

    public static boolean isVoiceVerifyCode() {
        return ThreadController.getIntOrDefault("initConfig", "voice_verify_code", 0) == 1;
    }

    public static void setAccountUuid(String uuid) {
        ThreadController.putString("initConfig", "account_uuid", uuid);
    }

    /**
     * Logs the change unless the debug level is NONE.
     */
    public static void setSilentLogin(boolean silentLogin) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("setSilentLogin: " + silentLogin);
        }
        sSilentLogin = silentLogin;
    }

    /**
     * All initConfig values go into one editor applied once below; flags stored as booleans differ
     * in their tests, e.g. a response value of 2 makes policy_check_zh true but historyLoginOpen
     * false.
     */
    public static void saveConfig(final Context context, MeltaZaConfigBean.Response response) {
        SharedPreferences.Editor edit = ThreadController.getPreferences("initConfig").edit();
        edit.putBoolean("historyLoginOpen", response.open_login_history == 1);
        edit.putInt("need_phone", response.need_phone);
        edit.putInt("mainland_login_plan", response.mainland_login_plan);
        edit.putBoolean("upload_phone_book", response.upload_phone_book == 1);
        edit.putInt("upload_phone_book_second", response.upload_phone_book_second);
        edit.putBoolean("policy_check_zh", response.policyCheckZH != 0);
        edit.putBoolean("policy_check_en", response.policyCheckEN != 0);
        edit.putInt("operators_after", response.operatorsAfter);
        edit.putInt("voice_verify_code", response.voiceVerifyCode);   //语音验证码

        // The image key is rewritten only when it changed, and a changed non-empty value is
        // preloaded on the main thread after 10000 ms, with the context held until then.
        String oldBgImg = getBackgroundImage();
        if (!TextUtils.equals(response.backgroundImage, oldBgImg)) {
            edit.putString("background_image", response.backgroundImage);
            if (!TextUtils.isEmpty(response.backgroundImage)) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> AvatarLoader.preloadDrawable(context, response.backgroundImage), 10000);
            }
        }

        //保存协议列表
        if (response.policyConfig != null) {
            // Holds the same lock getPolicyList parses under, so the stored JSON and the cache
            // change together; a null policyConfig leaves both as they were.
            synchronized (AccountPolicyBean.class) {
                edit.putString("policy_config", GsonUtil.toJson(response.policyConfig));
                sPolicyList = response.policyConfig;
            }
        }

        // A null icon keeps the previously stored icon JSON and cache.
        MeltaZaConfigBean.IconInfo iconInfo = response.getPageBottomIconConfig();
        if (iconInfo != null) {
            edit.putString("page_bottom_icon_config", GsonUtil.toJson(iconInfo));
            IconInfoCache.setIconInfo(iconInfo);
        }

        // Applied before the platform section so these values persist even when the early return
        // below is taken.
        edit.apply();

        // Without platform info, the flags and the PlatformSupport store keep their previous
        // values.
        if (response.getSupported_external_platforms() == null) {
            return;
        }
        MeltaZaConfigBean.PlatformsInfo platformsInfo = response.getSupported_external_platforms();
        // Flags are set in memory first, so is*Enabled sees them at once with no reload from
        // preferences.
        sCMCCSupported = platformsInfo.geYanCMCC == 1;
        sCTCCSupported = platformsInfo.geYanCTCC == 1;
        sCUCCSupported = platformsInfo.geYanCUCC == 1;
        // A separate store with its own editor, read back by getPlatformsInfo.
        edit = ThreadController.getPreferences("PlatformSupport").edit();
        edit.putInt("getui_cmcc", platformsInfo.geYanCMCC);
        edit.putInt("getui_ctcc", platformsInfo.geYanCTCC);
        edit.putInt("getui_cucc", platformsInfo.geYanCUCC);
        edit.apply();
    }
}
