/*
 * Wraps a real Toast and forwards every call to it. On API levels 22 through 25 it first swaps the
 * Toast's internal mTN handler, found by reflection in a static initializer, for a SafeHandler.
 * That handler runs each message as normal but swallows WindowManager.BadTokenException. Elsewhere
 * show goes straight to the wrapped toast.
 */
package app.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

/**
 * 代理 {@link Toast}，避免 BadTokenException 导致的 crash。
 */
@SuppressLint("DiscouragedPrivateApi")
public final class CompatToast extends Toast {

    /**
     * Toast's private mTN field, resolved once when the class loads. It stays null if the lookup
     * fails, and replaceHandler's catch then absorbs the resulting error.
     */
    public static Field tnField;
    /**
     * The mHandler field declared on mTN's type, also resolved once.
     */
    public static Field handlerField;
    public final @NonNull Toast toast;

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The superclass Toast is built only to satisfy the constructor; everything shown or queried
     * comes from the wrapped toast.
     */
    public CompatToast(Context context, @NonNull Toast toast) {
        super(context);
        this.toast = toast;
    }

    public static CompatToast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        return new CompatToast(context, toast);
    }

    @Override
    public void show() {
        // SDK below LOLLIPOP_MR1 or at O and above shows directly. For example SDK 23 takes the
        // else branch and swaps the handler first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            toast.show();
        } else {
            replaceHandler(toast);
            toast.show();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread
     * calling show. Handler.dispatchMessage runs a message's callback when present, otherwise
     * handleMessage, which forwards to the original handler.
     */
    public static class SafeHandler extends Handler {

        public final Handler target;

        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                Log.d("LMN", "dispatchMessage: ********* "+e.getMessage());

            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    /**
     * Reads the toast's TN, wraps its current handler and writes the wrapper back. Any reflection
     * failure is printed and the toast keeps its original handler.
     */
    public final void replaceHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            SafeHandler safeHandler = new SafeHandler(preHandler);
            handlerField.set(tn, safeHandler);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * These overrides forward to the wrapped toast, so settings made through this object reach the
     * toast that is actually shown.
     */
    @Override
    public void cancel() {
        toast.cancel();
    }

    @Override
    public int getDuration() {
        return toast.getDuration();
    }

    @Override
    public int getGravity() {
        return toast.getGravity();
    }

    @Override
    public float getHorizontalMargin() {
        return toast.getHorizontalMargin();
    }

    @Override
    public float getVerticalMargin() {
        return toast.getVerticalMargin();
    }

    @Override
    public View getView() {
        return toast.getView();
    }

    @Override
    public int getXOffset() {
        return toast.getXOffset();
    }

    @Override
    public int getYOffset() {
        return toast.getYOffset();
    }

    @Override
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public void setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public void setText(int resId) {
        toast.setText(resId);
    }

    @Override
    public void setText(CharSequence s) {
        toast.setText(s);
    }

    @Override
    public void setView(View view) {
        toast.setView(view);
    }
}
