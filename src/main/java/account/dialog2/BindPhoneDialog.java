/*
 * Builds the bind-phone dialog that sets a current account beside a history account and offers
 * confirm, other and continue actions. The Builder collects texts, users and DialogCallback
 * listeners. create() inflates the layout, fills both account rows and wires each button to a
 * DialogClickListener, which hands the dialog to the callback without dismissing it. Tapping the
 * history login hint opens a PopupWindow listing that account's login methods below the history
 * row. While the popup is open the hint shows the text_up drawable. Dismissing it restores the
 * text_down drawable and records a timestamp that blocks reopening for 500 ms.
 */
package account.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.activity.viewmodel.LoginMethodAdapter;
import com.renvozo.library.account.bean.MeltaZaIsRegisteredBean;
import com.renvozo.library.account.bean.MeltaZaLoginSsoCheckBean;
import com.renvozo.library.account.util.login.MeltaZaLoginSsoUtil;
import com.renvozo.library.account.widget.AccountMaxHeightRecyclerView;

import app.account.ui.AvatarLoader;
import app.util.LoginMethod;

import app.base.util.view.display.DensityUtils;

import java.util.List;

/**
 * 绑定手机 dialog
 */
public class BindPhoneDialog extends BaseDialog2 {

    public BindPhoneDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        public final BaseMeltaZaActivity activity;
        public String content;
        public String subtitle;
        public String confirmText;
        public DialogCallback confirmListener;
        public String otherText;
        public DialogCallback otherListener;

        /**
         * Account shown in the current row; when null that row stays unfilled and the continue
         * button gets no click handler.
         */
        public MeltaZaIsRegisteredBean.UserData currentUser;
        /**
         * Account shown in the history row; the hint only becomes tappable when this is non-null,
         * which lets refreshHistory and onPopupDismiss read it without checks.
         */
        public MeltaZaIsRegisteredBean.UserData historyUser;
        public DialogCallback continueListener;
        public String continueText;

        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /**
         * When true, both account labels show and the current row's login info is hidden. The
         * history hint also becomes an expandable entry with an arrow. When false, the hint is
         * plain login-history text and taps on it do nothing.
         */
        public boolean showHistory = true;
        /**
         * Time of the last popup dismissal in ms; 0 means no popup has closed yet, so the first
         * tap is never throttled.
         */
        public long lastClickTime = 0;

        public Builder(BaseMeltaZaActivity activity) {
            this.activity = activity;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSubTitle(String content) {
            this.subtitle = content;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setConfirmListener(DialogCallback confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setOtherText(String otherText) {
            this.otherText = otherText;
            return this;
        }

        public Builder setOtherListener(DialogCallback otherClickListener) {
            this.otherListener = otherClickListener;
            return this;
        }

        public Builder setCurrentUser(MeltaZaIsRegisteredBean.UserData user) {
            currentUser = user;
            return this;
        }

        public Builder setHistoryUser(MeltaZaIsRegisteredBean.UserData user) {
            historyUser = user;
            return this;
        }

        public Builder setShowHistory(boolean showHistory) {
            this.showHistory = showHistory;
            return this;
        }

        public Builder setContinueText(String history) {
            this.continueText = history;
            return this;
        }

        public Builder setContinueListener(DialogCallback continueListener) {
            this.continueListener = continueListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 创建 dialog
         */
        public BindPhoneDialog create() {
            final LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final BindPhoneDialog dialog = new BindPhoneDialog(activity, R.style.AccountMDDialog_Compat_Alert);
            View layout = inflater.inflate(R.layout.meltaza_lanscape_bindphone_new_dialog_layout, null);
            // The content is sized to 288 dp by BaseDialog2, and the window background is made
            // transparent so only the layout's own drawing shows.
            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            ((TextView) layout.findViewById(R.id.tv_dialog_content)).setText(content);
            ((TextView) layout.findViewById(R.id.tv_sub_title)).setText(subtitle);
            TextView confirmView = layout.findViewById(R.id.tv_dialog_confirm);
            confirmView.setText(confirmText);
            confirmView.setOnClickListener(new DialogClickListener(dialog, confirmListener));

            TextView otherView = ((TextView) layout.findViewById(R.id.tv_dialog_other));
            // An empty or null otherText removes the second button entirely instead of showing a
            // blank one.
            if (TextUtils.isEmpty(otherText)) {
                otherView.setVisibility(View.GONE);
            } else {
                otherView.setText(otherText);
                otherView.setOnClickListener(new DialogClickListener(dialog, otherListener));
            }
            TextView continueView = ((TextView) layout.findViewById(R.id.tv_continue));
            continueView.setText(continueText);
            final View historyLayout = layout.findViewById(R.id.cly_history);
            TextView nickNameHistory = layout.findViewById(R.id.tv_history_nick_name);
            TextView loginHistoryHistory = ((TextView) layout.findViewById(R.id.tv_login_history));

            final ImageView historyView = ((ImageView) layout.findViewById(R.id.iv_history_avatar));
            TextView nickName = layout.findViewById(R.id.tv_nick_name);
            TextView loginHistory = ((TextView) layout.findViewById(R.id.tv_login_info));

            if (showHistory) {
                layout.findViewById(R.id.tv_history_account).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.tv_current_account).setVisibility(View.VISIBLE);
                loginHistory.setVisibility(View.GONE);
            }

            // Errors while filling the history row are swallowed, so a bad record leaves that row
            // partly empty instead of failing create().
            try {
                if (historyUser != null) {
                    if (!showHistory) {
                        loginHistoryHistory.setText(historyUser.getLoginHistory());
                    } else {
                        // buildHintText returns null when there is neither an SSO match nor login
                        // history, which leaves the text empty.
                        loginHistoryHistory.setText(buildHintText(historyUser, true));
                    }
                    nickNameHistory.setText(historyUser.getScreen_name());
                    AvatarLoader.loadAvatar(historyView, historyUser.getAvatar());
                }
            } catch (Exception ignore) {

            }
            // Only a non-empty hint is tappable; a history user with no login history and no SSO
            // match gets no listener.
            if (!TextUtils.isEmpty(loginHistoryHistory.getText().toString())) {
                loginHistoryHistory.setOnClickListener(v -> refreshHistory(confirmView, historyLayout, loginHistoryHistory, v));
            }
            ImageView currentView = ((ImageView) layout.findViewById(R.id.iv_avatar));

            if (currentUser != null) {
                try {
                    loginHistory.setText(currentUser.getLoginHistory());
                    nickName.setText(currentUser.getScreen_name());
                    AvatarLoader.loadAvatar(currentView, currentUser.getAvatar());
                } catch (Exception ignore) {

                }

                // Continue is wired only when a current user exists.
                continueView.setOnClickListener(new DialogClickListener(dialog, continueListener));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setContentView(layout);
            return dialog;
        }

        private void refreshHistory(TextView confirmView, View historyLayout, TextView textView, View clicked) {
            // Ignores taps when history is disabled or within 500 ms of the last popup dismissal,
            // so a tap arriving right after the popup closes does not reopen it.
            if (!showHistory || System.currentTimeMillis() - lastClickTime <= 500) {
                return;
            }
            // The popup height is the gap between the history row's bottom and the confirm
            // button's top, less 37 dp. For example, a top of 900 px, a bottom of 400 px and
            // dp2px(37) of 111 px give 389 px.
            int height = confirmView.getTop() - historyLayout.getBottom();
            height = height - DensityUtils.dp2px(37);
            showLoginMethods(historyLayout, textView, historyLayout.getWidth(), height, historyUser.getLoginMethod());
            // Switches the hint to the text_up icon while the list is shown.
            textView.setText(buildHintText(historyUser, false));
        }

        private void onPopupDismiss(TextView view) {
            // Records the dismissal time that refreshHistory uses to ignore taps for the next 500
            // ms, then restores the text_down hint.
            lastClickTime = System.currentTimeMillis();
            view.setText(buildHintText(historyUser, true));
        }

        /**
         * Builds the hint with a 10 dp icon after it. A login-SSO record for the user's uid takes
         * priority and replaces the history text with a string naming that app; otherwise empty
         * history yields null. Two spaces are appended and the image span covers the first, so
         * hint "Phone" becomes "Phone  " with the span on index 5 to 6. open picks text_down,
         * false picks text_up, and a missing drawable returns the padded text without an icon.
         */
        public final SpannableString buildHintText(MeltaZaIsRegisteredBean.UserData historyUser, boolean open) {
            MeltaZaLoginSsoCheckBean.DataBean data = MeltaZaLoginSsoUtil.findBeanByUid(historyUser.getUid());
            String hint = historyUser.getLoginHistory();
            if (data != null) {
                hint = activity.getString(R.string.account_sdk_login_by_app, data.getApp_name());
            } else if (TextUtils.isEmpty(hint)) {
                return null;
            }
            SpannableString spannableString = new SpannableString(hint + "  ");
            Drawable drawable;
            if (open) {
                drawable = ContextCompat.getDrawable(activity, R.drawable.account_sdk_icons_community_text_down);
            } else {
                drawable = ContextCompat.getDrawable(activity, R.drawable.account_sdk_icons_community_text_up);
            }
            if (drawable == null) {
                return spannableString;
            }
            drawable.setBounds(0, 0, DensityUtils.dp2px(10), DensityUtils.dp2px(10));
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable, false);
            spannableString.setSpan(imageSpan, hint.length(), hint.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        public static class DialogClickListener implements View.OnClickListener {
            public final BaseDialog2 dialog;
            public final DialogCallback callback;

            public DialogClickListener(BaseDialog2 dialog, DialogCallback callback) {
                this.dialog = dialog;
                this.callback = callback;
            }

            @Override
            public void onClick(View v) {
                // The callback is called directly, so any listener wired to a visible button needs
                // to be set; closing the dialog is left to it.
                callback.onAction(dialog);
            }
        }

        /**
         * Shows the login methods in a popup of the given width and height, anchored 13 dp below
         * parent. The transparent background and outside-touchable flag let a touch outside close
         * it, and that dismissal goes through onPopupDismiss to reset the hint.
         */
        public final void showLoginMethods(View parent, TextView view, int width, int height, List<LoginMethod> allList) {
            PopupWindow popupWindow = new PopupWindow(activity);
            View layout = LayoutInflater.from(activity).inflate(R.layout.account_login_method_dialog, null);
            popupWindow.setContentView(layout);

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            //设置外部可触摸
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(() -> {
                onPopupDismiss(view);
            });
            AccountMaxHeightRecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
            LoginMethodAdapter adapter = new LoginMethodAdapter(allList);
            recyclerView.setAdapter(adapter);

            //显示PopupWindow
            popupWindow.showAsDropDown(parent, 0, DensityUtils.dp2px(13));
        }
    }
}
