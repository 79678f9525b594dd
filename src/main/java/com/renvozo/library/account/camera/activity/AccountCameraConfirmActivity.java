/*
 * Shows the photo just taken in a crop view and lets the user confirm or cancel. On confirm, a
 * background task renders the cropped area to a JPEG file. The bitmap comes from the shared
 * CameraImageHolder singleton, which must be filled before this screen starts; launch passes crop
 * geometry and the card action through Intent extras that onCreate reads before initViews
 * configures the clip box. CropSaveTask captures the crop rectangle, scale and matrix at tap time,
 * draws the source into a new bitmap no wider than MAX_TOTAL_WIDTH, saves it through saveBitmap
 * and finishes with RESULT_OK on success. onDestroy and the task's onCancelled share the job of
 * recycling the source bitmap.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.photocrop.widget.MeltaZaPhotoCropView;

import sdk.core.lib.account.camera.image.CameraImageHolder;
import account.dialog2.LoadingDialog2;
import account.photocrop.PhotoCropFiles;
import app.core.util.graphics.image.ImageUtils;
import app.io.FileUtils;

import java.io.File;

/**
 * 拍照后，预览裁剪页面
 */

public class AccountCameraConfirmActivity extends MeltaZaBaseCameraActivity implements View.OnClickListener {
    /**
     * Upper bound in pixels on the saved image's width; wider crops are scaled down proportionally
     * in CropSaveTask.
     */
    private static final int MAX_TOTAL_WIDTH = 720;
    /**
     * 卡片预览区的高度默认为0
     */
    public int cardHeight = 0;
    public float cropWidth;
    public float cropHeight;
    public float cropPadding;
    public int cardAction;
    public MeltaZaPhotoCropView cropView;
    public CameraImageHolder bitmapHolder;
    /**
     * Kept so onDestroy can tell whether a save is still running before it recycles the shared
     * bitmap.
     */
    public CropSaveTask cropTask;
    public LoadingDialog2 progressDialog2;

    /**
     * These static accessors let the inner task reach the activity's dialog, bitmap holder and
     * save method.
     */
    public static LoadingDialog2 getLoadingDialog(AccountCameraConfirmActivity activity) {
        return activity.progressDialog2;
    }

    public static CameraImageHolder getCardImageHolder(AccountCameraConfirmActivity activity) {
        return activity.bitmapHolder;
    }

    public static boolean trySaveBitmap(AccountCameraConfirmActivity activity, Bitmap bitmap) {
        return activity.saveBitmap(bitmap);
    }

    public static void launch(Activity activity, int cropHeight, int cardAction, float cropWidth, float minCropHeight, float cropRatio, float padding, int reqCode) {
        Intent intent = new Intent(activity, AccountCameraConfirmActivity.class);
        intent.putExtra("ACCOUNT_CARD_HEIGHT", cropHeight);
        intent.putExtra("ACCOUNT_CROP_WIDTH", cropWidth);
        intent.putExtra("ACCOUNT_CROP_HEIGHT", minCropHeight);
        intent.putExtra("ACCOUNT_CROP_PADDING", cropRatio);
        intent.putExtra("ACCOUNT_CROP_MARGIN_BOTTOM", padding);
        intent.putExtra("ACCOUNT_CARD_ACTION", cardAction);
        // A reqCode of 0 or less starts the screen without a result, so the RESULT_OK set after
        // saving is not delivered to the caller.
        if (reqCode > 0) {
            activity.startActivityForResult(intent, reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Returns false without touching disk when the bitmap is not usable. Otherwise it deletes any
     * previous crop at the fixed camera crop path, makes sure the parent directory exists, and
     * returns whether the JPEG write succeeded, so each save replaces the last one.
     */
    public final boolean saveBitmap(Bitmap bitmap) {
        String croppedImagePath = null;
        if (ImageUtils.isAvailable(bitmap)) {
            croppedImagePath = PhotoCropFiles.getCameraCropPath();
            File file = new File(croppedImagePath);
            if (file.exists()) {
                FileUtils.deleteFile(croppedImagePath);
            }
            FileUtils.createDir(file.getParent());

            return ImageUtils.saveImageToFile(bitmap, croppedImagePath, Bitmap.CompressFormat.JPEG);
        }
        return false;
    }

    public final void initViews() {
        findViewById(R.id.account_camera_back_iv).setOnClickListener(this);
        findViewById(R.id.meltaza_camera_confirm_back).setOnClickListener(this);
        findViewById(R.id.meltaza_camera_confirm_complete).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.account_camera_title);

        cropView = (MeltaZaPhotoCropView) findViewById(R.id.account_camera_confirm_card_v);

        // Reads the shared singleton; the bitmap must already be stored there, or the crop view
        // stays empty.
        bitmapHolder = CameraImageHolder.instance();

        // Card action 3 gets the passport title and a fixed clip-box ratio. Actions 4 and 5 use
        // square corners and a ratio of cropWidth / cropHeight when both are non-zero (856 by 540
        // gives about 1.585), or else a fixed default ratio. Any other action keeps the crop
        // view's own defaults.
        if (3 == cardAction) {//护照
            title.setText(R.string.meltaza_camera_passport);
            cropView.setClipBoxRatio(1.4219409f);
        } else if (4 == cardAction) {
            cropView.setClipBoxRadius(0);
            if (0 != cropWidth && 0 != cropHeight) {
                cropView.setClipBoxRatio(cropWidth / cropHeight);
            } else {
                cropView.setClipBoxRatio(0.8368263f);
            }
            // Padding is applied only when it is non-zero, and the float is truncated to an int.
            if (0 != cropPadding) {
                cropView.setClipBoxPadding((int) cropPadding);
            }

        } else if (5 == cardAction) {
            cropView.setClipBoxRadius(0);
            if (0 != cropWidth && 0 != cropHeight) {
                cropView.setClipBoxRatio(cropWidth / cropHeight);
            } else {
                cropView.setClipBoxRatio(0.8368263f);
            }
            if (0 != cropPadding) {
                cropView.setClipBoxPadding((int) cropPadding);
            }
        }
        if (ImageUtils.isAvailable(bitmapHolder.getBitmap())) {
            cropView.setBitmap(bitmapHolder.getBitmap());
        }
        // A positive card height overrides the crop view's layout height; 0, the default, keeps
        // the layout's own value.
        if (cardHeight > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
            lp.height = cardHeight;
            cropView.setLayoutParams(lp);
        }
        // The dialog can be dismissed with back but not by touching outside it; CropSaveTask shows
        // it before the work starts and dismisses it afterwards.
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        progressDialog2 = builder.create();
    }

    @Override
    public void onClick(View v) {
        // Taps that checkRapidClick rejects are ignored, which keeps a double tap on save from
        // starting two tasks.
        if (checkRapidClick(500L)) {
            return;
        }
        final int viewId = v.getId();
        if (viewId == R.id.account_camera_back_iv) {
            finish();
        } else if (viewId == R.id.meltaza_camera_confirm_back) {       // Cancel Button
            finish();
        } else if (viewId == R.id.meltaza_camera_confirm_complete) {   // Save button
            if (cropView != null) {
                // Crop geometry is read here on the main thread and handed to the task, so the
                // background thread never queries the view.
                cropTask = new CropSaveTask(cropView.getCropRect(), cropView.getBitmapScale(), cropView.getBitmapMatrix());
                // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing on
                // AsyncTask's default serial executor.
                cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_camera_confirm_activity);
        cardHeight = getIntent().getIntExtra("ACCOUNT_CARD_HEIGHT", 0);
        cropWidth = getIntent().getFloatExtra("ACCOUNT_CROP_WIDTH", 0);
        cropHeight = getIntent().getFloatExtra("ACCOUNT_CROP_HEIGHT", 0);
        cropPadding = getIntent().getFloatExtra("ACCOUNT_CROP_PADDING", 0);
        getIntent().getFloatExtra("ACCOUNT_CROP_MARGIN_BOTTOM", 0);
        // Defaults to 1 when the extra is missing, a value that matches none of the special cases
        // in initViews.
        cardAction = getIntent().getIntExtra("ACCOUNT_CARD_ACTION", 1);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmapHolder != null) {
            // The bitmap is recycled here only when no task is running. A running task still draws
            // from it, so recycling is left to onCancelled after the cancel(true) below. The
            // holder is cleared in either case, so the next screen does not get this photo.
            if (cropTask == null || cropTask.getStatus() == AsyncTask.Status.FINISHED) {
                ImageUtils.recycle(bitmapHolder.getBitmap());
            }
            bitmapHolder.setBitmap(null);
        }
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    public class CropSaveTask extends AsyncTask<String, Integer, Boolean> {

        public RectF cropRect;
        public Matrix matrix;
        public float scale = 1.0f;
        /**
         * Captured when the task is built, so clearing the holder in onDestroy does not take the
         * bitmap away from a running task.
         */
        private final Bitmap source;

        public CropSaveTask(RectF cropRect, float s, Matrix matrix) {
            this.cropRect = cropRect;
            this.matrix = matrix;
            this.scale = s;
            this.source = getCardImageHolder(AccountCameraConfirmActivity.this).getBitmap();
        }

        @Override
        public void onCancelled(Boolean result) {
            super.onCancelled(result);
            ImageUtils.recycle(source);
        }

        @Override
        public Boolean doInBackground(String... params) {
            // Returns false when the geometry is missing or the source is unusable; onPostExecute
            // then finishes the screen without RESULT_OK.
            if (cropRect != null && matrix != null) {
                if (ImageUtils.isAvailable(source)) {
                    int width = (int) cropRect.width();
                    int height = (int) cropRect.height();

                    // For example, a 1080 by 680 crop exceeds 720, so height becomes (int)(720 /
                    // 1080 * 680 + 0.5) = 453 and width becomes 720; adding 0.5 rounds the height
                    // instead of truncating it.
                    if (width > MAX_TOTAL_WIDTH) {
                        height = (int) (MAX_TOTAL_WIDTH / cropRect.width() * cropRect.height() + 0.5f);
                        width = MAX_TOTAL_WIDTH;
                    }
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Matrix drawMatrix = new Matrix();
                    drawMatrix.reset();
                    drawMatrix.postScale(scale, scale);
                    // Mapping an empty rect at the origin through the view's bitmap matrix gives
                    // the point where the bitmap's origin lands in view coordinates. Translating
                    // by its offset from the crop's top-left corner puts that corner at (0, 0) in
                    // the new bitmap.
                    RectF bitmapRect = new RectF();
                    matrix.mapRect(bitmapRect);
                    drawMatrix.postTranslate(bitmapRect.left - cropRect.left, bitmapRect.top - cropRect.top);

                    // Applied last, so it shrinks the image after it has been positioned; in the
                    // example above s is about 0.667, and the 1080-wide crop fills the 720-wide
                    // output.
                    if (cropRect.width() > MAX_TOTAL_WIDTH) {
                        float s = MAX_TOTAL_WIDTH / cropRect.width();
                        drawMatrix.postScale(s, s);
                    }
                    canvas.drawBitmap(source, drawMatrix, null);
                    return trySaveBitmap(AccountCameraConfirmActivity.this, bitmap);
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Both branches finish the screen; only success sets RESULT_OK, so on failure the
            // caller gets RESULT_CANCELED.
            super.onPostExecute(result);
            getLoadingDialog(AccountCameraConfirmActivity.this).dismiss();
            if (result) {
                setResult(RESULT_OK);
                AccountCameraConfirmActivity.this.finish();
            } else {
                AccountCameraConfirmActivity.this.finish();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getLoadingDialog(AccountCameraConfirmActivity.this).show();
        }
    }
}
