/*
 * Saves a list of image URLs requested by the page and reports back which ones were saved. run
 * asks the base class for parameters through SaveImageToGalleryParamsReceiver, which checks the
 * input and storage permission and then calls either downloadImages or sendError. downloadImages
 * removes duplicate URLs, queues each distinct URL with the shared ImageDownloader and records
 * each outcome in downloadStatus. Once that map holds as many entries as there are distinct URLs,
 * sendResult posts the successful URLs to the page. Both sendResult and sendError release
 * downloadStatus, so it is non-null only while a batch is pending.
 */
package com.renvozo.mtcpweb.jsbridge.command;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.webbridge.download.DownloadListener;
import app.webbridge.download.ImageDownloader;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.dispatch.JsScripts;
import app.image.util.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveImageToGalleryCommand extends BaseJsCommand {

    /**
     * Outcome per URL for the current batch: true on success, false on error. It is null before
     * the first batch and again after a result or error has been sent.
     */
    public Map<String, Boolean> downloadStatus = null;

    public SaveImageToGalleryCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    public final void downloadImages(final String[] urls) {
        if (urls != null && urls.length != 0) {
            // LinkedHashSet drops repeats but keeps the page's order, so the completion count
            // matches the callbacks expected. For example, ["a","b","a"] becomes ["a","b"], and
            // the batch finishes after two outcomes.
            final List<String> distinctUrls = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(urls)));
            // Replaces any earlier map, so a new call discards the outcomes of a batch that is
            // still running.
            downloadStatus = new HashMap<>(distinctUrls.size());
            ImageDownloader.getInstance().enqueueAll(getActivity(), distinctUrls, new DownloadListener() {
                @Override
                public void onStart(String url) {
                    SdkLog.warn("MTScript", "[DownloadListener] onStart url= "
                            + url + ";start time= " + System.currentTimeMillis());
                }

                @Override
                public void onError(String url, int errorCode, CharSequence errorMessage) {
                    downloadStatus.put(url, false);
                    // Completion is detected by map size. Because the keys are distinct URLs, the
                    // last outcome recorded, whether success or error, triggers the one sendResult
                    // call.
                    if (downloadStatus.size() == distinctUrls.size()) {
                        sendResult();
                    }
                    SdkLog.warn("MTScript", "[DownloadListener] onError url= "
                            + url + ";errorCode= "
                            + errorCode + ";errorMsg="
                            + errorMessage + ";start time= "
                            + System.currentTimeMillis());
                }

                @Override
                public void onSuccess(String url) {
                    downloadStatus.put(url, true);
                    if (downloadStatus.size() == distinctUrls.size()) {
                        sendResult();
                    }
                    SdkLog.warn("MTScript", "[DownloadListener] onComplete url= "
                            + url + ";start time= " + System.currentTimeMillis());
                }
            });
        }
    }

    public final void sendError(String errorDomain, String errorDesc, int errorCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("errorDomain", errorDomain);
        params.put("errorDesc", errorDesc);
        params.put("errorCode", errorCode);
        postJs(JsScripts.buildPostMessage(getHandlerCode(), params));
        if (downloadStatus != null) {
            downloadStatus.clear();
            downloadStatus = null;
        }
    }

    public final void sendResult() {
        Activity activity = getActivity();
        JsonObject jsonObject = new JsonObject();
        JsonArray urlArray = new JsonArray();
        if (downloadStatus != null && activity != null) {
            // Only entries marked true go into savedImages. Failed URLs are left out, so a batch
            // in which every URL failed posts an empty array.
            Set<Map.Entry<String, Boolean>> copyEntrySet = downloadStatus.entrySet();
            for (Map.Entry<String, Boolean> entry : copyEntrySet) {
                if (entry.getValue()) {
                    urlArray.add(entry.getKey());
                }
            }
        }
        jsonObject.add("savedImages", urlArray);
        jsonObject.addProperty("handler", getHandlerCode());

        // Unlike sendError, which goes through JsScripts.buildPostMessage and postJs, the result
        // is built as a javascript: URL that calls MPJs.postMessage and is passed to evaluateJs.
        final String js = "javascript:MPJs.postMessage(" + jsonObject.toString() + ");";
        evaluateJs(js);
        if (downloadStatus != null) {
            downloadStatus.clear();
            downloadStatus = null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Resetting the command also clears the ImageDownloader singleton through stopDownloads.
        stopDownloads();
    }

    @Override
    public void run() {
        requestParams(new SaveImageToGalleryParamsReceiver(this, Model.class));
    }

    public final void stopDownloads() {
        ImageDownloader.getInstance().clear();
    }

    /**
     * Parameter shape parsed from the page request. urls may be null or empty; the receiver
     * reports either case as an error.
     */
    public static class Model implements UnProguard {
        public String[] urls;
    }
}
