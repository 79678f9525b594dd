/*
 * Builds and shows a modal alert dialog for redeem results, with optional title, message, two
 * buttons, a rounded family image, a Lottie animation that hides itself when it ends, and an
 * optional countdown that dismisses the dialog and fires the positive action automatically.
 * Callers fill a Builder's public fields or setters, then call create, which makes an anonymous
 * subclass whose show() adjusts window flags, system UI visibility and background before showing.
 * applyToDialog inflates one of three layouts, binds text and listeners, and sets the content
 * view. The newest countdown timer is also kept in a static field shared by all instances.
 */
package com.renvozo.library.mtsubxml.widget;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.subscription.bridge.config.AppConfig.LanguageConfig;
import log.core.Logger2;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog;
import app.talnenix.ui.util.ResourceHelper;

import java.lang.ref.WeakReference;

/**
 * The dialog itself only adds a per-instance timer, a back listener and exception-logging wrappers
 * around show and dismiss; all layout and binding work is done by the nested Builder.
 */
public class RedeemAlertDialog extends SecureDialog {

    public OnBackListener onBackListener;
    /**
     * Static, so each new countdown built by any Builder replaces the previous reference here;
     * reading it gives only the most recent timer.
     */
    public static CountDownTimer countDownTimer;
    /**
     * Set only by applyToDialog when a countdown is configured, and cancelled in dismiss so a
     * closed dialog stops ticking.
     */
    private CountDownTimer timer;

    public static CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public RedeemAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 40 dp at density 2.75 gives 110
     * + 0.5 = 110.5, cast to 110.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Holds every setting as a public field so callers may set them directly; create needs
     * contextRef to still hold a live context, since it reads it without a null check.
     */
    public static class Builder {
        /**
         * When true, show() copies the host activity's system UI flags onto the dialog window and
         * adds LAYOUT_STABLE.
         */
        public boolean fullscreen = true;
        /**
         * Measured in dip; 0 or less keeps the size the layout defines.
         */
        public int textSize = 0;
        /**
         * Applied to the custom view wrapper only when both are positive, so the default -1 leaves
         * the layout's size.
         */
        public int width = -1;
        public int height = -1;

        public String title;
        public String message;
        public SpannableString spannableMessage;
        public String positiveText;
        public String negativeText;

        public View customView;

        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;

        /**
         * When true, bindMessage shows spannableMessage with clickable links and ignores message.
         */
        public boolean useSpannable;
        /**
         * Chooses the alternate redeem layout, but only when no customView is set.
         */
        public boolean meidouStyle;

        /**
         * 0 means keep the layout's colour, so a fully transparent black cannot be chosen here.
         */
        @ColorInt
        public int textColor = 0;
        public boolean bold = false;

        /**
         * Makes show() open the window as not focusable and clear that flag again once it is
         * visible.
         */
        public boolean dimBehind;

        public WeakReference<Context> contextRef;

        /**
         * Either a drawable resource id written as decimal digits or a URL for Glide; null leaves
         * the image view as the layout defines it.
         */
        public String imageUrl = null;
        /**
         * When false, tapping the positive button runs its listener but keeps the dialog open.
         */
        public boolean dismissOnPositive = true;
        /**
         * 0 disables the countdown; any other value starts a timer of that many seconds when the
         * dialog is built.
         */
        public int countdownSeconds = 0;

        public Builder(final WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setMeidouStyle(boolean meidouStyle) {
            this.meidouStyle = meidouStyle;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setCountdownSeconds(int countdownSeconds) {
            this.countdownSeconds = countdownSeconds;
            return this;
        }

        public Builder setMessage(String msgText) {
            this.message = msgText;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Reads the label through the held context; if contextRef itself is null the text stays
         * unchanged but the listener is still stored.
         */
        public Builder setPositiveButton(int resId,
            DialogInterface.OnClickListener listener) {
            if (contextRef != null) {
                this.positiveText = (String) contextRef.get().getText(resId);
            }
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Uses the fixed dialog style as the window theme, then passes the layoutResId argument on
         * to applyToDialog, where it is used as a theme overlay for inflation.
         */
        public RedeemAlertDialog create(int layoutResId) {
            // build dialog
            RedeemAlertDialog
                dialog = new RedeemAlertDialog(contextRef.get(),
                R.style.talnenix_ModularVip__Dialog) {

                // Calls through to RedeemAlertDialog.show(), so any exception from showing is
                // logged instead of reaching the caller.
                @Override
                public void show() {
                    Window window = getWindow();
                    if (window == null) {
                        super.show();
                        return;
                    }
                    // Added before super.show() so the window is not focusable while it first
                    // appears; it is cleared again after the show.
                    if (dimBehind) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                    // The context must be an Activity or a ContextWrapper whose base context is
                    // one; anything else fails the cast.
                    if (fullscreen) {
                        Context ctx = getContext();
                        Activity activity = ctx instanceof Activity ? (Activity) ctx
                            : (Activity) ((ContextWrapper) ctx).getBaseContext();
                        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
                        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        window
                            .getDecorView()
                            .setSystemUiVisibility(flags);
                    }

                    // The mask colour comes from a theme attribute resolved on the builder's
                    // context, so the overlay follows that theme.
                    window.setBackgroundDrawable(new ColorDrawable(ResourceHelper.INSTANCE
                        .resolveColor(contextRef.get(), R.attr.talnenix_color_backgroundMaskOverlay)));
                    super.show();

                    // Copies the activity's current system UI flags again, now that the window is
                    // visible, then makes it focusable so it can take input.
                    if (dimBehind) {
                        Context ctx = getContext();
                        Activity activity = ctx instanceof Activity ? (Activity) ctx
                            : (Activity) ((ContextWrapper) ctx).getBaseContext();
                        int flags = activity.getWindow().getDecorView()
                            .getSystemUiVisibility();
                        window
                            .getDecorView()
                            .setSystemUiVisibility(flags);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
            };

            applyToDialog(dialog, layoutResId);
            return dialog;
        }

        /**
         * Order matters: views are bound before setContentView, and the family image must be
         * loaded before centering, because centering depends on its resulting visibility.
         */
        public final void applyToDialog(final RedeemAlertDialog dialog, int layoutResId) {
            // The inflater is cloned over a ContextThemeWrapper so attributes in the inflated
            // layout resolve against the given style.
            LayoutInflater inflater =
                ((LayoutInflater) contextRef.get().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(
                    new ContextThemeWrapper(contextRef.get(),
                        layoutResId));
            final View layout;
            // A custom view always selects the single-button layout with a close button, since
            // attachCustomView later looks for its content container.
            if (customView == null) {
                if (meidouStyle) {
                    layout = inflater.inflate(R.layout.talnenix_vip__redeem_ok_dialog_alert_meidou, null);
                } else {
                    layout = inflater.inflate(R.layout.talnenix_vip__redeem_ok_dialog_alert, null);

                }
            } else {
                layout = inflater.inflate(
                    R.layout.talnenix_vip__uxkit_dialog__common_dialog__single_button_with_close_btn_layout,
                    null);
            }
            // The layout must contain this view; once the animation ends it is removed from layout
            // with GONE.
            final LottieAnimationView lottieView = layout.findViewById(R.id.lottie_loading);
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    lottieView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Inject views

            final TextView positiveButton = layout.findViewById(R.id.btn_positive);
            final TextView negativeButton = layout.findViewById(R.id.btn_negative);
            TextView dialogTitle = layout.findViewById(R.id.tv_dialog_title);
            TextView dialogMessage = layout.findViewById(R.id.tv_dialog_message);

            // A null or empty negativeText hides the negative button entirely.
            setTextOrHide(negativeText, negativeButton);
            if (countdownSeconds != 0) {
                // The static field holds the newest timer; each dialog keeps and cancels its own.
                // With countdownSeconds = 5 the first tick shows about "(4s)"; once under 1000 ms
                // remain, the division gives 0, and the dialog dismisses and calls the positive
                // listener with -1 (BUTTON_POSITIVE). That listener must be set when a countdown
                // is used.
                countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        updateText(Builder.this, getPositiveText(Builder.this) + " (" + (millisUntilFinished / 1000L) + "s)", positiveButton);
                        if (millisUntilFinished / 1000L < 1) {
                            dialog.dismiss();
                            getPositiveListener(Builder.this).onClick(dialog, -1);
                        }
                    }

                    @Override
                    public void onFinish() {
                        updateText(Builder.this, getPositiveText(Builder.this), positiveButton);
                    }
                };
                countDownTimer.start();
                dialog.timer = countDownTimer;
            } else {
                setTextOrHide(positiveText, positiveButton);
            }

            // Runs before the first tick, which arrives later through the timer's handler and
            // replaces this plain label with the suffixed one.
            setTextOrHide(positiveText, positiveButton);
            bindTitle(dialogTitle);
            bindMessage(dialogMessage);
            bindNegativeButton(negativeButton, dialog);
            bindPositiveButton(positiveButton, dialog);
            // These go straight to the dialog, so changing Builder fields after create has no
            // effect on it.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnBackListener(onBackListener);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            // Consuming every key, back included, means the dialog can then only close through its
            // buttons, the countdown or code.
            if (!cancelable && !canceledOnTouchOutside) {
                dialog.setOnKeyListener(
                        (dialog1, keyCode, event) -> {
                            //return true 拦截所有 calcel event dismiss event
                            return true;
                        });
            }

            // Any of these may be absent from the chosen layout; loadFamilyImage and the check
            // below skip the image work when the image view is missing.
            final ImageView img_meitu_family = layout.findViewById(R.id.img_meitu_family);
            final Space space1 = layout.findViewById(R.id.talnenix_vip_dialog_space1);
            final Space space2 = layout.findViewById(R.id.talnenix_vip_dialog_space2);
            loadFamilyImage(img_meitu_family, space1, space2);
            // Only a visible image triggers centering; when imageUrl is null the layout's default
            // visibility decides.
            if (img_meitu_family != null && img_meitu_family.getVisibility() == View.VISIBLE) {
                centerDialog(dialog);
            }

            attachCustomView(layout);

            // add view
            dialog.setContentView(layout);
        }

        /**
         * Centers the window, then raises it by 40 dp through the y offset; at density 3 that is
         * 120 px above center.
         */
        public final void centerDialog(final Dialog dialog) {
            //设置弹窗位置
            WindowManager.LayoutParams window_param = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            int gap_px = RedeemAlertDialog.dpToPx(LanguageConfig.INSTANCE.getContext(), 40f);
            window_param.y -= gap_px;
            dialog.getWindow().setAttributes(window_param);
        }

        /**
         * Tries the string first as a resource id, then as a load target; if both fail the image
         * and both spacers are hidden and the method returns before showing them.
         */
        public final void loadFamilyImage(ImageView img_meitu_family, Space space1, Space space2) {
            if (img_meitu_family != null) {
                if (imageUrl != null) {
                    try {
                        // the value may be a drawable resource id
                        int resId = Integer.parseInt(imageUrl);
                        Glide
                            .with(contextRef.get())
                            .load(resId)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                            .into(img_meitu_family);
                    } catch (Exception e1) {
                        try {
                            Glide
                                .with(contextRef.get())
                                .load(imageUrl)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                                .into(img_meitu_family);
                        } catch (Exception e2) {
                            Logger2.debug("CommonAlertDialog", "decode brightleaf family resource error" + e2);
                            img_meitu_family.setVisibility(View.GONE);
                            space1.setVisibility(View.GONE);
                            space2.setVisibility(View.GONE);
                            return;
                        }
                    }
                    // Reached only after one of the two Glide calls returned without throwing;
                    // image and spacers are shown together.
                    try {
                        img_meitu_family.setVisibility(View.VISIBLE);
                        space1.setVisibility(View.VISIBLE);
                        space2.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logger2.debug("CommonAlertDialog", "decode brightleaf family resource error" + e);
                        img_meitu_family.setVisibility(View.GONE);
                        space1.setVisibility(View.GONE);
                        space2.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Only ever hides the view or sets text; it never makes a hidden view visible again.
         */
        public final void setTextOrHide(String text, TextView textView) {
            if (textView == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }

        public final void bindTitle(TextView textView) {
            if (textView == null) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(title);
            }
        }

        /**
         * Size, weight and colour are applied before the text, so they take effect in both the
         * spannable and plain branches.
         */
        public final void bindMessage(TextView textView) {
            if (textView == null) {
                return;
            }

            if (textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
            if (bold) {
                textView.setTypeface(null, Typeface.BOLD);
            }
            if (textColor != 0) {
                textView.setTextColor(textColor);
            }

            // The view is forced visible even if spannableMessage is null; LinkMovementMethod
            // makes its ClickableSpans respond to taps, and the transparent highlight removes the
            // tap flash.
            if (useSpannable) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(spannableMessage);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setHighlightColor(Color.TRANSPARENT);
            } else {
                if (TextUtils.isEmpty(message)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(message);
                }
            }
        }

        /**
         * Clicks run onNegativeClick, which passes -2 (BUTTON_NEGATIVE) to the listener and then
         * always dismisses.
         */
        public final void bindNegativeButton(TextView textView, final Dialog dialog) {
            if (textView == null) {
                return;
            }
            textView.setOnClickListener(view -> onNegativeClick(dialog, view));
        }

        /**
         * Clicks run onPositiveClick, which passes -1 (BUTTON_POSITIVE) and dismisses only when
         * dismissOnPositive is true.
         */
        public final void bindPositiveButton(TextView textView, final Dialog dialog) {
            if (textView == null) {
                return;
            }
            textView.setOnClickListener(view -> onPositiveClick(dialog, view));
        }

        /**
         * The listener runs before dismiss, so it still sees the dialog while it is showing.
         */
        private void onNegativeClick(Dialog dialog, View view) {
            if (negativeListener != null) {
                negativeListener.onClick(dialog, -2);
            }
            dialog.dismiss();
        }

        private void onPositiveClick(Dialog dialog, View view) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, -1);
            }
            if (dismissOnPositive) {
                dialog.dismiss();
            }
        }

        /**
         * Copied onto the dialog in applyToDialog; null values simply leave those events
         * unhandled.
         */
        public RedeemAlertDialog.OnBackListener onBackListener;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;

        /**
         * Static bridges used inside the anonymous CountDownTimer to reach this builder's text and
         * listener through Builder.this.
         */
        public static void updateText(Builder builder, String content, TextView textView) {
            builder.setTextOrHide(content, textView);
        }

        public static String getPositiveText(Builder builder) {
            return builder.positiveText;
        }

        public static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        public DialogInterface.OnClickListener positiveListener;

        public DialogInterface.OnClickListener negativeListener;

        /**
         * Adds the view to the ll_dialog_content container filling it; if that container is
         * missing, the custom view is silently not shown.
         */
        public final void attachCustomView(View content) {
            if (customView == null) {
                return;
            }

            ViewGroup customViewWrapper = content.findViewById(R.id.ll_dialog_content);
            if (customViewWrapper != null) {
                customViewWrapper
                    .addView(customView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                // Changes the wrapper's own layout params, not the custom view's, and only when
                // both dimensions are positive.
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams lp = customViewWrapper.getLayoutParams();
                    if (lp != null) {
                        lp.width = width;
                        lp.height = height;
                    }
                }
            }
        }
    }

    /**
     * Overwrites the shared static reference and returns the value just stored; it does not touch
     * any dialog's own timer.
     */
    public static CountDownTimer setCountDownTimer(CountDownTimer countDownTimer) {
        RedeemAlertDialog.countDownTimer = countDownTimer;
        return RedeemAlertDialog.countDownTimer;
    }

    private void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * Invoked from onBackPressed after the default back handling.
     */
    public interface OnBackListener {
        void onBack();
    }

    @Override
    public void dismiss() {
        // Cancels this dialog's own timer before super.dismiss(), so it stops even if that throws.
        if (timer != null) {
            timer.cancel();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    /**
     * super runs first and cancels the dialog only if it is cancelable, but the listener is called
     * either way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (onBackListener != null) {
            onBackListener.onBack();
        }
    }

    /**
     * Exceptions thrown while showing are logged and swallowed, leaving the dialog unshown and the
     * caller running.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }
}
