/*
 * Dialog base that fixes the content width and swallows failures on dismiss. setShowingState
 * writes the framework Dialog's private mShowing field by reflection, and dismiss() calls it again
 * afterwards when suppressShowing was set.
 */
package account.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.account.util.MeltaZaLog;

import app.base.util.view.display.DensityUtils;

import java.lang.reflect.Field;

/**
 * dialog base with a fixed content width
 */

public class BaseDialog2 extends Dialog {
    public boolean suppressShowing;

    public BaseDialog2(Context context, int theme) {
        super(context, theme);
    }


    public void setShowingState(boolean state) {
        suppressShowing = state;
        try {
            // Dialog is loaded through this class's loader to reach its private field; the stored
            // value is the inverse of state, so passing true marks the dialog as not showing.
            Field mShowingField = getClass().getClassLoader().loadClass(Dialog.class.getName()).getDeclaredField("mShowing");
            mShowingField.setAccessible(true);
            mShowingField.set(this, !state);

        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            //忽略关闭时的异常
        }

        if (suppressShowing) {
            setShowingState(false);
        }
    }

    @Override
    public void setContentView(View view) {
        // Every view set through this overload gets a 288 dp width and wraps its height.
        super.setContentView(view, new ViewGroup.LayoutParams(DensityUtils.dp2px(288), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public interface DialogCallback {
        void onAction(BaseDialog2 dialog);
    }
}
