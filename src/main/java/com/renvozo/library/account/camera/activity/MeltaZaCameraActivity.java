/*
 * Hosts the camera fragment that takes the card photo and relays its callbacks. The cover is
 * hidden once the camera starts, the card overlay is shown when the camera is ready, and a failed
 * security check shows the base class's alert dialog. The hardware camera, volume, enter, D-pad
 * center and headset keys act as a shutter. When a screen started with request code 1 returns
 * RESULT_OK, this screen passes RESULT_OK on and closes.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.camera.fragment.MeltaZaBaseCameraFragment;
import com.renvozo.library.account.camera.fragment.MeltaZaCameraFragment;
import com.renvozo.library.account.camera.library.MTCamera;

import java.util.List;

/**
 * 自定义相机拍照界面
 */
public class MeltaZaCameraActivity extends MeltaZaBaseCameraActivity implements MeltaZaBaseCameraFragment.CameraFragmentListener {

    public MeltaZaCameraFragment cameraFragment;
    public boolean hasCameraError = false;

    public static void launch(Activity activity, int cardAction, int reqCode) {
        Intent intent = new Intent(activity, MeltaZaCameraActivity.class);
        intent.putExtra("ACCOUNT_CARD_ACTION", cardAction);
        // A reqCode of 0 or less starts the screen without expecting a result.
        if (reqCode > 0) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCameraStarted() {
        if (cameraFragment != null) {
            cameraFragment.hideCoverView();
        }
    }

    /**
     * Capture start and end need no handling here.
     */
    @Override
    public void onCaptureStart() {

    }

    @Override
    public void onCaptureEnd() {

    }

    @Override
    public void onSecurityCheckFailed(List<MTCamera.SecurityProgram> failedList) {
        showLoadingDialog2();
    }

    @Override
    public void onCameraReady(@NonNull MTCamera.CameraInfo info) {
        hasCameraError = true;
        if (cameraFragment != null) {
            cameraFragment.showCardView();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up events of these keys are consumed, so they never change the
        // volume or reach other handlers. Only the up event takes a picture, and rapid repeats
        // rejected by checkRapidClick are dropped.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (checkRapidClick(500L)) {
                        return true;
                    }
                    if (cameraFragment != null) {
                        cameraFragment.takePictureFromButton();
                    }
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result is ignored, and this screen stays open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_camera_activity);
        // Defaults to 1 when the extra is missing.
        int cardAction = getIntent().getIntExtra("ACCOUNT_CARD_ACTION", 1);
        // The fragment is added only on first creation. After recreation the field is taken from
        // the restored fragment, and every use of it still checks for null.
        if (savedInstanceState == null) {
            cameraFragment = MeltaZaCameraFragment.newInstance(cardAction);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_camera_demo_common, cameraFragment).commitAllowingStateLoss();
            // Runs the commit immediately, so the fragment is attached before onCreate returns.
            getSupportFragmentManager().executePendingTransactions();
        } else {
            cameraFragment = (MeltaZaCameraFragment) getSupportFragmentManager().findFragmentById(R.id.fl_camera_demo_common);
        }
    }

}
