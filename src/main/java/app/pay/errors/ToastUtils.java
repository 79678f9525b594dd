/*
 * Shows toasts through one shared Toast, so a new message replaces the text of the one on screen.
 * initToast must run first: until it sets handler, every show call is dropped. On the main thread
 * with a ready toast the text is shown directly. From other threads, or before the toast exists,
 * the text is sent as a Message that the main-looper handler turns into a show call.
 */
package app.pay.errors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static volatile Handler handler;
    public static volatile Toast toast;

    public static Toast getToast(){
        return toast;
    }
    public static Toast setToast(Toast toast){
        ToastUtils.toast = toast;
        return ToastUtils.toast;
    }
    /**
     * 显示toast提示
     */
    public static void showToast(CharSequence msg) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示toast提示
     */
    public static void showToastWithDuration(CharSequence sequence, int duration) {
        if (!TextUtils.isEmpty(sequence) && handler != null) {
            if (Looper.myLooper() == Looper.getMainLooper() && toast != null) {
                toast.setText(sequence);
                toast.setDuration(duration);
                toast.show();
            } else {
                postToast(sequence, true);
            }
        }
    }

    /**
     * 弹出toast
     */
    public static void postToast(CharSequence cs, boolean isFixedDuration) {
        if (!TextUtils.isEmpty(cs) && handler != null) {
            Message msg = Message.obtain();
            msg.obj = cs;
            // msg.what carries the duration: true maps to LENGTH_SHORT, false to LENGTH_LONG.
            msg.what = isFixedDuration? Toast.LENGTH_SHORT:Toast.LENGTH_LONG;
            handler.sendMessage(msg);
        }
    }

    /**
     * 初始化toast
     */
    public static void initToast(final Context context) {
        if (handler == null || toast == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Creates the toast lazily in case this message runs before the toast set up
                    // by initToast exists.
                    if(getToast()==null){
                        setToast(Toast.makeText(context, "", Toast.LENGTH_LONG));
                    }
                    getToast().setDuration(msg.what);
                    getToast().setText(msg.obj.toString());
                    getToast().show();
                }
            };
            // Toast.makeText needs a Looper thread. Off the main thread, creation is therefore
            // queued at the front of the main queue, ahead of pending toast messages.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
            } else {
                handler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        setToast(Toast.makeText(context, "", Toast.LENGTH_LONG));
                    }
                });
            }
        }
    }
}
