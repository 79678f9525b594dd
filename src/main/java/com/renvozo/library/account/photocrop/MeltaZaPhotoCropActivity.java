/*
 * Loads an image from a file path or content URI, lets the user position it in a crop view and
 * writes the cropped area as a JPEG. onCreate reads the extras, sets up the views and paths, then
 * starts CompressTask on the thread pool; the task decodes a downsampled, orientation-corrected
 * bitmap into originBitmap and hands it to the crop view, or shows an error dialog that closes the
 * screen when dismissed. The confirm button starts CropTask with the view's crop rectangle, scale
 * and matrix; it draws originBitmap into a new bitmap at most 720 pixels wide, saves it to
 * outputPath and finishes with RESULT_OK. Cancel, or a failed crop, finishes with RESULT_CANCELED.
 */
package com.renvozo.library.account.photocrop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.photocrop.widget.MeltaZaPhotoCropView;
import com.renvozo.library.account.util.MeltaZaLog;

import account.dialog2.LoadingDialog2;
import account.photocrop.PhotoCropFiles;
import account.dialog.PhotoErrorDialog;
import app.core.util.graphics.image.ImageUtils;
import app.io.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 裁剪图像页面
 * 加载传入路径的图片，可以调整显示的区域，调整后可以选择取消也可以选择确定
 * 选择确定的话，裁剪后的图片保存到输出路径
 * 取消的话，不改变任何东西
 */
public class MeltaZaPhotoCropActivity extends BaseMeltaZaActivity implements View.OnClickListener {
    /**
     * 裁剪视图
     */
    public MeltaZaPhotoCropView cropView;

    /**
     * 临时路径
     */
    public String tempPath = "";

    /**
     * 图片加载失败时的提示框
     */
    public PhotoErrorDialog errorDialog;

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    public CompressTask compressTask;

    public CropTask cropTask;

    /**
     * Built in initViews, shown by each task's onPreExecute and dismissed when the task ends; back
     * can cancel it but a touch outside cannot.
     */
    public LoadingDialog2 loadingDialog;

    /**
     * Null when the activity was started through startCropActivity, in which case the crop view
     * keeps its own defaults.
     */
    public MeltaZaCropExtra cropExtra; //裁剪配置信息

    /**
     * Set to the default crop path in onCreate; saveBitmapToFile falls back to that same path when
     * this is empty.
     */
    public String outputPath = ""; //裁剪后输出的路径

    /**
     * Read from the ACCOUNT_PATH_TAG extra, which neither start helper here sets, so results from
     * those launches carry no data.
     */
    public String tagPath; //输出参数Intent的Key

    /**
     * 初始化图片剪切界面
     */
    public final void initViews() {
        // Must run after setContentView, since the view lookups here return null before the layout
        // is inflated.
        findViewById(R.id.account_crop_cancel).setOnClickListener(this);
        findViewById(R.id.account_crop_sure).setOnClickListener(this);
        cropView = (MeltaZaPhotoCropView) findViewById(R.id.pcv_crop_photo);
        if (cropExtra != null) {
            cropView.setClipBoxPadding(cropExtra.clipBoxPadding);
            cropView.setClipBoxRadius(cropExtra.clipBoxRadius);
            cropView.setClipBoxRatio(cropExtra.clipBoxRatio);
            cropView.setClipBoxWidth(cropExtra.clipBoxWidth);
        }
        LoadingDialog2.Builder builder = new LoadingDialog2.Builder(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        loadingDialog = builder.create();
    }

    /**
     * 解码图片，并按 EXIF 中的方向旋转
     *
     * @param path
     * @return
     * @throws OutOfMemoryError
     */
    public final Bitmap decodeSampledBitmap(Context ctx, String path, int maxWidth, int maxHeight) throws OutOfMemoryError {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        // Content URIs are read through the ContentResolver, with a fresh stream for each pass,
        // because a stream that has been decoded cannot be rewound for the next read.
        if (path.startsWith("content")) {
            try {
                InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(path));
                try {
                    BitmapFactory.decodeStream(in, null, options);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            BitmapFactory.decodeFile(path, options);
        }

        // The sample size is the largest power of two that keeps both sides at or above the maximum.
        int inSampleSize = 1;
        // Example with a 4000x3000 image and 720x720 limits: 2 gives 2000x1500, 4 gives 1000x750,
        // and 8 would give 500 wide, so the loop stops at 4. If the size could not be read, the
        // loop does not run and the sample size stays 1.
        while (options.outWidth / (inSampleSize * 2) >= maxWidth && options.outHeight / (inSampleSize * 2) >= maxHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // The second pass decodes the pixels at the chosen sample size in ARGB_8888.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap cur = null;
        try {
            if (path.startsWith("content")) {
                InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(path));
                try {
                    cur = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            } else {
                cur = BitmapFactory.decodeFile(path, options);
            }
        } catch (Exception e) {
            // A failure while decoding returns null, which CompressTask then checks with
            // ImageUtils.isAvailable.
            return null;
        }

        // Stays -1 when the EXIF tag cannot be read or parsed.
        int orientation = -1;
        try {
            ExifInterface ei = null;
            if (path.startsWith("content")) {
                InputStream input = ctx.getContentResolver().openInputStream(Uri.parse(path));
                try {
                    ei = new ExifInterface(input);
                } finally {
                    if (input != null) {
                        input.close();
                    }
                }
            } else {
                ei = new ExifInterface(path);
            }

            orientation = Integer.parseInt(ei.getAttribute(ExifInterface.TAG_ORIENTATION));
            // A value of 0 means undefined and is treated as normal, so no rotation is applied.
            if (orientation == 0) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
        } catch (Exception e) {
        }

        // Every orientation except normal is handed to ImageUtils.rotateBitmap together with the
        // decoded bitmap.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            cur = ImageUtils.rotateBitmap(cur, orientation, true);
        }
        return cur;
    }

    /**
     * 将截图存储到文件
     *
     * @param bitmap
     * @return true 存储成功，false 存储失败
     */
    public final boolean saveBitmapToFile(Bitmap bitmap) {
        // Falls back to the default crop path when empty, and any existing file at the path is
        // deleted before the JPEG is written.
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = PhotoCropFiles.getCropPath();
        }
        FileUtils.deleteFile(outputPath);
        return ImageUtils.saveImageToFile(bitmap, outputPath, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onClick(View v) {
        // Returns early when checkRapidClick(500) reports a repeat click, so a double tap on
        // confirm does not start two crop tasks.
        if (checkRapidClick(500)) {
            return;
        }
        if (v.getId() == R.id.account_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.account_crop_sure) {
            if (cropView != null) {
                // The crop geometry is read on the UI thread and passed to the task, which off the
                // UI thread uses only these values and originBitmap.
                cropTask = new CropTask(cropView.getCropRect(), cropView.getBitmapScale(), cropView.getBitmapMatrix());
                cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltaza_photo_crop_activity);

        Intent intent = getIntent();
        // The key is the simple class name, which matches startCropActivityWithExtra; when the
        // extra is absent, cropExtra is null.
        cropExtra = intent.getParcelableExtra(MeltaZaCropExtra.class.getSimpleName());

        // initViews reads cropExtra, so it has to come after the line above.
        initViews();

        outputPath = PhotoCropFiles.getCropPath();
        String mOriPicPath = getIntent().getStringExtra("ACCOUNT_PATH_ORI");
        tagPath = getIntent().getStringExtra("ACCOUNT_PATH_TAG");

        // Must be set before CompressTask starts, because its background step recreates this file.
        tempPath = PhotoCropFiles.getCompressedPath();

        MeltaZaLog.debug("mOriPicPath:" + mOriPicPath);

        compressTask = new CompressTask();
        compressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOriPicPath);

    }

    public Bitmap originBitmap;

    //压缩原始图片的Task
    public class CompressTask extends AsyncTask<String, Integer, Boolean> {

        public String sourcePath;

        @Override
        public Boolean doInBackground(String... params) {
            // Only the first parameter is used, as either a file path or a content URI.
            if (params != null && params.length > 0) {
                sourcePath = params[0];

                File file = new File(tempPath);
                // Any file at tempPath is deleted and then recreated empty before decoding.
                if (file.exists()) {
                    FileUtils.deleteFile(tempPath);
                }
                FileUtils.createFile(tempPath);

                try {
                    // Decodes at a size that stays at or above 720 on both sides where the source
                    // allows; an exception is logged and leaves originBitmap unchanged.
                    originBitmap = decodeSampledBitmap(getApplication(), sourcePath, 720, 720);
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                }

                return ImageUtils.isAvailable(originBitmap);
            } else {
                MeltaZaLog.debug("CompressOriTask params = " + params);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On success the bitmap goes to the crop view; on failure the error dialog closes the
            // activity when dismissed, so an empty crop screen is not left open.
            if (success) {
                cropView.setBitmap(originBitmap);

                loadingDialog.dismiss();
            } else {
                loadingDialog.dismiss();

                errorDialog = new PhotoErrorDialog.Builder(MeltaZaPhotoCropActivity.this).create();
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                errorDialog.show();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts; both outcomes in
            // onPostExecute dismiss it.
            loadingDialog.show();
        }

    }

    //裁剪后保存图片的Task
    public class CropTask extends AsyncTask<String, Integer, Boolean> {
        public RectF cropRect;
        public Matrix matrix;
        public float scale = 1;

        public CropTask(RectF cropRect, float bitmapScale, Matrix matrix) {
            this.cropRect = cropRect;
            this.matrix = matrix;
            this.scale = bitmapScale;
        }

        @Override
        public Boolean doInBackground(String... params) {

            // Without a crop rectangle or view matrix the task fails, and onPostExecute finishes
            // with RESULT_CANCELED.
            if (cropRect != null && this.matrix != null) {
                if (!ImageUtils.isAvailable(originBitmap)) {
                    return false;
                }

                int bitmapWidth = (int) cropRect.width();
                int bitmapHeight = (int) cropRect.height();
                // 输出宽度最大为720，高度按比例缩放
                if (bitmapWidth > 720) {
                    bitmapWidth = 720;
                    // Example: a 1080x810 crop becomes 720 wide and 720 / 1080 * 810 + 0.5 =
                    // 540.5, truncated to 540 high; the 0.5 rounds to the nearest pixel.
                    bitmapHeight = (int) (bitmapWidth / cropRect.width() * cropRect.height() + 0.5f);
                }
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);

                Matrix matrix = new Matrix();
                matrix.reset();
                // A fresh matrix maps original bitmap pixels to output pixels, starting with the
                // same scale the view applies.
                matrix.postScale(scale, scale);

                RectF tmp = new RectF();
                // Mapping an empty rectangle at the origin through the view matrix gives the view
                // position of the bitmap's top-left corner.
                this.matrix.mapRect(tmp);
                // Shifting by that corner minus the crop corner places the crop rectangle's
                // top-left at the canvas origin, so only the area inside the crop box lands on the
                // output.
                matrix.postTranslate(tmp.left - cropRect.left, tmp.top - cropRect.top);

                // The same 720 / width factor used for the output size is applied last, so the
                // whole crop area shrinks to fit; a 1080-wide crop gives about 0.667.
                if (cropRect.width() > 720.0f) {
                    float nScale = 720.0f / cropRect.width();
                    matrix.postScale(nScale, nScale);
                }

                c.drawBitmap(originBitmap, matrix, null);
                // The task's result is whatever saveBitmapToFile reports.
                return Boolean.valueOf(saveBitmapToFile(bitmap));
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            loadingDialog.dismiss();
            if (success) {
                // The saved path is attached under tagPath only when both values are set;
                // otherwise RESULT_OK carries no data.
                if (!TextUtils.isEmpty(outputPath) && !TextUtils.isEmpty(tagPath)) {
                    Intent intent = new Intent();
                    intent.putExtra(tagPath, outputPath);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog.show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the running background work, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so no result is delivered after destruction.
        if (compressTask != null) {
            compressTask.cancel(true);
            compressTask = null;
        }
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (errorDialog != null) {
            // Errors during dismissal are logged and not rethrown.
            try {
                errorDialog.dismiss();
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
    }

    /**
     * 开启裁剪界面，传入图片的文件路径
     *
     * @param activity    开启的Activity的实例
     * @param oriPath     原始图片的文件路径
     * @param requestCode startActivityForResult调用的Request code
     */
    public static void startCropActivity(Activity activity, String oriPath, int requestCode) {
        // Starts the crop screen with no crop configuration and no result key; the caller gets
        // RESULT_OK or RESULT_CANCELED for this requestCode.
        Intent intent = new Intent(activity, MeltaZaPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriPath);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开启裁剪界面，传入图片的文件路径和裁剪配置
     *
     * @param activity     开启的Activity的实例
     * @param oriPath      原始图片的文件路径
     * @param requestCode  startActivityForResult调用的Request code
     * @param meltaZaCropExtra 额外数据
     */
    public static void startCropActivityWithExtra(Activity activity, String oriPath, MeltaZaCropExtra meltaZaCropExtra, int requestCode) {
        Intent intent = new Intent(activity, MeltaZaPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriPath);
        // Stored under the class's simple name, which is the key onCreate reads back.
        intent.putExtra(MeltaZaCropExtra.class.getSimpleName(), meltaZaCropExtra);
        activity.startActivityForResult(intent, requestCode);
    }
}
