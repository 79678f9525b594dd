/*
 * Hosts the entrance dialog over a transparent screen. It builds an AuthEntranceDialog from the
 * serialized "key_data" extra and finishes itself when that dialog is dismissed.
 */
package com.renvozo.finance.features.auth.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.finance.features.auth.model.HalfCoverLayerModel;

import app.image.util.StatusBarUtils;
import auth.dialog.AuthEntranceDialog;

public class TransparentActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarTransparent(this, false);

        // 启动弹窗逻辑
        AuthEntranceDialog dialog = AuthEntranceDialog.newInstance(this, (HalfCoverLayerModel) getIntent().getSerializableExtra("key_data"));
        // Only a non-null dialog gets the dismiss listener that closes this activity.
        if (dialog != null) {
            dialog.setDismissListener(this::closeActivity);
        }
    }

    private void closeActivity() {
        this.finish();
    }
}
