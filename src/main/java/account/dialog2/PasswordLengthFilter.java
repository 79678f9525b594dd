package account.dialog2;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import com.renvozo.library.account.R;

import app.toast.ToastHelper;

/**
 * 密码长度限制类
 */
public class PasswordLengthFilter implements InputFilter {
    public final Activity activity;
    public final int maxLength;
    public final boolean showError;

    /**
     * 密码长度限制类
     *
     * @param activity  Activity
     * @param maxLength 最大长度
     * @param showError 超出长度时的提示标记
     */
    public PasswordLengthFilter(final Activity activity, final int maxLength, final boolean showError) {
        this.maxLength = maxLength;
        this.showError = showError;
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left after the replaced range is removed. Example: max 16, dest 14 chars, replacing
        // 2 (dend-dstart=2) gives 16-(14-2)=4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        // 输入字符的长度超过最大字数限制
        int nowInputLength = end - start;
        // When showError is set, the toast fires whenever the input exceeds the room left,
        // including when nothing fits.
        if (keep < nowInputLength) {
            if (showError) {
                ToastHelper.showCentered(activity.getApplicationContext(), activity.getResources().getString(R.string.meltaza_login_password_maxlength_error));
            }
        }
        // 如果最大字数已经输入
        if (keep <= 0) {
            // 本次不输入
            return "";
            // 如果最大剩余字数不小于输入字符长度
        } else if (keep >= nowInputLength) {
            // 则全部成功输入，无需处理
            return null;
            // 最大剩余字数小于输入字符长度
        } else {
            // 只取剩余长度
            return source.subSequence(start, start + keep);
        }
    }
}
