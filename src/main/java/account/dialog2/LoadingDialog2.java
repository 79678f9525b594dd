/*
 * Provides a loading dialog whose show and dismiss can be called repeatedly without throwing.
 * show() and dismiss() act only when the current showing state calls for it, and they log any
 * Throwable instead of propagating it. The Builder creates the dialog with the loading layout in a
 * fixed-size, centered window.
 */
package account.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.MeltaZaLog;

import app.base.util.view.display.DensityUtils;

public class LoadingDialog2 extends Dialog {
    public LoadingDialog2(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        try {
            // Skipping when not showing makes a second dismiss a no-op.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Throwable e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
            }
        } catch (Throwable e) {
            MeltaZaLog.error(e.toString(), e);
        }

    }

    public static class Builder {
        public boolean cancelable = true;
        /**
         * Defaults to false, unlike cancelable, so a tap outside does not close the dialog unless
         * requested.
         */
        public boolean canceledOnTouchOutside;
        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public LoadingDialog2 create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LoadingDialog2 dialog = new LoadingDialog2(context, R.style.meltaza_dialog);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            View layout = inflater.inflate(R.layout.meltaza_loading_layout, null);
            dialog.setContentView(layout);
            WindowManager.LayoutParams lp = dialog.getWindow()
                    .getAttributes();//获取对话框当前的参数值
            // A dim amount of 0 combined with FLAG_DIM_BEHIND below requests a dim layer that
            // draws nothing, leaving content behind fully visible.
            lp.dimAmount = 0F;
            // The window is a fixed 153 by 101 dp whatever the layout's content.
            lp.width = DensityUtils.dp2px(153);
            lp.height = DensityUtils.dp2px(101);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            return dialog;
        }
    }
}
