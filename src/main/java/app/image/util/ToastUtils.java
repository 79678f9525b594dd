/*
 * Shows text through one shared Toast that is created on the main thread with the application
 * context. initToast must run first: it creates the main-looper handler once and posts the
 * creation of the Toast. Until that post has run, both show methods return without showing
 * anything.
 */
package app.image.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static Toast toast;
    public static Handler toastHandler;

    public static Toast getToast() {
        return toast;
    }

    public static Toast setToast(Toast toast) {
        ToastUtils.toast = toast;
        return toast;
    }

    /**
     * 此方法可以在不调用Looper.loop()的Thread中调用
     * 在调用showToastText()之前需要先调用initToast()
     *
     * @param context Activity.this
     */
    public static void initToast(final Context context) {
        if (toastHandler == null) {
            // The application context keeps the long-lived static Toast from holding an Activity.
            final Context appContext = context.getApplicationContext();
            toastHandler = new Handler(Looper.getMainLooper()) {

                // Messages sent to this handler carry the duration in what and the text in obj, so
                // obj must be non-null.
                @Override
                public void handleMessage(Message msg) {
                    if (ToastUtils.getToast() == null) {
                        ToastUtils.setToast(Toast.makeText(appContext, "", Toast.LENGTH_LONG));
                    }
                    ToastUtils.getToast().setDuration(msg.what);
                    ToastUtils.getToast().setText(msg.obj.toString());
                    ToastUtils.getToast().show();
                }
            };
            toastHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ToastUtils.getToast() == null) {
                        ToastUtils.setToast(Toast.makeText(appContext, "", Toast.LENGTH_LONG));
                    }
                }
            });
        }
    }

    /**
     * 显示Toast(通用Toast)
     */
    public static void showToastResId(int resId) {
        if (toast == null) {
            return;
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(resId);
        toast.show();
    }

    public static void showToastText(CharSequence charSequence) {
        // Empty or null text is ignored, as is a call made before the Toast exists.
        if (!TextUtils.isEmpty(charSequence) && toast != null) {
            toast.setText(charSequence);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
