/*
 * Captures a photo for a card action chosen at creation and crops it to the on-screen card frame
 * before opening a confirmation screen. newInstance stores the action in the arguments, and
 * onCreate reads it and picks cameraFacing before the base class builds the camera. onViewCreated
 * wires the shutter, torch and back controls and adapts the title and torch row to the action.
 * Each taken picture starts a CropBitmapTask, which measures the card view on the main thread and
 * then decodes, mirrors, rotates and crops in the background. It stores the result in
 * CameraImageHolder, then launches AccountCameraConfirmActivity or finishes the activity.
 */
package com.renvozo.library.account.camera.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.widget.MeltaZaCardView;
import com.renvozo.library.account.util.MeltaZaLog;

import sdk.core.lib.account.camera.image.CameraImageHolder;
import app.camera.util2.BitmapUtils;
import app.core.util.graphics.image.ImageUtils;

/**
 * 裁剪拍照Fragment
 */
public class MeltaZaCameraFragment extends MeltaZaBaseCameraFragment implements View.OnClickListener {

    /**
     * Read from the ACCOUNT_CARD_ACTION argument, defaulting to 1 when the key is absent and
     * staying 0 when there are no arguments; it also picks the crop rotation and is passed to the
     * confirmation screen.
     */
    public int cardAction;
    public MeltaZaCardView cardView;
    public View torchButton;
    public View coverView;
    /**
     * showCardView and hideCoverView may run before the views exist. cardVisibility false records
     * a pending request to show the card, coverVisibility false a pending request to hide the
     * cover, and onViewCreated applies both.
     */
    public boolean cardVisibility = true;
    private boolean coverVisibility = true;

    /**
     * Kept so that onDestroy can cancel a crop that is still running.
     */
    public MeltaZaCameraFragment.CropBitmapTask cropTask;

    public static MeltaZaCameraFragment newInstance(int cardAction) {
        MeltaZaCameraFragment fragment = new MeltaZaCameraFragment();
        Bundle args = new Bundle();
        args.putInt("ACCOUNT_CARD_ACTION", cardAction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each capture starts a new task on the shared thread pool and replaces the reference to any
     * earlier task.
     */
    @Override
    public void onPictureTaken(@NonNull MTCamera.CameraInfo cameraInfo, @NonNull MTCamera.PictureInfo frameData) {
        cropTask = new CropBitmapTask(frameData, cameraInfo);
        cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public void takePictureFromButton() {
        takePicture(true);
    }

    /**
     * 开关闪光灯
     */
    public final void updateTorchButton() {
        // The selected state follows toggleFlash's result, so the button is deselected both when
        // the torch turns off and when toggling is refused.
        if (toggleFlash()) {
            torchButton.setSelected(true);
        } else {
            torchButton.setSelected(false);
        }
    }

    public void showCardView() {
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardVisibility = false;
        }
    }

    public void hideCoverView() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        } else {
            coverVisibility = false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.account_camera_take_iv) {
            takePictureFromButton();
        } else if (view.getId() == R.id.account_camera_back_iv) {
            finishActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            cardAction = bundle.getInt("ACCOUNT_CARD_ACTION", 1);
        }
        // Must run before super.onCreate, which builds the camera from cameraFacing; action 5 uses
        // facing 0 instead of the default 1.
        if (cardAction == 5) {
            cameraFacing = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels with interruption; clearing the field lets a later destroy skip it.
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView takePictureButton = view.findViewById(R.id.account_camera_take_iv);
        takePictureButton.setOnClickListener(this);

        torchButton = view.findViewById(R.id.account_camera_torch_btn);
        torchButton.setSelected(false);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTorchButton();
            }
        });
        // The torch label is clickable too and toggles the torch the same way as the button.
        view.findViewById(R.id.account_camera_torch_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTorchButton();
            }
        });

        ImageView dismiss = view.findViewById(R.id.account_camera_back_iv);
        dismiss.setOnClickListener(this);

        TextView title = view.findViewById(R.id.account_camera_title);
        // Actions 3 and 5 replace the title, and actions 4 and 5 hide the torch row.
        if (cardAction == 3) {
            title.setText(R.string.meltaza_camera_passport);
        }
        cardView = view.findViewById(R.id.account_camera_card_v);
        cardView.setAction(cardAction);
        if (!cardVisibility) {
            cardView.setVisibility(View.VISIBLE);
        }
        coverView = view.findViewById(R.id.account_camera_cover_v);
        if (!coverVisibility) {
            coverView.setVisibility(View.GONE);
        }
        RelativeLayout light = view.findViewById(R.id.account_camera_torch_rl);
        if (cardAction == 5) {
            light.setVisibility(View.GONE);
            title.setText(R.string.meltaza_camera_face);
        }

        if (cardAction == 4) {
            light.setVisibility(View.GONE);
        }
    }

    /**
     * cardView bounds are read in onPreExecute on the main thread, so the crop matches the card's
     * on-screen layout at capture time; decoding and cropping run in the background.
     */
    public class CropBitmapTask extends AsyncTask<Void, Void, Boolean> {

        public RectF cropRect;
        public MTCamera.PictureInfo frameData;

        public CropBitmapTask(MTCamera.PictureInfo frameData, MTCamera.CameraInfo cameraInfo) {
            this.frameData = frameData;
        }

        @Override
        public void onPreExecute() {
            cropRect = new RectF();
            cropRect.set(cardView.getLeft(), cardView.getTop(), cardView.getRight(), cardView.getBottom());
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Bitmap result = null;
            try {
                // Decoded with target bounds of 720 by 1280 before any mirroring or rotation.
                Bitmap source = ImageUtils.decodeSampledBitmap(frameData.data, 720, 1280);
                //预览方向和照片方向的差值
                int cameraOrientation = cardAction == 5 ? 270 : 90;
                float degree;
                // The rotation is the action's target angle minus the camera's orientation. For
                // example, action 5 with an orientation of 270 gives 0, and any other action with
                // an orientation of 270 gives 90 - 270 = -180.
                float degreeDisplay = cameraOrientation - getCameraInfo().getOrientation();
                degree = degreeDisplay;

                //镜像处理
                source = BitmapUtils.processBitmap(source, frameData.rotation, frameData.needMirror, frameData.cropRect, true);
                //旋转bitmap
                result = BitmapUtils.rotate(source, degree, true);
                int width = result.getWidth();
                int height = result.getHeight();

                //截取bitmap
                if (cropRect.width() != 0 && cropRect.height() != 0) {
                    //宽度缩放倍数
                    float widthScale = width * 1f / cropRect.width();
                    // top is the card view's crop margin as a fraction of the rotated bitmap
                    // height, halved; a margin of 100 on a bitmap 1280 high gives 100 / 1280 / 2 ≈
                    // 0.039.
                    float top = cardView.getCropMarginBottom() / (float) height / 2;
                    float bottom = cropRect.height() * widthScale;
                    // The rect becomes fractions of the bitmap: full width, from top down to the
                    // scaled card height. A 720-wide bitmap and a 360-wide card give widthScale 2,
                    // so a card 300 high ends at 600 / 1280 ≈ 0.469; a card view with zero width
                    // or height falls back to the whole bitmap.
                    cropRect.set(0, top, 1f, bottom / height);
                } else {
                    cropRect.set(0, 0, 1f, 1f);
                }
                result = BitmapUtils.crop(result, cropRect, true);
                // The cropped bitmap is handed to the next screen through the CameraImageHolder
                // singleton.
                CameraImageHolder.instance().setBitmap(result);
            } catch (Exception e) {
                MeltaZaLog.logError(e.toString(), e);
            } catch (OutOfMemoryError e) {
                MeltaZaLog.logError(e.toString(), e);
            }
            // Success depends only on ImageUtils.isAvailable for whatever result holds at this
            // point.
            return ImageUtils.isAvailable(result);
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Runs on the main thread; a failed crop finishes the activity instead of showing the
            // confirmation screen.
            if (success) {
                startConfirmActivity();
            } else {
                finishActivity();
            }
        }
    }

    public final void startConfirmActivity() {
        // The fragment may be detached by the time the task finishes, and then nothing is
        // launched.
        if (getActivity() == null) {
            return;
        }
        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;
        // Without a card view all four values stay 0. Otherwise, in order, they carry the card
        // view's scaled bitmap width, scaled bitmap height, crop padding and crop margin as left,
        // top, right and bottom.
        if (cardView != null) {
            left = cardView.getScaledBmpWidth();
            top = cardView.getScaleBmpHeight();
            right = cardView.getCropPadding();
            bottom = cardView.getCropMarginBottom();
        }
        AccountCameraConfirmActivity.launch(getActivity(), 0,
                cardAction, left, top, right, bottom, 1);
    }
}
