/*
 * Lets the page pick an image from the device album and get it back scaled. openAlbum stores the
 * requested width, height and handler code in static fields, then either stops because the command
 * listener supports the scheme or starts a GET_CONTENT image chooser with request code 681.
 * loadAlbumUrls takes a Uri and loadAlbumUrlsFor takes a URL string. Each builds two scripts from
 * the stored values in a background task, resets those values and loads both scripts into the web
 * view.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webview.js.BaseScript;
import app.webview.js.JavaScriptFactory;

import java.util.HashMap;

public class MTCommandOpenAlbumScript extends BaseScript {
    /**
     * These static fields are shared by every instance, so a second openAlbum call before a result
     * is loaded overwrites the first call's width, height and handler code.
     */
    public static int savedWidth;
    public static int savedHeight;
    /**
     * "0" is also the value restored after each result is loaded.
     */
    public static String savedHandlerCode = "0";

    public static String getSavedHandlerCode() {
        return savedHandlerCode;
    }

    public static String setSavedHandlerCode(String savedHandlerCode) {
        MTCommandOpenAlbumScript.savedHandlerCode = savedHandlerCode;
        return savedHandlerCode;
    }

    public static int getSavedWidth() {
        return savedWidth;
    }

    public static int setSavedWidth(int savedWidth) {
        MTCommandOpenAlbumScript.savedWidth = savedWidth;
        return savedWidth;
    }

    public static int getSavedHeight() {
        return savedHeight;
    }

    public static int setSavedHeight(int savedHeight) {
        MTCommandOpenAlbumScript.savedHeight = savedHeight;
        return savedHeight;
    }


    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    public static void loadAlbumUrls(final WebView webView, final Uri uri) {
        AsyncTask<Void, Void, String[]> loadAlbumUrlsTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            public String[] doInBackground(Void... params) {
                // Runs on the pool thread and reads the saved handler code, width and height at
                // that moment, not at the time the task was created.
                return JavaScriptFactory.createScaledCameraJs(webView.getContext(), getSavedHandlerCode(), uri, getSavedWidth(), getSavedHeight());

            }

            @Override
            public void onPostExecute(String[] results) {
                // The saved context is reset before loading, so a later result with no new
                // openAlbum call uses width 0, height 0 and handler code "0".
                setSavedWidth(0);
                setSavedHeight(0);
                setSavedHandlerCode("0");
                if (webView != null) {
                    // Both returned scripts are loaded in order, index 0 and then index 1, so the
                    // array must hold at least two entries.
                    webView.loadUrl(results[0]);
                    webView.loadUrl(results[1]);
                }
            }
        };
        loadAlbumUrlsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadAlbumUrlsFor(final WebView webView, final String url) {
        AsyncTask<Void, Void, String[]> loadAlbumUrlsTask = new AsyncTask<Void, Void, String[]>() {
            @Override
            public String[] doInBackground(Void... params) {
                // Same flow as loadAlbumUrls, but the scripts are built from an image URL string
                // with createScaledImageJs.
                return JavaScriptFactory.createScaledImageJs(getSavedHandlerCode(), url, getSavedWidth(), getSavedHeight());

            }

            @Override
            public void onPostExecute(String[] results) {
                setSavedWidth(0);
                setSavedHeight(0);
                setSavedHandlerCode("0");
                if (webView != null) {
                    webView.loadUrl(results[0]);
                    webView.loadUrl(results[1]);
                }
            }
        };
        loadAlbumUrlsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean execute() {
        requestParams(new OpenAlbumRequestCallback(this, Model.class));
        return true;
    }

    /**
     * 选择相册图片，并且将上下文信息保存，目前直接保存为 MTCommandOpenAlbumScript 中的 static 字段
     *
     * {@link #getSavedHandlerCode()}
     * {@link #getSavedWidth()}
     * {@link #getSavedHeight()}
     */
    public static void handleModel(MTCommandOpenAlbumScript script, Model model) {
        script.openAlbum(model);
    }

    public final void openAlbum(Model model) {
        // The context is saved before the activity check, so it is updated even when no chooser is
        // shown.
        savedWidth = model.width;
        savedHeight = model.height;
        savedHandlerCode = getHandlerCode();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // When the listener reports support for the scheme built from model.data as JSON,
        // openAlbum returns here and no system chooser is started.
        if (mCommandScriptListener != null
                && mCommandScriptListener.isSchemeSupported(activity, toJson(model.data))) {
            return;
        }

        Intent intentFromCapture = new Intent(Intent.ACTION_GET_CONTENT);

        intentFromCapture.addCategory(Intent.CATEGORY_OPENABLE);
        intentFromCapture.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intentFromCapture, activity.getString(R.string.meitu_webview_choose_file));

        activity.startActivityForResult(chooserIntent, 681);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {
        public int width;
        public int height;
        public HashMap data;
    }
}
