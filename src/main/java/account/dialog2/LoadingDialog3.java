/*
 * Shows a small, undimmed loading dialog whose content view and animated loading view are prepared
 * by Builder.create and installed only when show runs. show starts the animation, shows the
 * window, swaps in the stored content view and sizes the window to 60 by 60 dp, either centered or
 * anchored near the bottom depending on AccountAppealHelper.appealType. dismiss stops the
 * animation and hides the window. Both methods check isShowing and log any Throwable instead of
 * throwing, so repeated or late calls do nothing visible.
 */
package account.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.widget.MeltaZaLoadingView;

import app.login.helper.AccountAppealHelper;
import app.base.util.view.display.DensityUtils;

public class LoadingDialog3 extends AlertDialog {

    /**
     * Null when no loading view was set or the inflated layout has no view with that id; show and
     * dismiss then skip the animation calls.
     */
    @Nullable
    public MeltaZaLoadingView loadingView;
    public boolean interceptTouch;
    /**
     * Filled by Builder.create and installed in show, so it must be assigned before show is
     * called.
     */
    public View contentView;

    public LoadingDialog3(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setLoadingView(MeltaZaLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void dismiss() {
        // The animation is stopped even when the dialog is not showing, so dismissing a hidden
        // dialog still halts it.
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        try {
            if (isShowing()) {
                super.dismiss();
            }
        }catch (Throwable e){
            MeltaZaLog.error(e.toString(),e);
        }
    }

    @Override
    public void show() {
        try {
            if (!isShowing()) {
                if (loadingView != null) {
                    loadingView.startAnimation();
                }
                super.show();
                Window window = getWindow();
                // Set after super.show because AlertDialog installs its own layout while it is
                // first shown, and a view set earlier would be replaced.
                setContentView(contentView);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = 0.0f;
                // Width and height both come from DensityUtils.dp2px(60.0f), so the window is
                // square.
                layoutParams.width = DensityUtils.dp2px(60.0f);
                layoutParams.height = DensityUtils.dp2px(60.0f);
                // Centered by default, otherwise anchored near the bottom of the screen
                if(AccountAppealHelper.appealType == 0){
                    getWindow().setAttributes(layoutParams);
                    getWindow().setGravity(Gravity.CENTER);
                }else {
                    // With BOTTOM gravity, y moves the window 400 pixels up from the bottom edge.
                    layoutParams.y = 400;
                    getWindow().setAttributes(layoutParams);
                    getWindow().setGravity(Gravity.BOTTOM);
                }
            }
        }catch (Throwable e){
            MeltaZaLog.error(e.toString(),e);
        }
    }

    public static class Builder {

        public Context context;
        public boolean cancelable =true;
        public boolean canceledOnTouchOutside;
        public boolean interceptTouch =false;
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


        public  LoadingDialog3 create() {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The theme is applied at construction; the inflated view is only stored here and
            // placed in the window later by show.
            final LoadingDialog3 dialog = new LoadingDialog3(context, R.style.meltaza_dialog_disable_dim);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            View switchUserView = inflater.inflate(R.layout.meltaza_login_loading_layout, null);
            dialog.setLoadingView(switchUserView.findViewById(R.id.meltaza_loading));
            dialog.contentView = switchUserView;
            dialog.interceptTouch = interceptTouch;
            return dialog;
        }
    }
}
