/*
 * Shows two modal dialogs for phone login problems. Each is built and shown on the activity's UI
 * thread through runOnUiThread, and touching outside does not dismiss it. Both confirm buttons
 * report a statistics event and open the SMS login screen with a full-screen LoginSession that
 * carries the given phone extra. The set-password dialog adds a third button that opens password
 * setup, passing the phone number and country code when they are present, and it reports an event
 * when opened and for each button.
 */
package app.login.helper;

import android.text.TextUtils;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity;
import com.renvozo.library.account.bean.MeltaZaPhoneExtra;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.UI;
import com.renvozo.library.account.util.login.LoginSession;

import account.api.MeltaZa;
import account.api.LoginParams;
import account.dialog2.MessageDialog;
import account.network.AccountStatistics;

/**
 * 手机相关流程的弹窗
 */
public class PhoneLoginDialogs {

    /**
     * @param activity   {@link BaseMeltaZaActivity}
     * @param phoneExtra {@link MeltaZaPhoneExtra}
     */
    public static void showLoginDialog(final BaseMeltaZaActivity activity,
                                       final MeltaZaPhoneExtra phoneExtra) {
        // runOnUiThread lets callers invoke this method from any thread.
        activity.runOnUiThread(() -> {
            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            builder.setCancelOnTouchOutside(false);
            builder.setTitle(activity.getResources().getString(R.string.meltaza_login_dialog_title));
            // The content is a fixed resource string, whereas showSetPasswordDialog shows the
            // caller's message.
            builder.setContent(activity.getResources().getString(R.string.meltaza_login_phone_error_pwd));
            builder.setCancelText(activity.getResources().getString(R.string.meltaza_cancel));
            builder.setConfirmText(activity.getResources().getString(R.string.meltaza_login_quick_dialog_sure));
            builder.setListener(new MessageDialog.ButtonListener() {
                // Cancel runs no code here and reports no event.
                @Override
                public void onCancel() {
                    // 点击取消按钮
                }

                @Override
                public void onConfirm() {
                    AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "3", "2", "C3A2L2S1");
                    // 点击确定按钮
                    LoginSession session = new LoginSession(new LoginParams(UI.FULL_SCREEN));
                    // The phone extra is handed on to the SMS login screen exactly as the caller
                    // passed it.
                    session.setPhoneExtra(phoneExtra);
                    MeltaZaLoginSmsActivity.start(activity, session);
                }

                // This dialog sets no other-button text, and the callback does nothing.
                @Override
                public void onOther() {}
            });
            builder.create().show();
        });
    }

    /**
     * @param activity     {@link BaseMeltaZaActivity}
     * @param errorMessage 弹窗内容
     * @param phoneExtra   {@link MeltaZaPhoneExtra}
     */
    public static void showSetPasswordDialog(final BaseMeltaZaActivity activity,
                                             final String errorMessage,
                                             final MeltaZaPhoneExtra phoneExtra) {
        activity.runOnUiThread(() -> {
            // Reported before the dialog is built, once it is about to be shown.
            AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "3", "1", "C3A1L2");
            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            builder.setCancelOnTouchOutside(false);
            builder.setTitle(activity.getResources().getString(R.string.meltaza_login_dialog_title));
            builder.setContent(errorMessage);
            builder.setCancelText(activity.getResources().getString(R.string.meltaza_cancel));
            builder.setOtherText(activity.getResources().getString(R.string.meltaza_login_phone_set_pwd));
            builder.setConfirmText(activity.getResources().getString(R.string.meltaza_login_quick_dialog_sure));
            builder.setListener(new MessageDialog.ButtonListener() {
                @Override
                public void onCancel() {
                    // Cancel reports its own event code; confirm and the other button each report
                    // a different one.
                    AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "3", "2", "C3A2L2S3");
                    // 点击取消按钮
                }

                @Override
                public void onConfirm() {
                    AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "3", "2", "C3A2L2S1");

                    // 点击确定按钮
                    LoginSession session = new LoginSession(new LoginParams(UI.FULL_SCREEN));
                    session.setPhoneExtra(phoneExtra);
                    MeltaZaLoginSmsActivity.start(activity, session);
                }

                @Override
                public void onOther() {
                    AccountStatistics.reportEventBasic(activity, SceneType.FULL_SCREEN, "3", "2", "C3A2L2S2");

                    // The number and country code go into a query-style string: number "555" with
                    // code "1" gives "phone=555&phone_cc=1", and without a code only "phone=555".
                    // With no extra or an empty number, the generic set-password flow starts
                    // instead.
                    if (phoneExtra != null && !TextUtils.isEmpty(phoneExtra.getPhoneNumber())) {
                        String mobile = "phone=" + phoneExtra.getPhoneNumber();
                        if (!TextUtils.isEmpty(phoneExtra.getCountryCode())) {
                            mobile += "&phone_cc=" + phoneExtra.getCountryCode();
                        }
                        MeltaZa.startSetPasswordWithPhone(activity, mobile);
                    } else {
                        MeltaZa.startSetPassword(activity);
                    }
                }
            });
            builder.create().show();
        });
    }
}
