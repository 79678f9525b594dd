/*
 * Checks login inputs and, on the first failed rule, shows a toast and returns false, so callers
 * can stop before any request; true means every rule passed. The field helpers set phone length
 * filters and password masking, applying the change directly on the main thread or posting it
 * through the activity otherwise.
 */
package app.login.helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.widget.MeltaZaClearEditText;

import account.dialog2.BooleanResultCallback;

/**
 * 账号密码输入验证工具类
 * 职责：输入合法性校验（邮箱/手机/密码）、输入框设置
 * 不依赖网络、不做数据转换，纯本地校验
 */
public class AccountInputChecker {

    // ========================================================================
    // 密码 / 邮箱 / 手机校验
    // ========================================================================

    /**
     * 校验邮箱格式
     */
    public static boolean checkEmail(BaseMeltaZaActivity baseActivity, String username) {
        // Empty input gets the enter-email prompt and a malformed address gets the format prompt;
        // the format rules are those of AccountAppealHelper.isValidEmail.
        if (TextUtils.isEmpty(username)) {
            baseActivity.showCustomToast(baseActivity.getString(com.renvozo.library.account.R.string.meltaza_login_email));
            return false;
        }
        if (!AccountAppealHelper.isValidEmail(username)) {
            baseActivity.showCustomToast(baseActivity.getString(com.renvozo.library.account.R.string.meltaza_login_email_prompt));
            return false;
        }
        return true;
    }

    /**
     * 校验手机号（国内 86 开头需 11 位，国际只需非空）
     */
    public static boolean checkPhone(BaseMeltaZaActivity baseActivity, String areaCode, String username) {
        if (TextUtils.isEmpty(username)) {
            baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_login_phone_null));
            return false;
        }
        // Only code 86, with or without a plus, is checked: the number must start with 1 and have
        // exactly 11 characters. Example: 86 with 2345678901 fails on the first digit, while +44
        // with 1 passes. The characters aren't checked to be digits.
        if (!TextUtils.isEmpty(areaCode)
                && ("86".equals(areaCode) || "+86".equals(areaCode))
                && (!username.startsWith("1") || username.length() != 11)
        ) {
            baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_login_phone_error));
            return false;
        }
        return true;
    }

    /**
     * 校验密码是否为空及长度
     */
    public static boolean checkPassword(BaseMeltaZaActivity baseActivity, String password, boolean isLoginByPhone) {
        if (TextUtils.isEmpty(password)) {
            if (isLoginByPhone) {
                baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_login_pwd_null));
            } else {
                baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_register_password_hit));
            }
            return false;
        }
        // Phone login accepts 6 to 16 characters, otherwise 8 to 16. Example: a 7-character
        // password passes phone login but fails the other mode, which shows the same hint for
        // empty and out-of-range passwords.
        if (password.length() < (isLoginByPhone ? 6 : 8)
                || password.length() > 16
        ) {
            if (isLoginByPhone) {
                baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_login_password_prompt));
            } else {
                baseActivity.showCustomToast(baseActivity.getResources().getString(com.renvozo.library.account.R.string.meltaza_register_password_hit));
            }
            return false;
        }
        return true;
    }

    /**
     * Passes the result straight through; the callback must not be null.
     */
    public static void notifyResult(boolean isSuccess, BooleanResultCallback booleanResultCallback) {
        booleanResultCallback.onResult(isSuccess);
    }

    // ========================================================================
    // 输入框设置
    // ========================================================================

    public static void setPhoneInputFilter(Activity activity, final String areaCode, final EditText phoneInput) {
        // Code 86 or +86 limits input to 11 characters, and any other non-empty code limits it to
        // 18; an empty code leaves the filters alone. setFilters replaces all filters already on
        // the field. Off the main thread, the change is posted through runOnUiThread, because
        // views must be changed on their UI thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!TextUtils.isEmpty(areaCode)) {
                if ("86".equals(areaCode) || "+86".equals(areaCode)) {
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                } else {
                    phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                }
            }
        } else if (!TextUtils.isEmpty(areaCode)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("86".equals(areaCode) || "+86".equals(areaCode)) {
                        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    } else {
                        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                    }
                }
            });
        }
    }

    /**
     * show true reveals the text and false masks it; after either swap, the cursor is moved to the
     * end and the typeface is reset to the default. The same runnable runs inline on the main
     * thread or is posted through the activity otherwise.
     */
    public static void setPasswordVisible(Activity activity, final boolean show, final MeltaZaClearEditText passwordInput) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.setTypeface(Typeface.DEFAULT);
            }
        };
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            run.run();
        } else {
            activity.runOnUiThread(run);
        }
    }
}
