/*
 * Base for the camera screens: on creation it sets the window brightness to 0.75 and keeps the
 * screen on while the activity is shown. It also owns one lazily built alert dialog, which
 * subclasses show through showLoadingDialog2 and which onDestroy dismisses if it is still visible.
 */
package com.renvozo.library.account.camera.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.util.MeltaZaLog;

import account.dialog2.AccountAlertDialog;

/**
 * 相机的arcticity基类
 */

public class MeltaZaBaseCameraActivity extends BaseMeltaZaActivity {
    public AccountAlertDialog loadingDialog2;

    public void dismissLoadingDialog2() {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }

    public void showLoadingDialog2() {
        // The dialog is built only on first use and reused afterwards, so repeated calls do not
        // stack dialogs.
        if (loadingDialog2 == null) {
            AccountAlertDialog.Builder builder = new AccountAlertDialog.Builder(this);
            loadingDialog2 = builder.create();
        }
        loadingDialog2.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while setting brightness is only logged, so the keep-screen-on flag below is
        // still applied.
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = 0.75f;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog2();
    }

}
