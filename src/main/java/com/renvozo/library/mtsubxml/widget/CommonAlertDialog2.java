/*
 * Builds a general alert dialog with a title, a message, optional positive and negative buttons,
 * an optional custom view and an optional rounded image. The Builder collects these through public
 * fields and chaining setters. create() makes an anonymous dialog subclass whose show() can make
 * the window briefly unfocusable and copy the host activity's system UI flags. setupDialog then
 * picks a layout depending on whether customView is set, fills and binds the views, loads the
 * image, moves the window up when the image is visible, adds the custom view and sets the content.
 * As in the sibling class, show and dismiss log and swallow exceptions.
 */
package com.renvozo.library.mtsubxml.widget;

import android.app.Activity;
import android.app.Dialog;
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

import app.talnenix.ui.util.ResourceHelper;
import app.subscription.bridge.config.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog;
import log.core.Logger2;

public class CommonAlertDialog2 extends SecureDialog {

    public BackListener backListener;

    public CommonAlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    public static void attachBackListener(CommonAlertDialog2 dialogFragment,
            BackListener backListener) {
        dialogFragment.setOnBackListener(backListener);
    }

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel. For example, 15dp
     * at density 1.5 gives 22.5 + 0.5 = 23, and 40dp at density 2.75 gives 110 + 0.5, which
     * truncates to 110.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getApplicationContext().getResources()
                .getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // Logs under the same "CommonAlertDialog" tag as the sibling class.
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // The listener runs after the default back handling, whether or not the dialog was closed.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    public interface BackListener {

        void onBack();
    }

    public static class Builder {

        public Context context;

        /**
         * A non-null value switches setupDialog to the single-button-with-close layout and is
         * placed inside ll_dialog_content.
         */
        public View customView;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public SpannableString spannableMessage;

        public boolean useSpannable;

        public int textSize = 0;
        /**
         * Both default to MATCH_PARENT, which is -1, so addCustomView's positive-size test fails.
         * The content container is resized only when both are set to positive pixel values.
         */
        public int width = WindowManager.LayoutParams.MATCH_PARENT;
        public int height = WindowManager.LayoutParams.MATCH_PARENT;

        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public BackListener backListener;

        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = false;
        @ColorInt
        public int textColor = 0;
        public boolean bold = false;
        /**
         * null skips the image load entirely, so the image and spaces keep whatever visibility the
         * layout gives them.
         */
        public Integer imageRes = null;
        /**
         * Applies only to the positive button; a negative click always dismisses.
         */
        public boolean autoDismiss = true;
        /**
         * hideSystemUi starts true and immersive starts false, unlike the sibling class where
         * immersive defaults to true.
         */
        public boolean hideSystemUi = true;
        public boolean immersive;

        public Builder(Context context) {
            this.context = context;
        }

        public static boolean isImmersive(Builder builder) {
            return builder.immersive;
        }

        public static boolean isHideSystemUi(Builder builder) {
            return builder.hideSystemUi;
        }

        public static Context getContext2(Builder builder) {
            return builder.context;
        }

        /**
         * The listener receives BUTTON_NEGATIVE, and the dialog is then dismissed whether or not a
         * listener is set.
         */
        private void onNegativeClick(Dialog dialog, View v) {
            if (negativeListener != null) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        }

        /**
         * The listener runs first; the dialog then closes only when autoDismiss is true, so a
         * handler can keep it open and close it later.
         */
        private void onPositiveClick(Dialog dialog, View v) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            if (autoDismiss) {
                dialog.dismiss();
            }
        }

        /**
         * Does nothing without a custom view or when the inflated layout lacks ll_dialog_content.
         * ViewGroup.addView rejects a child that already has a parent, so customView must be
         * detached.
         */
        public final void addCustomView(View root) {
            if (customView == null) {
                return;
            }

            ViewGroup vgContent = root.findViewById(R.id.ll_dialog_content);
            if (vgContent == null) {
                return;
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vgContent.addView(customView, layoutParams);

            // Example: width 600 and height 400 make the container 600x400 px. Width 600 with the
            // default height of -1 leaves it unchanged. The params object is edited in place
            // before setContentView runs.
            if (width > 0 && height > 0) {
                ViewGroup.LayoutParams params = vgContent.getLayoutParams();
                if (params != null) {
                    params.width = width;
                    params.height = height;
                }
            }
        }

        /**
         * theme styles only the inflated content; the dialog window always uses
         * talnenix_ModularVip__Dialog.
         */
        public CommonAlertDialog2 create(int theme) {
            CommonAlertDialog2 dialog =
                    new CommonAlertDialog2(context, R.style.talnenix_ModularVip__Dialog) {
                        @Override
                        public void show() {
                            final Window window = getWindow();
                            if (window == null) {
                                super.show();
                                return;
                            }

                            // 显示期间暂时设为不可获取焦点，显示后恢复
                            if (isImmersive(Builder.this)) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                            // Copies the host activity's system UI flags plus LAYOUT_STABLE onto
                            // the dialog decor before the window appears. The activity is the
                            // context or, for a wrapper, its base context.
                            if (isHideSystemUi(Builder.this)) {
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

                            // Unlike the sibling class, the mask color is resolved against the
                            // Builder's context, not the dialog's.
                            window.setBackgroundDrawable(new ColorDrawable(ResourceHelper.INSTANCE.getColorFromAttr(getContext2(Builder.this),
                                    R.attr.talnenix_color_backgroundMaskOverlay)));
                            super.show();
                            // After the window is shown, the activity's flags are applied again
                            // without LAYOUT_STABLE, overriding what the hideSystemUi branch set.
                            // Only then is NOT_FOCUSABLE cleared.
                            if (isImmersive(Builder.this)) {
                                final Context context = getContext();
                                final Activity activity =
                                        (context instanceof Activity) ? (Activity) context
                                                : (Activity) ((ContextWrapper) context)
                                                        .getBaseContext();
                                window.getDecorView().setSystemUiVisibility(
                                        activity.getWindow().getDecorView()
                                                .getSystemUiVisibility());
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                        }
                    };

            setupDialog(dialog, theme);
            return dialog;
        }

        /**
         * The setters return the Builder so calls can be chained. Values take effect only when
         * create() runs.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public final void setupDialog(final CommonAlertDialog2 dialog, int theme) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The caller's theme applies to the inflated content only; the window style was fixed
            // in create().
            inflater = inflater
                    .cloneInContext(new ContextThemeWrapper(context, theme));

            View dialogView;

            // With no custom view the plain alert layout is used; otherwise the variant with a
            // close button is used.
            if (customView == null) {
                dialogView =
                        inflater.inflate(R.layout.talnenix_vip__common_dialog_alert, null);
            } else {
                dialogView = inflater.inflate(
                        R.layout
                                .talnenix_vip__uxkit_dialog__common_dialog__single_button_with_close_btn_layout,
                        null);
            }

            // Any of these may be missing from the chosen layout; every helper below returns early
            // on a null view.
            TextView tvPositive = dialogView.findViewById(R.id.btn_positive);
            TextView tvNegative = dialogView.findViewById(R.id.btn_negative);
            TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_title);
            TextView tvMessage = dialogView.findViewById(R.id.tv_dialog_message);

            // An empty or null label hides its button, so a dialog can end up with one button or
            // none.
            setupButton(negativeText, tvNegative);
            setupButton(positiveText, tvPositive);
            setupTitle(tvTitle);
            setupMessageView(tvMessage);

            bindNegative(tvNegative, dialog);
            bindPositive(tvPositive, dialog);

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            attachBackListener(dialog, backListener);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);

            if (!cancelable && !canceledOnTouchOutside) {
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    // 消费所有按键事件，不允许通过按键关闭
                    return true;
                });
            }

            // This must run before the visibility check below, because loadFamilyImage is what
            // sets the image's visibility.
            ImageView imgFamily = dialogView.findViewById(R.id.img_meitu_family);
            Space space1 = dialogView.findViewById(R.id.talnenix_vip_dialog_space1);
            Space space2 = dialogView.findViewById(R.id.talnenix_vip_dialog_space2);
            loadFamilyImage(imgFamily, space1, space2);

            // The window is moved up only when the image ends up visible.
            if (imgFamily != null && imgFamily.getVisibility() == View.VISIBLE) {
                adjustPosition(dialog);
            }

            addCustomView(dialogView);

            dialog.setContentView(dialogView);
        }

        /**
         * Centers the window and lowers y by 40dp, which moves it up from center. At density 3
         * that is 120 px.
         */
        public final void adjustPosition(Dialog dialog) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            layoutParams.y -= dpToPx(AppConfig.getApplicationContext(), 40f);
            dialog.getWindow().setAttributes(layoutParams);
        }

        public final void loadFamilyImage(ImageView imageView, Space space1, Space space2) {
            // Without an image view or a resource id, nothing changes, so the image keeps its
            // layout visibility.
            if (imageView == null || imageRes == null) {
                return;
            }

            // The request uses a corner radius of 100 px. On success the image and both spaces
            // become visible; if building the request throws, all three are hidden and the error
            // is logged at debug level.
            try {
                // 使用Glide加载
                Glide.with(context)
                        .load(imageRes)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                        .into(imageView);

                imageView.setVisibility(View.VISIBLE);
                space1.setVisibility(View.VISIBLE);
                space2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger2.debug("CommonAlertDialog", "decode meitu family resource error" + e);
                imageView.setVisibility(View.GONE);
                space1.setVisibility(View.GONE);
                space2.setVisibility(View.GONE);
            }
        }

        /**
         * The same styling rules as the sibling class apply, but outside span mode the Builder's
         * message is shown and an empty message hides the view.
         */
        public final void setupMessageView(TextView tv) {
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

            if (useSpannable) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(spannableMessage);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setHighlightColor(Color.TRANSPARENT);
            } else {
                if (TextUtils.isEmpty(message)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText(message);
                }
            }
        }

        /**
         * An empty or null title hides the title view.
         */
        public final void setupTitle(TextView tv) {
            if (tv == null) {
                return;
            }

            if (TextUtils.isEmpty(title)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(title);
            }
        }

        public final void setupButton(String text, TextView view) {
            if (view == null) {
                return;
            }

            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        public final void bindNegative(TextView view, final Dialog dialog) {
            if (view == null) {
                return;
            }

            view.setOnClickListener(v -> onNegativeClick(dialog, v));
        }

        public final void bindPositive(TextView view, final Dialog dialog) {
            if (view == null) {
                return;
            }

            view.setOnClickListener(v -> onPositiveClick(dialog, v));
        }

        /**
         * The label is resolved only when context is non-null, but the listener is stored either
         * way.
         */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            if (context != null) {
                this.negativeText = (String) context.getText(textId);
            }
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (context != null) {
                this.positiveText = (String) context.getText(textId);
            }
            this.positiveListener = listener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The size is in dp; 0 or a negative value keeps the layout's text size.
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * null turns the image off; see loadFamilyImage.
         */
        public Builder setImageRes(Integer imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        /**
         * With a null context the title is left unchanged, and setupTitle hides it if it is still
         * empty.
         */
        public Builder setTitle(int titleId) {
            if (context != null) {
                this.title = (String) context.getText(titleId);
            }
            return this;
        }

    }
}
