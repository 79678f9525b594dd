/*
 * Opens the account-appeal web pages for email or phone recovery and offers small helpers for
 * login screens: a network check, a double-MD5 signature and an email format test. startAppeal
 * shows a recovery choice popup when no country code is known and otherwise opens the phone page
 * directly. Both routes end in MeltaZa.openWebView with an appeal query suffix.
 */
package app.login.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.application.BaseApplication;

import account.api.MeltaZa;
import account.model.CryptoUtil;
import app.account.ui.AccountTokenStore;
import app.account.ui.DialogHelper;
import app.network.NetworkUtils;

import java.util.regex.Pattern;

public class AccountAppealHelper {

    public static int appealType = 0;
    public static String prefix = "";
    public static String defaultCountryCode = "86";

    public static void openEmailAppeal(Activity activity, String email) {
        openEmailAppealPage(activity, email);
    }

    public static void openPhoneAppeal(Activity activity, String countryCode, String phone) {
        openPhoneAppealPage(activity, countryCode, phone);
    }

    /**
     * Returns false when offline, showing the same network-error string as a custom toast when
     * toast is true or as a message otherwise; when online it returns true silently.
     */
    public static boolean checkNetwork(BaseMeltaZaActivity baseActivity, boolean toast) {
        int errorRes;
        if (!NetworkUtils.isNetworkAvailable(baseActivity)) {
            if (toast) {
                errorRes = com.renvozo.library.account.R.string.meltaza_error_network;
                baseActivity.showCustomToast(baseActivity.getResources().getString(errorRes));
            } else {
                errorRes = com.renvozo.library.account.R.string.meltaza_error_network;
                baseActivity.showMessageRes(errorRes);
            }
            return false;
        }
        return true;
    }

    /**
     * With no country code, the popup lets the user pick; its listener captures the email, the
     * phone and the empty code, so the phone page then gets no phone_cc. With a code, the phone
     * page opens on the host activity without a popup.
     */
    public static void startAppeal(@NonNull DialogHelper.DialogHost host, View rootView, final String countryCode, final String phone, final String email) {
        if (TextUtils.isEmpty(countryCode)) {
            DialogHelper.showForgetPasswordPopup(host, rootView, new DialogHelper.ForgetPwdListener() {
                @Override
                public void onEmailRecover(Activity activity) {
                    openEmailAppeal(activity, email);
                }

                @Override
                public void onPhoneRecover(Activity activity) {
                    openPhoneAppeal(activity, countryCode, phone);
                }
            });
        } else {
            openPhoneAppealPage(host.getHostActivity(), countryCode, phone);
        }
    }

    /**
     * 对输入、设备标识与 SDK 版本号拼接后做两次 MD5
     */
    public static String buildSignature(String input) {
        // Lowercases the input, appends the device id and then the fixed salt, and hashes twice,
        // the hex digest of the first pass feeding the second. input must not be null, since
        // toLowerCase is called on it.
        String salt = "3.3.8.7";
        return CryptoUtil.md5Hex(CryptoUtil.md5Hex((input.toLowerCase() + AccountTokenStore.getDeviceId(BaseApplication.getApplication())) + salt));
    }

    public static String buildAppealUrl() {
        return "#/client/dispatch?action=account_appeal&appeal_scene=13";
    }

    /**
     * appeal_by is 2 for email routes and 1 for phone routes; an empty email leaves out the email
     * parameter.
     */
    public static String buildEmailAppealUrl(String email) {
        if (!TextUtils.isEmpty(email)) {
            return "#/client/dispatch?action=account_appeal&appeal_by=2&appeal_scene=13&email=" + email;
        }
        return "#/client/dispatch?action=account_appeal&appeal_by=2&appeal_scene=13";
    }

    /**
     * Both country code and phone are needed; if either is empty, the bare phone route is
     * returned.
     */
    public static String buildPhoneAppealUrl(String countryCode, String phone) {
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(phone)) {
            return "#/client/dispatch?action=account_appeal&appeal_by=1&appeal_scene=13&phone=" + phone + "&phone_cc=" + countryCode;
        }
        return "#/client/dispatch?action=account_appeal&appeal_by=1&appeal_scene=13";
    }

    /**
     * Unlike buildEmailAppealUrl, passes only the appeal_by and optional email parameters to
     * MeltaZa.openWebView.
     */
    public static void openEmailAppealPage(Activity activity, String email) {
        MeltaZa.openWebView(activity, !TextUtils.isEmpty(email) ? "&appeal_by=2&email=" + email : "&appeal_by=2");
    }

    /**
     * Phone and country code are added independently. Example: code 86 with an empty phone gives
     * "&appeal_by=1&phone_cc=86", and phone 123 with no code gives "&appeal_by=1&phone=123".
     */
    public static void openPhoneAppealPage(Activity activity, String countryCode, String phone) {
        String url;
        if (TextUtils.isEmpty(phone)) {
            url = "&appeal_by=1";
        } else {
            url = "&appeal_by=1&phone=" + phone;
        }
        if (!TextUtils.isEmpty(countryCode)) {
            url = url + "&phone_cc=" + countryCode;
        }
        MeltaZa.openWebView(activity, url);
    }


    /**
     * The whole string must match. The local part starts with a letter or digit, then allows
     * letters, digits, dot, hyphen and underscore; the domain needs at least one dot, with only
     * letters and digits in each label. A null email throws.
     */
    public static boolean isValidEmail(String email) {
        return Pattern.matches("^[0-9A-Za-z][\\.\\-_0-9A-Za-z]*@[0-9A-Za-z]+(?:\\.[0-9A-Za-z]+)+$", email);
    }
}
