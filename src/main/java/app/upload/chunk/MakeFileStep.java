/*
 * Finishes a chunked upload by posting the comma-joined block ctx strings that earlier steps
 * saved. The mkfile path carries the file size, the encoded mime type and file name, an optional
 * encoded key and custom parameters. A failed post first asks handleResponse for a retry step and
 * returns it if one is given; otherwise the outcome is saved as 1 or 0 under computeKey.
 * Statistics then get the record id, ctx list, file md5 and etag, and a successful response gets
 * the token's accessUrl. The null next stage ends the chain.
 */
package app.upload.chunk;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffOption;

import lib.mobile.puff.PuffInitializer;
import app.puff.upload.log.Logger2;
import app.upload.sdk.uploader.form.client.FormClient;
import app.upload.core.record.UploadRecordStore;
import app.upload.service.ByteUtils;
import app.upload.service.CallTracker;
import app.upload.service.UploadStatistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeFileStep extends UploadStage {

    public final FormClient session;

    public MakeFileStep(FormClient session) {
        this.session = session;
    }

    @Override
    public Pair<Puff.PuffResponse, UploadStage> runStage(UploadSession c) {
        File file = new File(c.getBean().getFilePath());
        PuffOption option = c.getBean().getPuffOption();

        String mimeType = String.format(Locale.ENGLISH, "/mimeType/%s", ByteUtils.encode(option.mimeType));
        String fileName = String.format(Locale.ENGLISH, "/fname/%s", ByteUtils.encode(file.getName()));
        String fileInfo = String.format("%s%s", mimeType, fileName);

        String key;
        // Without a key the /key segment is left out and a warning is logged.
        if (!TextUtils.isEmpty(c.getParams().key)) {
            key = String.format("/key/%s", ByteUtils.encode(c.getParams().key));
        } else {
            key = "";
            Logger2.warnFormat("Token key == null or empty! %s", c.getParams());
        }

        String customerParamsKv = "";
        if (option.getParams().size() != 0) {
            String[] params = new String[option.getParams().size()];
            int index = 0;
            // Each entry becomes key/encoded-value; keys are not encoded, and the order follows
            // the map's iteration.
            for (Map.Entry entry : option.getParams().entrySet()) {
                String customKv = String.format(Locale.ENGLISH, "%s/%s", entry.getKey(), ByteUtils.encode(String.valueOf(entry.getValue())));
                params[index] = customKv;
                index++;
            }
            customerParamsKv = String.format("/%s", ByteUtils.join(params, "/"));
        }

        // Example: a 1048576-byte file gives "/mkfile/1048576/mimeType/…/fname/…", followed by the
        // key and parameter segments.
        String url = String.format(Locale.ENGLISH, "/mkfile/%d%s%s%s", c.getFileSize(), fileInfo, key, customerParamsKv);
        Pair<String, List<String>> resumeInfo = UploadRecordStore.loadBlockContexts(PuffInitializer.getContext()
                , c.computeKey());
        List<String> checkSums = resumeInfo.second;
        // With no saved contexts the body is empty.
        if (checkSums == null) {
            checkSums = new ArrayList<>();
        }
        String[] array = new String[checkSums.size()];
        for (int i = 0; i < checkSums.size(); i++) {
            array[i] = checkSums.get(i);
        }
        String body = ByteUtils.join(array, ",");
        // Uses the platform default charset.
        byte[] bodyBytes = body.getBytes();
        requestUrl = c.getServerUrl();
        Puff.PuffServer puffServer = c.getParams().server;
        boolean isQuic = false;
        if (puffServer != null) {
            isQuic = puffServer.matchesQuicUrl(requestUrl);
        }
        String finalUrl = String.format("%s%s", requestUrl, url);
        Puff.PuffResponse response = session.post(finalUrl, c.buildRequest(bodyBytes), isQuic, c.getCancelSignal(), c.getProgressListener());
        Logger2.debug("mkfile result:" + response);

        if (!response.isSuccessful()) {
            // A retry returns early, so no result is saved and no statistics are filled for an
            // attempt that will run again.
            UploadStage retry = super.handleResponse(c, response);
            Logger2.debug("mkfile can retry:" + (retry != null));
            if (retry != null) {
                return new Pair<>(response, retry);
            }
        }

        // Reached on success, or on failure when no retry is offered.
        if (response.isSuccessful()) {
            UploadRecordStore.saveResult(PuffInitializer.getContext(), c.computeKey(), 1);
        } else {
            UploadRecordStore.saveResult(PuffInitializer.getContext(), c.computeKey(), 0);
        }

        UploadStatistics task = c.getTask();
        // 计算md5和ctx后存入统计信息
        if (task != null) {
            task.recordId = resumeInfo.first;
            JSONObject info = task.extraInfo;
            if (info != null) {
                try {
                    info.put("ctx", body);
                    info.put("md5", CallTracker.md5(c.getBean().getFilePath()));
                    if (response.isSuccessful() && response.response != null) {
                        info.put("etag", response.response.optString("etag"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 成功的情况下，拼接token里面返回的accessUrl
        Puff.PuffToken token = c.getParams();
        if (token != null) {
            // Only a successful response with a JSON body gets accessUrl.
            if (response.isSuccessful() && response.response != null) {
                try {
                    response.response.put("accessUrl", token.accessUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Pair<>(response, null);
    }
}
