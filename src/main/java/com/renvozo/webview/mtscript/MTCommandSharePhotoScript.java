/*
 * Shares a photo named by the page, either as a URL or as base64 data requested back from the
 * page. execute obtains Model through SharePhotoCallback, which checks storage permission before
 * calling handleShareRequest. Type 1 shares the URL directly, optionally starting a download to
 * the album; type 2 shows loading, stores this instance in the static pendingInstance and calls
 * window.postImageData in the page. The static saveBase64Image then decodes and stores the image
 * on a runnable, shares it as type 3 through pendingInstance, and clears pendingInstance, hiding
 * loading when nothing was shared. saveToAlbum and pendingInstance are static, so a newer type-2
 * request replaces an older one's pending slot.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.MTWebViewDownloadManager;
import com.renvozo.webview.utils.KotlinKtx;
import com.renvozo.webview.utils.UnProguard;

import app.image.ImageUtils;
import app.webview.callback.WebViewProtocol;
import app.webview.callback.WebViewRegistry;
import app.webview.js.BaseScript;
import app.webview.media.MediaFiles;
import app.webview.media.WebViewUtils;

import java.io.ByteArrayInputStream;

public class MTCommandSharePhotoScript extends BaseScript {

    /**
     * Held for the whole decode, save and share step so that concurrent saveBase64Image runs
     * cannot interleave on pendingInstance.
     */
    public static final Object lock = new Object();    // Synchronization object for multithreading

    public static MTCommandSharePhotoScript pendingInstance; // The instance waiting for the image data from js.
    /**
     * Static because saveBase64Image has no instance of its own; it holds the value from the most
     * recent handleShareRequest.
     */
    public static boolean saveToAlbum; // Flag indicating whether the image should be saved to the album or not.

    public String title;   // The title of the image.
    /**
     * Lets hide calls skip requests that never showed loading; only the type-2 path with a
     * listener sets it.
     */
    public boolean loadingShown = false;   // The loading indicator is not visible

    public MTCommandSharePhotoScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    @Override
    public boolean execute() {
        requestParams(new SharePhotoCallback(this, Model.class));
        return true;
    }

    /**
     * Resets loadingShown on each call; types other than 1 and 2 only update title and saveToAlbum
     * and share nothing.
     */
    public void handleShareRequest(Model model) {
        // Initialize the necessary instance variables
        title = model.title;
        saveToAlbum = model.saveAlbum;
        loadingShown = false;

        String image = model.image;
        int type = model.type;
        //share type base64
        if (type == 2) {
             // Display loading indicator
            if (mCommandScriptListener != null) {
                loadingShown = true;
                mCommandScriptListener.setLoadingEnabled(getActivity(), true);
            }

            // Registered before the page is asked for data, so the base64 reply finds this
            // instance waiting.
            pendingInstance = this;
            // Javascript callback window.postImageData() to obtain the base64 data image.
            doJsPostMessage("javascript:window.postImageData()");
            // Sharing for this type continues later in saveBase64Image, not here.
            return;
        }

        if (type == 1) // URL share
        {
            if (saveToAlbum) {
                // The download is started with the image URL and the share below does not wait for
                // it.
                MTWebViewDownloadManager.INSTANCE.downloadFromNetwork(BaseApplication.getApplication(), image);
            }

            // Shares the raw URL with type 1.
            shareOnMainThread(image, type);
        }
    }

    public static class Model implements UnProguard {
        public String title;
        public String image;
        public int type;
        public boolean saveAlbum;
    }

    /**
     * Must run on the main thread, which shareOnMainThread provides; hides loading first when this
     * request showed it, and skips the share when no activity is available.
     */
    private void shareToPlatform(String path, int type) {
        if (mCommandScriptListener != null) {
            if (loadingShown) {
                mCommandScriptListener.setLoadingEnabled(getActivity(), false);
            }

            WebViewUtils.logDebug("MTScript", "onWebViewSharePhoto [title]" + title + " [img]" + path + " [type]" + type);

            // Now notify the platform to execute the share.
            Activity activity = getActivity();
            if (activity != null) {
                mCommandScriptListener.notifyEvent(activity,
                        this.title,
                        path,
                        type,
                        new WebViewProtocol.ResultCallback() {

                        });
            }
        }
    }

    /**
     * Drops the static reference so no later base64 reply is routed to this request.
     */
    public static void clearPendingInstance() {
        pendingInstance = null;
    }

   /**
    * An empty string hides loading and clears pendingInstance immediately; otherwise the work runs
    * on a KotlinKtx runnable under lock.
    */
   public static void saveBase64Image(String image) {
        if (!TextUtils.isEmpty(image)) {
            KotlinKtx.executeRunnable(() -> {
                synchronized (lock) {   // Ensures that only one thread can access this block of code at a time
                    boolean shared = false;
                    try {
                        Application application = BaseApplication.getApplication();
                        // Malformed base64 makes Base64.decode throw IllegalArgumentException,
                        // which the catch below logs.
                        final byte[] decodeVideoImage = Base64.decode(image, Base64.NO_WRAP);
                        // decodeByteArray returns null when the bytes are not an image, and
                        // isValidBitmap gates everything after it.
                        final Bitmap imgBitmap = BitmapFactory.decodeByteArray(decodeVideoImage, 0, decodeVideoImage.length);

                        // Confirm bitmap data
                        if (ImageUtils.isValidBitmap(imgBitmap)) {
                            if (saveToAlbum) {
                                // The save path comes from the registry's command listener, using
                                // the base64 string and the image/jpeg MIME type.
                                final String videoSavePath = WebViewRegistry.INSTANCE.getCommandListener().getFilePath(application, image, "image/jpeg");

                                // Save to file path
                                String path = MediaFiles.saveStream(new ByteArrayInputStream(decodeVideoImage), application, videoSavePath, "image/jpeg");

                                // Sharing needs both a saved file and a waiting instance.
                                if (path != null) {
                                    // pendingInstance is a static variable of the MTCommandSharePhotoScript class that stores the instance of the MTCommandSharePhotoScript class that is waiting for the image data from js.
                                    if (pendingInstance != null) {
                                        // Shares the stored file path with type 3, separate from
                                        // the type 1 URL shares.
                                        pendingInstance.shareOnMainThread(path, 3);
                                        shared = true;
                                    }
                                }
                            } else {
                                // Without album saving the bitmap is re-compressed to a JPEG temp
                                // file rather than writing the decoded bytes.
                                String tempFilePath = MediaFiles.saveBitmap(imgBitmap, Bitmap.CompressFormat.JPEG);
                                if (tempFilePath != null) {
                                    if (pendingInstance != null) {
                                        pendingInstance.shareOnMainThread(tempFilePath, 3);
                                        shared = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        WebViewUtils.logError("CommonWebView", e.toString(), e);
                    } finally {
                        // Covers every path that did not share, including exceptions, an invalid
                        // bitmap, a null path or a missing pendingInstance.
                        if (!shared && pendingInstance != null) {
                            pendingInstance.hideLoadingOnMainThread();
                        }
                        // Cleared on every path so one reply completes at most one pending
                        // request.
                        pendingInstance = null;
                    }
                }
            });
        } else {
            if (pendingInstance != null) {
                pendingInstance.hideLoadingOnMainThread();
            }
            pendingInstance = null;
        }
    }

    /**
     * Reads loadingShown inside the posted lambda, so the check happens on the main thread.
     */
    private void hideLoadingOnMainThread() {
        runOnMainThread(() -> {
            if (loadingShown && mCommandScriptListener != null) {
                mCommandScriptListener.setLoadingEnabled(getActivity(), false);
            }
        });
    }

    /**
     * Used both from handleShareRequest and from the saveBase64Image runnable, so shareToPlatform
     * always runs on the main thread.
     */
    public final void shareOnMainThread(String path, int type) {
        runOnMainThread(() -> {
            shareToPlatform(path, type);
        });
    }
}
