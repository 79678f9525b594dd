/*
 * Composes one image from local files, for pages on the host white list only, and saves it as a
 * JPEG. drawImage fills a blank canvas of the requested size by copying a source rectangle from
 * each existing local file into a destination rectangle. It then saves the canvas to a DCIM path
 * and replies with that path, or with code 110 when the save fails.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.io.FileUtils;
import app.image.ImageUtils;
import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;
import app.webview.media.FileHelper;
import app.webview.media.WebViewUtils;

import java.util.List;

public class MTCommandDrawImageScript extends BaseScript {
    public MTCommandDrawImageScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public boolean execute() {
        // A host off the white list still returns true, but no parameters are requested, so the
        // page gets no reply.
        if (!isWhiteListHost()) {
            WebViewUtils.logInfo("MTScript", "current url is not in WHITE LIST.");
            return true;
        }
        requestParams(new DrawImageRequestCallback(this, Model.class));
        return true;
    }

    public void drawImage(Model model) {
        // width and height must be positive, because Bitmap.createBitmap throws for zero or
        // negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(model.width, model.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<Model.DrawImageModel> imageData = model.data;

        if (imageData != null && !imageData.isEmpty()) {
            Paint paint = new Paint();
            for (Model.DrawImageModel drawImageModel : imageData) {
                // Only entries whose url names an existing local file are drawn. Other entries,
                // and files that fail to load, are skipped without changing the reply.
                if (FileUtils.isFileExist(drawImageModel.url)) {
                    // 本地图片
                    Bitmap imageBitmap = ImageUtils.loadBitmap(drawImageModel.url);
                    if (imageBitmap == null) {
                        continue;
                    }
                    RectF srcRect = new RectF(
                            (float) drawImageModel.sx,
                            (float) drawImageModel.sy,
                            (float) (drawImageModel.sx + drawImageModel.swidth),
                            (float) (drawImageModel.sy + drawImageModel.sheight));
                    RectF dstRect = new RectF(
                            (float) drawImageModel.dx,
                            (float) drawImageModel.dy,
                            (float) (drawImageModel.dx + drawImageModel.dwidth),
                            (float) (drawImageModel.dy + drawImageModel.dheight));

                    // The source rectangle, in the loaded image's pixels, is scaled into the
                    // destination rectangle. For example, sx=0, sy=0, swidth=100, sheight=50 with
                    // dx=10, dy=10, dwidth=200, dheight=100 stretches the top-left 100x50 area to
                    // twice its size, covering (10,10) to (210,110).
                    canvas.drawBitmap(imageBitmap, new Rect((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom), dstRect, paint);

                    // Each source bitmap is recycled right after it is drawn, so at most one
                    // loaded image exists alongside the canvas bitmap.
                    ImageUtils.recycle(imageBitmap);
                }
            }
        }

        String fileName = FileHelper.getDcimImagePath();
        boolean success = ImageUtils.saveBitmap(bitmap, fileName, Bitmap.CompressFormat.JPEG);
        ImageUtils.recycle(bitmap);
        if (success) {
            doJsPostMessage(JavaScriptFactory.createPostMessageJs(getHandlerCode(), "{code: 0, img:'" + fileName + "'}"));
        } else {
            doJsPostMessage(JavaScriptFactory.createCodeMessageJs(getHandlerCode(), 110));
        }
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public static class Model implements UnProguard {
        public List<DrawImageModel> data;
        public int width;
        public int height;

        public static class DrawImageModel implements UnProguard {
            public String url;
            public int sx;
            public int sy;
            public int swidth;
            public int sheight;
            public int dx;
            public int dy;
            public int dwidth;
            public int dheight;
        }
    }
}
