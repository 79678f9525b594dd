/*
 * Uploads a batch of files through a PuffClient and gathers the server's JSON answers. upload
 * starts one asynchronous call per item, or reuses a cached answer for items marked cached. It
 * then blocks on a latch sized to the item count until every item has reported. Success callbacks
 * append to results under the uploader's lock, failures append to the caller's errorList, and
 * either outcome removes the call from TaskRegistry. results stays null until the first recorded
 * success.
 */
package app.upload.task;

import android.text.TextUtils;

import com.renvozo.library.optimus.apm.File.UploadResultCache;
import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffFileType;

import apm.upload.ApmContext;
import apm.upload.Cancelable;
import apm.upload.TaskRegistry;
import apm.upload.UploadException2;
import app.lib.apm.upload.core.log.ApmLog;
import puff.upload.PuffClient;
import app.upload.service.UploadStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log信息上传
 */
public class LogUploader implements Cancelable {
    /**
     * Used for items whose type is neither "photo" nor "video".
     */
    public final static PuffFileType fileType = new PuffFileType("logApm", "log");

    public List<UploadItem> items;
    /**
     * Only read through isCanceled; nothing in this class sets it.
     */
    public volatile boolean canceled = false;
    public final String appKey;

    public LogUploader(List<UploadItem> list, String appKey) {
        this.items = list;
        this.appKey = appKey;
    }

    /**
     * Replaced on each upload call; callbacks reach it through getLatch.
     */
    public volatile CountDownLatch latch;

    public ArrayList<JSONObject> results;

    // Log upload entrusted by puff
    public ArrayList<JSONObject> upload(PuffClient puffClient, ApmContext context, final UploadResultCache cache, final boolean cancelable, final List<UploadException2> errorList) {
        if (ApmLog.isEnabled()) ApmLog.debug("apm startUpload start " + (items == null ? 0 : items.size()));

        if (items == null || items.size() == 0) {
            // Returns null, not an empty list, when there is nothing to upload.
            return null;
        }
        // One count per item. Every item must count down, whether from the cache, a success or a
        // failure, or the await below does not return.
        latch = new CountDownLatch(items.size());

        for (int index = 0; index < items.size(); index++) {
            // When TaskRegistry refuses further uploads, the method returns at once with the
            // results gathered so far, without waiting for calls already started.
            if (!TaskRegistry.allowUpload(cancelable)) {
                return results;
            }
            UploadItem uploadItem = items.get(index);

            final String path = uploadItem.getFile().getAbsolutePath();
            final String name = uploadItem.getName();
            final boolean cached = uploadItem.isCached();

            // A cached answer that parses as JSON is recorded with org_collect 0, and the item is
            // skipped. An empty or unparsable answer falls through to a real upload.
            if (cached) {
                String result = cache.getAnswer(path);
                if (ApmLog.isEnabled()) {
                    ApmLog.debug("loadFromCache : path=" + path + ",result=" + result);
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        recordResult(path, jsonObject, cancelable, true);
                        continue;
                    } catch (JSONException e) {
                        if (ApmLog.isEnabled())
                            ApmLog.warn("loadFromCache : path=" + path + ",result=" + result);
                    }
                }
            }

            final String typeName = uploadItem.getType();

            PuffFileType puffFileType = fileType;
            // The type must not be null, since switching on a null string throws a
            // NullPointerException.
            switch (typeName) {
                case "photo":
                    puffFileType = PuffFileType.PHOTO;
                    break;
                case "video":
                    puffFileType = PuffFileType.VIDEO;
                    break;
                default:
                    break;
            }
            if (ApmLog.isEnabled()) {
                ApmLog.debug("enter puff: puffFileType=" + puffFileType + ",extra token url=" + uploadItem.getExtraTokenUrl());
            }
            final PuffBean puffBean = puffClient.newPuffBean(appKey, path, puffFileType);

            final Puff.PuffCall puffCall = puffClient.newCall(puffBean);

            if (ApmLog.isEnabled()) ApmLog.debug("onUploadStart ");
            // Registered before execute, so the call can be removed by path and app key once it
            // reports.
            TaskRegistry.addTask(cancelable, path, appKey, puffCall);

            puffCall.execute(new Puff.PuffListener() {
                @Override
                public void onFileComplete(PuffBean puffBean) {
                    if (ApmLog.isEnabled()) {
                        ApmLog.debug("pull Callback onStart info=" + puffBean.toString());
                    }
                }

                @Override
                public void onStart(UploadStatistics aver) {

                }

                @Override
                public void onUpdate(String path, long totalSize, double progress) {
                    if (ApmLog.isEnabled()) {
                        ApmLog.debug("pull Callback onProgress key=" + path + ", uploadedSize=" + totalSize + " progress=" + progress);
                    }
                }

                @Override
                public void onProgress(int retryTimes) {
                    if (ApmLog.isEnabled()) {
                        ApmLog.debug("puff onRetry retryTimes=" + retryTimes);
                    }
                }

                @Override
                public void onResponse(Puff.PuffResponse puffResponse, UploadStatistics statics) {

                    // A null response counts as a failure, as does an unsuccessful one.
                    boolean success = (puffResponse != null && puffResponse.isSuccessful());
                    if (success) {
                        JSONObject response = puffResponse.response;
                        // recordResult removes the task and counts down the latch, so the success
                        // path needs no other bookkeeping here.
                        handleSuccess(LogUploader.this, path, response, cancelable, false);

                        // Only items marked cached store the fresh answer, keyed by file path, for
                        // the cache check above.
                        if (cached) {
                            cache.putAnswer(path, response.toString());
                        }

                        if (ApmLog.isEnabled()) {
                            ApmLog.debug("mtUploadCallback onSuccess response=" + puffResponse+" statics="+statics);
                        }

                    } else {
                        // The error text comes from the response when it has one, and is empty
                        // otherwise. With no response at all, status code 0 and an empty request
                        // id are used.
                        if (puffResponse != null) {
                            if (puffResponse.error != null) {
                                errorList.add(new UploadException2(name, puffResponse.statusCode,
                                        puffResponse.error.toString(), typeName, path, puffResponse.requestId,statics));
                            } else {
                                errorList.add(new UploadException2(name, puffResponse.statusCode,"",
                                        typeName, path, puffResponse.requestId,statics));
                            }
                        } else {
                            errorList.add(new UploadException2(name, 0, "", typeName, path, "", statics));
                        }
                        // Mirrors recordResult for failures: the task is dropped and the latch
                        // counted down.
                        TaskRegistry.removeTask(cancelable, path, getAppKey(LogUploader.this));
                        getLatch(LogUploader.this).countDown();
                        if (ApmLog.isEnabled()) {
                            ApmLog.debug("mtUploadCallback onFail id=" + name + " response=" + puffResponse+" statics="+statics);
                        }
                    }
                }
            });
            if (ApmLog.isEnabled()) {
                ApmLog.debug("onUploadStart end");
            }
        }

        try {
            if (ApmLog.isEnabled()) ApmLog.debug("mCountDownLatch.wait");
            // An interruption ends the wait early and returns the results gathered so far.
            latch.await();
        } catch (InterruptedException e) {
            if (ApmLog.isEnabled()) ApmLog.error("mCountDownLatch.wait error.", e);
        }
        return results;
    }

    // Record the result of the upload
    public final void recordResult(String path, JSONObject result, boolean cancelable, boolean cache) {
        TaskRegistry.removeTask(cancelable, path, appKey);
        synchronized (this) {
            if (results == null) {
                results = new ArrayList<>();
            }
            try {
                result.put("fpath", path);
                result.put("org_collect", cache ? 0 : 1);
                results.add(result);
            } catch (JSONException e) {
                ApmLog.error("onFileUploadSuccess error.", e);
            }
        }
        latch.countDown();
    }

    /**
     * Delegates to recordResult on the given uploader.
     */
    public static void handleSuccess(LogUploader logUploader, String path, JSONObject result, boolean cancelable, boolean cache) {
        logUploader.recordResult(path, result, cancelable, cache);
    }

    public static CountDownLatch getLatch(LogUploader logUploader) {
        return logUploader.latch;
    }

    public static String getAppKey(LogUploader logUploader) {
        return logUploader.appKey;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

}
