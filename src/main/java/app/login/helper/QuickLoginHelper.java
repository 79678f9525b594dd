/*
 * Supports carrier quick login in three ways: it compares phone numbers after a fixed masking
 * rule, reads the number held by the carrier handler, and starts a background prefetch of that
 * number. getQuickLoginPhone returns an empty string unless the app is domestic, quick login is
 * enabled and a mobile operator is found. preGetPhone checks region, operator, the per-carrier
 * config switch and network, in that order. On the last three failures it re-enables the network
 * monitor's retry; if all checks pass, it hands retryFetch to ThreadPoolHelper.
 */
package app.login.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.quicklogin.QuickLoginNetworkMonitor;
import com.renvozo.library.account.util.MeltaZaLog;

import account.api.MeltaZa;
import account.prefetch.OperatorManager;
import account.prefetch.PrefetchNumberHandler;
import app.account.config.AccountConfig;
import app.account.ui.OperatorHelper;
import app.account.ui.ThreadPoolHelper;
import app.network.NetworkUtils;

/**
 * 一键登录 + 安全手机
 */
public class QuickLoginHelper {

    /**
     * 与 phone2 相同（忽略手机号码中间位数）且与 phone 不同
     *
     * @return true 为满足条件， 其他不满足
     */
    public static boolean isSamePhoneExcludingMask(String phone1, String phone2, String phone) {
        // True when phone1 masks to the same string as phone2 but not to the same string as phone.
        return isSamePhone(phone1, phone2) && !isSamePhone(phone1, phone);
    }

    public static boolean isSamePhone(String phone1, String phone2) {
        // Both sides are masked before comparing, so numbers that differ only in masked positions
        // compare equal; for example, "12345678901" and "12399999901" both become "123*****901".
        phone1 = maskPhone(phone1);
        phone2 = maskPhone(phone2);
        return TextUtils.equals(phone1, phone2);
    }

    /**
     * 脱敏处理：保留首尾原始位数，中间用*填充
     */
    public static String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        // Longer than 7: keep the first 3 characters, add five stars, then keep everything from
        // index 8, so "12345678901" becomes "123*****901" and an 8-character input ends with the
        // stars. Length 5 to 7: first character, two stars, then everything from index 3, so
        // "12345" becomes "1**45". Shorter inputs are returned unchanged.
        if (phone.length() > 7) {
            // 传统手机号处理
            return phone.substring(0, 3) + "*****" + phone.substring(8);
        } else if (phone.length() > 4) {
            // 非常规手机号处理
            return phone.charAt(0) + "**" + phone.substring(3);
        }
        return phone;
    }

    /**
     * 获取安全手机
     */
    @NonNull
    public static String getQuickLoginPhone(Context context) {
        boolean abroad = MeltaZa.isOverseas();
        boolean quickLogin = MeltaZa.isQuickLoginEnabled();
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("getQuickLoginPhone start !Condition check => abroad=" + abroad + ",quickLogin=" + quickLogin);
        }

        // SecurityPhone 等同于 国内&一键登录配置打开 这个其实是一键登录流程
        if (!abroad && quickLogin) {
            MobileOperator operator = OperatorHelper.getMobileOperator(context);
            // With no operator there is no handler to ask, so an empty string is returned.
            if (operator == null) {
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    MeltaZaLog.warn("Skip use quick login ! operator is null ");
                }
                return "";
            }

            // The handler is looked up or created per operator, and its current number is returned
            // as is.
            String securityPhone = OperatorManager.getOrCreateHandler(operator).getPhoneNumber();
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn("quick login ! securityPhone " + securityPhone);
            }
            return securityPhone;
        }

        // 不使用或者安全手机有问题
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.warn("Skip use quick login ");
        }
        return "";
    }

    public static void preGetPhone(Context context, int sourceFrom) {

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("preGetPhone start...");
        }
        // This overseas return leaves the network monitor's retry flag alone, unlike the failures
        // below.
        if (MeltaZa.isOverseas()) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("preGetPhone fail ! ,abroad?" + MeltaZa.isOverseas());
            }
            return;
        }
        MobileOperator operator = OperatorHelper.refreshMobileOperator(context, true);
        if (operator == null) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("preGetPhone fail !operator " + operator);
            }
            // 恢复网络监听
            QuickLoginNetworkMonitor.setRetryEnabled(true);
            return;
        }

        final PrefetchNumberHandler handler = OperatorManager.getOrCreateHandler(operator);

        // 仅支持三个运营商, 各自由配置开关控制
        boolean preGetNumEnable = false;
        // Any operator other than these three keeps the flag false and fails the check below.
        if (MobileOperator.CMCC == operator) {
            preGetNumEnable = AccountConfig.isCmccEnabled();
        } else if (MobileOperator.CTCC == operator) {
            preGetNumEnable = AccountConfig.isCtccEnabled();
        } else if (MobileOperator.CUCC == operator) {
            preGetNumEnable = AccountConfig.isCuccEnabled();
        }

        if (!preGetNumEnable) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.debug("preGetPhone fail !operator " + operator
                        + " not support cmcc=" + AccountConfig.isCmccEnabled()
                        + ",ctcc=" + AccountConfig.isCtccEnabled()
                        + ",cucc=" + AccountConfig.isCuccEnabled());
            }
            // 恢复网络监听
            QuickLoginNetworkMonitor.setRetryEnabled(true);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // 恢复网络监听
            QuickLoginNetworkMonitor.setRetryEnabled(true);
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.warn(" preGetPhone fail ! network error ");
            }
            return;
        }
        // The fetch runs on the thread pool with the caller's sourceFrom and 0 as the last
        // argument, using the handler obtained before the config and network checks.
        ThreadPoolHelper.execute(() -> handler.retryFetch(context, sourceFrom, 0));
    }
}
