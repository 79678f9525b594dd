/*
 * Saves a base64 image sent by the page into a file. The work is handed to
 * KotlinKtx.executeRunnable, and decoding and saving are serialized on the class lock. The file
 * path comes from the registry's command listener. A hint with that path can follow.
 */
package app.webview.js;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.R;
import com.renvozo.webview.utils.KotlinKtx;

import app.image.ImageUtils;
import app.webview.callback.WebViewRegistry;
import app.webview.media.MediaFiles;
import app.webview.media.WebViewUtils;

import java.io.ByteArrayInputStream;

public class ImageSaver {

    /**
     * Name under which this save action is known to the page bridge.
     */
    public static final String NAME = "MTJs:saveToClient";

    public static void saveToClient(final String paramString) {
        saveBase64Image(paramString, false);
    }

    public static void saveToClientWithToast(String base64Image) {
        saveBase64Image(base64Image, true);
    }

    public static void saveBase64Image(final String base64Image, final boolean saveWithHint) {
        // Null or empty input is ignored before any work is scheduled.
        if (TextUtils.isEmpty(base64Image))
            return;

        KotlinKtx.executeRunnable(new Runnable() {
            @Override
            public void run() {
                // The class lock lets only one save run at a time, even when several are scheduled
                // together.
                synchronized (ImageSaver.class) {
                    try {
                        // Base64.decode throws IllegalArgumentException on malformed input; the
                        // catch below only logs it.
                        byte[]          binaryData  = Base64.decode(base64Image, Base64.NO_WRAP);
                        Bitmap          bitmap      = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                        // The bitmap is decoded only to check that the bytes are an image; nothing
                        // is saved for invalid data.
                        if (ImageUtils.isValidBitmap(bitmap)) {
                            Application     app         = BaseApplication.getApplication();
                            String          path        = WebViewRegistry.INSTANCE.getCommandListener().getImageFilePath(app, base64Image, "image/jpeg");
                            // Writes the original decoded bytes, not a re-encoded bitmap, always
                            // labelled "image/jpeg".
                            String          savedPath   = MediaFiles.saveStream(new ByteArrayInputStream(binaryData), app, path, "image/jpeg");
                            if (saveWithHint && savedPath != null) {
                                String hint = BaseApplication.getApplication().getString(R.string.meitu_webview_pic_save_at) + " " + path;
                                WebViewUtils.openUrl(hint);
                            }
                        }
                        WebViewUtils.logVerbose("MTCommandImageBase64SaveScript", "save image success");
                    } catch (Exception e) {
                        WebViewUtils.logError("CommonWebView", e.toString(), e);
                    }
                }
            }
        });
    }

}
