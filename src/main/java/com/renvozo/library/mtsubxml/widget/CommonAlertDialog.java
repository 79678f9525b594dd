/*
 * Builds a modal alert dialog around a fixed layout that has a message line, a close control and
 * two extra text lines; the text comes from string resources chosen by AppConfig.isOverseas(). The
 * Builder holds public settings. create() makes an anonymous dialog subclass whose show() styles
 * the window first. setupView then inflates and fills the content and attaches the listeners. The
 * dialog class logs and swallows exceptions thrown by show and dismiss, and calls an optional
 * BackListener after the default back handling.
 */
package com.renvozo.library.mtsubxml.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.view.ContextThemeWrapper;

import app.talnenix.ui.util.ResourceHelper;
import app.subscription.bridge.config.AppConfig;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog;
import log.core.Logger2;

public class CommonAlertDialog extends SecureDialog {

    /**
     * Assigned by setupView through attachBackListener, so it may be null; when it is null, a back
     * press does only the default handling.
     */
    public BackListener backListener;

    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * setupView calls this with the Builder's backListener even when that is null, which replaces
     * any listener set earlier.
     */
    public static void attachBackListener(CommonAlertDialog dialogFragment,
            BackListener backListener) {
        dialogFragment.setOnBackListener(backListener);
    }

    private void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void dismiss() {
        // Any exception from the base dismiss is logged under the tag "CommonAlertDialog" and
        // dropped, so it never reaches the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The listener runs after the default handling, whether or not that handling closed the
        // dialog.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public void show() {
        // The anonymous subclass built in create ends its show() with super.show(), which lands
        // here, so its failures are logged and swallowed too.
        try {
            super.show();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    public interface BackListener {

        void onBack();
    }

    /**
     * create() reads every field except immersive once, while it builds the dialog. immersive is
     * read through isImmersive on each show(), so changing it later still has an effect.
     */
    public static class Builder {

        public Context context;

        public SpannableString spannableMessage;

        public boolean useSpannable;

        /**
         * 0 or a negative value keeps the layout's text size. A positive value is read as dp, so
         * 16 means 16dp.
         */
        public int textSize = 0;

        public BackListener backListener;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;
        /**
         * 0 means the layout's color is kept, so fully transparent black (0x00000000) cannot be
         * chosen here.
         */
        @ColorInt
        public int textColor = 0;
        public boolean bold = false;
        public boolean immersive = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Static accessor that the anonymous dialog's show() uses to read the Builder's current
         * flag.
         */
        public static boolean isImmersive(Builder builder) {
            return builder.immersive;
        }

        /**
         * theme styles only the inflated content; the dialog window itself always uses
         * talnenix_ModularVip__Dialog.
         */
        public CommonAlertDialog create(int theme) {
            CommonAlertDialog dialog =
                    new CommonAlertDialog(context, R.style.talnenix_ModularVip__Dialog) {
                        @Override
                        public void show() {
                            final Window window = getWindow();
                            // If there is no window there is nothing to style, so the dialog falls
                            // back to a plain show.
                            if (window == null) {
                                super.show();
                                return;
                            }

                            // Before the window appears, copies the host activity's current system
                            // UI flags onto the dialog's decor view and adds LAYOUT_STABLE. The
                            // activity is the context itself or, for a wrapper, its base context
                            // one level down.
                            if (isImmersive(Builder.this)) {
                                final Context context = getContext();
                                final Activity activity =
                                        (context instanceof Activity) ? (Activity) context
                                                : (Activity) ((ContextWrapper) context)
                                                        .getBaseContext();
                                window.getDecorView().setSystemUiVisibility(
                                        activity.getWindow().getDecorView()
                                                .getSystemUiVisibility()
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            }

                            // The mask color is resolved from a theme attribute against the
                            // dialog's own context, and it is set before super.show() so the first
                            // frame already has it.
                            window.setBackgroundDrawable(new ColorDrawable(
                                    ResourceHelper.INSTANCE.getColorFromAttr(getContext(),
                                            R.attr.talnenix_color_backgroundMaskOverlay)));
                            super.show();
                        }
                    };

            setupView(dialog, theme);
            return dialog;
        }


        public final void setupView(final CommonAlertDialog dialog, int theme) {
            // The inflater is cloned with the caller's theme, and no parent is passed, so the
            // root's layout params come from the dialog window once setContentView runs.
            View dialogView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .cloneInContext(new ContextThemeWrapper(context, theme))
                    .inflate(R.layout.talnenix_vip__common_dialog_alert2, null);

            TextView tvMessage = dialogView.findViewById(R.id.talnenix_dialog_tv_msg);

            // The result is used without a null check, so the layout must contain this id.
            View view = dialogView.findViewById(R.id.talnenix_vip__iv_vip_sub_close);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            setupMessage(tvMessage);

            TextView tvMessageWx = dialogView.findViewById(R.id.talnenix_dialog_tv_msg_below_wx);
            TextView tvMessageZfb = dialogView.findViewById(R.id.talnenix_dialog_tv_msg_below_zfb);

            setupWxText(tvMessageWx);
            setupZfbText(tvMessageZfb);

            // dismiss() on the dialog fires dismissListener, while cancelListener fires only on a
            // cancel (back press or outside touch, if enabled).
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            attachBackListener(dialog, backListener);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);

            // Only when both the cancelable and the outside-touch flags are false.
            if (!cancelable && !canceledOnTouchOutside) {
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    // 消费所有按键事件，不允许通过按键关闭
                    return true;
                });
            }
            // The content is attached last, after the views are filled and the listeners are set.
            dialog.setContentView(dialogView);
        }

        public final void setupMessage(TextView tv) {
            if (tv == null) {
                return;
            }

            if (textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            if (bold) {
                tv.setTypeface(null, Typeface.BOLD);
            }

            if (textColor != 0) {
                tv.setTextColor(textColor);
            }

            // Span mode shows spannableMessage. LinkMovementMethod makes clickable spans respond
            // to taps, and the transparent highlight color removes the tap highlight.
            if (useSpannable) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(spannableMessage);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(Color.TRANSPARENT);
            } else {
                // Outside span mode no Builder text is used: content2 is shown, or content5 when
                // isOverseas() is true. An empty string hides the view.
                String content = ResourceHelper.INSTANCE.getString(R.string.talnenix_vip__dialog_sub_manager_content2);
                if (AppConfig.isOverseas()) {
                    content = ResourceHelper.INSTANCE.getString(R.string.talnenix_vip__dialog_sub_manager_content5);
                }
                if (TextUtils.isEmpty(content)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText(content);
                }
            }
        }

        public final void setupWxText(TextView tv) {
            if (tv == null) {
                return;
            }

            // Same choice as the message: content3, or content6 when isOverseas() is true, and the
            // view is hidden when the string is empty.
            String content = ResourceHelper.INSTANCE.getString(R.string.talnenix_vip__dialog_sub_manager_content3);
            if (AppConfig.isOverseas()) {
                content = ResourceHelper.INSTANCE.getString(R.string.talnenix_vip__dialog_sub_manager_content6);
            }
            if (TextUtils.isEmpty(content)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(content);
            }
        }

        public final void setupZfbText(TextView tv) {
            if (tv == null) {
                return;
            }

            // When isOverseas() is true the text is forced empty, so this view is always hidden in
            // that case.
            String content = ResourceHelper.INSTANCE.getString(R.string.talnenix_vip__dialog_sub_manager_content4);
            if (AppConfig.isOverseas()) {
                content = "";
            }
            if (TextUtils.isEmpty(content)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(content);
            }
        }

    }
}
