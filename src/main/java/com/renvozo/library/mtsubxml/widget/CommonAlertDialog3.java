/*
 * Builds and shows a themed alert dialog. Builder holds texts, listeners and flags in public
 * fields. create(colorId) makes a CommonAlertDialog3 subclass whose show adjusts the window, then
 * bindDialog inflates one of three layouts, fills its views and wires the clicks. The dialog logs
 * and swallows any exception from show or dismiss, and it passes back presses to an optional
 * BackListener. Set Builder fields before create, except fullScreen, stableLayout and context: the
 * created dialog reads those from the builder each time show runs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog;

import log.core.Logger2;
import app.talnenix.ui.util.ResourceHelper;

public class CommonAlertDialog3 extends SecureDialog {

    /**
     * Run by onBackPressed after the default back handling; null means no extra action. bindDialog
     * sets it from the builder through attachBackListener.
     */
    public BackListener backListener;

    public CommonAlertDialog3(Context context, int themeId) {
        super(context, themeId);
    }

    /**
     * Static route into the private setter so Builder can store its listener on the dialog; it
     * replaces any listener stored before.
     */
    public static void attachBackListener(CommonAlertDialog3 dialog, BackListener backListener) {
        dialog.setOnBackListener(backListener);
    }

    private void setOnBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    /**
     * Any exception thrown by the base dismiss is logged under the tag CommonAlertDialog and not
     * rethrown, so callers never see a dismiss failure.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    /**
     * The default handling runs first and cancels the dialog when it is cancelable. The listener
     * then runs whether or not the dialog was cancelable.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (null != backListener) {
            backListener.onBack();
        }
    }

    /**
     * Same handling as dismiss: a failure in the base show is logged, not thrown.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            Logger2.errorWithThrowable("CommonAlertDialog", e, e.toString());
        }
    }

    /**
     * Plain holder of dialog settings; setters return this for chaining. Fields are public, so
     * settings with no setter, such as negativeText, richMessage or width, are assigned directly.
     */
    public static class Builder {

        public Context context;
        /**
         * Chooses between the alert3 and alert4 layouts; ignored when customView is set, because
         * that case uses the close-button layout.
         */
        public boolean useAlert3Layout = true;
        public String positiveText;
        /**
         * Message size in sp; 0 or any negative value keeps the layout's size.
         */
        public int textSize = 0;
        /**
         * Applied to the custom view's container only when both width and height are positive. The
         * MATCH_PARENT defaults (-1) leave the container as the layout declares it.
         */
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.MATCH_PARENT;
        public View customView;
        public String negativeText;
        public String message;
        public SpannableString richMessage;
        /**
         * When true, bindMessage shows richMessage with clickable links and ignores message.
         */
        public boolean useRichMessage;
        public String title;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public boolean cancelable = true;
        /**
         * When this and cancelable are both false, bindDialog makes the dialog consume all key
         * events.
         */
        public boolean canceledOnTouchOutside = false;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * 0 means keep the layout's color, so fully transparent 0x00000000 cannot be chosen as a
         * color.
         */
        @ColorInt
        public int textColor = 0;
        public boolean bold = false;
        /**
         * Only affects the positive button; the negative button dismisses in every case.
         */
        public boolean dismissOnButtonClick = true;
        public BackListener backListener;
        public boolean fullScreen;
        public boolean stableLayout = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * colorId is a theme applied only to the inflated content views; the dialog window always
         * uses talnenix_ModularVip__Dialog.
         */
        public CommonAlertDialog3 create(int colorId) {
            // Anonymous subclass, so show reads fullScreen, stableLayout and context from this
            // builder when it runs, not at create time.
            CommonAlertDialog3 dialog =
                    new CommonAlertDialog3(context, R.style.talnenix_ModularVip__Dialog) {
                        @Override
                        public void show() {
                            Window window = getWindow();
                            // With no window, no flags or background can be set, so the dialog is
                            // shown as is.
                            if (window == null) {
                                super.show();
                                return;
                            }

                            // Added before show and cleared after it, so the window is first
                            // displayed without taking focus.
                            if (fullScreen) {
                                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }

                            if (stableLayout) {
                                Context context = getContext();
                                Activity activity;
                                // When the dialog's context is not an Activity, its direct base
                                // context is cast instead, and that base context must then be an
                                // Activity.
                                if (context instanceof Activity) {
                                    activity = (Activity) context;
                                } else {
                                    activity = (Activity) ((ContextWrapper) context)
                                            .getBaseContext();
                                }
                                // Example: if the activity's decor has SYSTEM_UI_FLAG_FULLSCREEN,
                                // the dialog's decor gets FULLSCREEN plus LAYOUT_STABLE.
                                int systemUiVisibility = activity
                                        .getWindow()
                                        .getDecorView()
                                        .getSystemUiVisibility();
                                window.getDecorView()
                                        .setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                            }

                            // The mask color is resolved from a theme attribute through the
                            // builder's context, not through the colorId theme.
                            window.setBackgroundDrawable(new ColorDrawable(ResourceHelper.INSTANCE.getColor(getContext3(Builder.this), R.attr.talnenix_color_backgroundMaskOverlay)));
                            super.show();
                            // Runs after super.show, so the activity's current flags replace
                            // everything on the dialog's decor, including any LAYOUT_STABLE added
                            // above that the activity lacks.
                            if (fullScreen) {
                                Context context = getContext();
                                Activity activity;
                                if (context instanceof Activity) {
                                    activity = (Activity) context;
                                } else {
                                    activity = (Activity) ((ContextWrapper) context)
                                            .getBaseContext();
                                }
                                int systemUiVisibility = activity
                                        .getWindow()
                                        .getDecorView()
                                        .getSystemUiVisibility();
                                window.getDecorView()
                                        .setSystemUiVisibility(systemUiVisibility);
                                // Makes the window focusable again once its flags match the
                                // activity's.
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                        }
                    };
            // Content is bound after the dialog object exists because the click handlers and
            // listeners need this instance.
            bindDialog(dialog, colorId);
            return dialog;
        }

        /**
         * The listener gets BUTTON_POSITIVE as its which value. Dismissal follows only if
         * dismissOnButtonClick is true, and a listener that throws stops it.
         */
        private void onPositiveClick(Dialog dialog, View view) {
            if (null != positiveListener) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            if (dismissOnButtonClick) {
                dialog.dismiss();
            }
        }

        /**
         * Unlike the positive path, dismissal here ignores dismissOnButtonClick.
         */
        private void onNegativeClick(Dialog dialog, View view) {
            if (null != negativeListener) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setPositiveButton(int textId,
                                         DialogInterface.OnClickListener listener) {
            // With a null context the previous text stays, but the listener is still replaced.
            if (context != null) {
                positiveText = (String) context.getText(textId);
            }
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            if (context != null) {
                title = (String) context.getText(titleId);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Null views are skipped, so layouts without a title view still bind. A null or empty
         * title hides the view instead of showing blank text.
         */
        public final void bindTitle(TextView titleView) {
            if (titleView == null) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
        }

        /**
         * Size, bold and color are applied before the text, and each one only when changed from
         * its default.
         */
        public final void bindMessage(TextView dialogMessage) {
            if (dialogMessage == null) {
                return;
            }

            if (textSize > 0) {
                dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (bold) {
                // A null typeface keeps the default family, in bold style.
                dialogMessage.setTypeface(null, Typeface.BOLD);
            }
            if (textColor != 0) {
                dialogMessage.setTextColor(textColor);
            }
            // Link movement makes clickable spans in richMessage respond to taps, and the
            // transparent highlight removes the pressed-link background. The view is forced
            // visible even if the layout hid it.
            if (useRichMessage) {
                dialogMessage.setVisibility(View.VISIBLE);
                dialogMessage.setText(richMessage);
                dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
                dialogMessage.setHighlightColor(Color.TRANSPARENT);
                return;
            } else {
                // An empty plain message hides the view; unlike the rich branch, a non-empty one
                // does not force it visible.
                if (TextUtils.isEmpty(message)) {
                    dialogMessage.setVisibility(View.GONE);
                } else {
                    dialogMessage.setText(message);
                }
            }
        }

        /**
         * Used for both buttons: a null or empty label hides the button, but bindDialog still
         * gives it a click listener.
         */
        public final void bindText(String text, TextView textView) {
            if (textView == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }
        }

        /**
         * The lambda captures the dialog, so the click and the listener receive the same instance.
         */
        public final void bindNegativeButton(TextView negativeButton, Dialog dialog) {
            if (negativeButton != null) {
                negativeButton.setOnClickListener((View v) -> onNegativeClick(dialog, v));
            }
        }

        public final void bindPositiveButton(TextView positiveButton, Dialog dialog) {
            if (positiveButton != null) {
                positiveButton.setOnClickListener((View v) -> onPositiveClick(dialog, v));
            }
        }

        /**
         * Gets the inflater from the builder's context, so context must be non-null here even
         * though the setters tolerate null.
         */
        public final void bindDialog(CommonAlertDialog3 dialog, int colorId) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cloned inflater carries colorId as its theme, so theme attributes in the
            // inflated layout resolve against it while the window keeps its own style.
            LayoutInflater contextInflater =
                    inflater.cloneInContext(new ContextThemeWrapper(context, colorId));
            View view;
            // A custom view always selects the layout with a close button, whatever
            // useAlert3Layout says.
            if (customView == null) {
                if (useAlert3Layout) {
                    view = contextInflater.inflate(R.layout.talnenix_vip__common_dialog_alert3, null);
                } else {
                    view = contextInflater.inflate(R.layout.talnenix_vip__common_dialog_alert4, null);
                }
            } else {
                view = contextInflater.inflate(R.layout.talnenix_vip__uxkit_dialog__common_dialog__single_button_with_close_btn_layout, null);
            }

            TextView positiveButton = view.findViewById(R.id.btn_positive);
            TextView negativeButton = view.findViewById(R.id.btn_negative);
            TextView titleView = view.findViewById(R.id.tv_dialog_title);

            // Looked up without a null check, so each of the three layouts must contain btn_close.
            // Its click dismisses without calling either button listener.
            FontIconView fontIconView = view.findViewById(R.id.btn_close);
            fontIconView.setOnClickListener((View v) -> dialog.dismiss());

            TextView dialogMessage = view.findViewById(R.id.tv_dialog_message);

            bindText(negativeText, negativeButton);
            bindText(positiveText, positiveButton);
            bindTitle(titleView);
            bindMessage(dialogMessage);
            bindNegativeButton(negativeButton, dialog);
            bindPositiveButton(positiveButton, dialog);

            // Example: the defaults (cancelable true, canceledOnTouchOutside false) let back
            // cancel the dialog while touches outside do nothing.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            attachBackListener(dialog, backListener);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);

            // Returning true consumes every key event sent to the dialog, so with both flags false
            // no key reaches the dialog's own key handling.
            if (!cancelable && !canceledOnTouchOutside) {
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    return true;
                });
            }

            // Custom content goes in before setContentView, while the view is still detached, so
            // changed layout params need no extra layout request.
            addCustomView(view);
            dialog.setContentView(view);
        }

        /**
         * Does nothing when customView is null or the layout has no ll_dialog_content. Otherwise
         * the custom view fills the container at MATCH_PARENT.
         */
        public final void addCustomView(View contentView) {
            if (customView != null) {
                ViewGroup contentLayout = contentView.findViewById(R.id.ll_dialog_content);
                if (contentLayout != null) {
                    contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Example: width 600 and height 400 resize the container to 600 by 400 px;
                    // leaving either at -1 keeps the container's own size.
                    if (width > 0 && height > 0) {
                        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = width;
                            layoutParams.height = height;
                        }
                    }
                }
            }
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Static accessor that the dialog's show uses to reach the builder's context for the mask
         * color.
         */
        public static Context getContext3(Builder builder) {
            return builder.context;
        }

        public Builder setUseAlert3Layout(boolean useAlert3Layout) {
            this.useAlert3Layout = useAlert3Layout;
            return this;
        }

        /**
         * Static accessors returning the current values of the flags that show reads.
         */
        public static boolean isFullScreen(Builder builder) {
            return builder.fullScreen;
        }

        public static boolean isStableLayout(Builder builder) {
            return builder.stableLayout;
        }

    }

    /**
     * Called from onBackPressed after the default back handling, with no arguments.
     */
    public interface BackListener {

        void onBack();
    }

}
