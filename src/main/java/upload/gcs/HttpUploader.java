/*
 * Shared OkHttp plumbing for the uploaders. executeRequest applies the FormRequest headers, runs
 * the call synchronously and turns either the Response or a thrown exception into a PuffResponse.
 * parseResponse decides success from the body and content type, not from the status code alone. It
 * also copies the headers and request id onto the result.
 */
package upload.gcs;

import android.text.TextUtils;

import com.renvozo.puff.Puff.PuffError;
import com.renvozo.puff.Puff.PuffResponse;

import app.upload.sdk.result.CanceledResult;
import app.puff.upload.log.Logger2;
import app.upload.sdk.uploader.form.client.FormClient;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.MediaType;

import org.json.JSONObject;

public abstract class HttpUploader {
    public final OkHttpClient client;

    public HttpUploader(OkHttpClient client) {
        super();
        this.client = client;
    }

    public static JSONObject parseJson(byte[] body) throws Exception {
        String jsonString = new String(body, "UTF-8");
        // An empty body yields an empty object instead of a parse failure.
        if (!TextUtils.isEmpty(jsonString)) {
            return new JSONObject(jsonString);
        }
        return new JSONObject();
    }

    public static String getContentType(Response response) {
        final MediaType contentType = response.body().contentType();
        if (contentType == null) {
            return "";
        }
        // Parameters are dropped, so "application/json; charset=utf-8" compares equal to
        // "application/json".
        return contentType.type() + "/" + contentType.subtype();
    }

    public PuffResponse buildErrorResult(Exception e) {
        Logger2.error("Client error: %s", e);

        int innerCode = CanceledResult.codeOf(e);

        if (innerCode == -999) {
            innerCode = -1;
        }
        PuffError error = new PuffError("upload", e.toString(), innerCode);
        return new PuffResponse(error);
    }

    public PuffResponse parseResponse(Response response) {
        int code = response.code();

        String reqId = response.header("X-Reqid");
        if (reqId != null) {
            // 把可能的多个 XReqid 简化为一个
            reqId = reqId.trim().split(",")[0];
        }
        String error = null;

        byte[] body = null;
        try {
            body = response.body().bytes();
        } catch (IOException e) {
            error = e.getMessage();
        }

        JSONObject data = null;
        // 只支持 application/json 格式
        if (getContentType(response).equals("application/json") && body != null) {
            try {
                data = parseJson(body);
                // For a JSON reply with any status other than 200, the "error" field becomes the
                // error message, or the raw body when that field is absent.
                if (response.code() != 200) {
                    error = data.optString("error", new String(body, "utf-8"));
                }
            } catch (Exception e) {
                // 300 以下为成功的请求
                if (response.code() < 300) {
                    error = e.getMessage();
                }
            }

        } else {
            // For a reply that is not JSON, a non-empty body becomes error text whatever the
            // status. An empty body leaves error empty and gives a plain response with the status
            // code and null data.
            if (body == null) {
                error = "null body";
            } else {
                error = new String(body);
            }
        }

        PuffResponse puffResponse;
        // Success or failure here depends only on whether an error message was set.
        if (!TextUtils.isEmpty(error)) {
            PuffError puffError = new PuffError("upload", error, code);
            puffResponse = new PuffResponse(puffError);
        } else {
            puffResponse = new PuffResponse(code, data);
        }

        puffResponse.requestId = reqId;

        Headers headers = response.headers();
        if (headers != null && headers.size() > 0) {
            // All headers are copied, so callers such as GoogleUploader can read location from the
            // result.
            puffResponse.headers.putAll(headers.toMultimap());
        }
        return puffResponse;
    }

    public PuffResponse executeRequest(Request.Builder requestBuilder, FormClient.FormRequest request) {
        if (request.headers.size() > 0) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
        PuffResponse result;

        final FormClient.RequestResult requestResult = new FormClient.RequestResult();
        // 网络请求的 Tag，用于记录请求结果
        requestBuilder.tag(requestResult);
        Request httpRequest = requestBuilder.build();

        try {
            Response response = client.newCall(httpRequest).execute();

            result = parseResponse(response);
        } catch (Exception e) {
            result = buildErrorResult(e);
        }

        // 添加 x-reqid 到请求统计信息中
        if (!TextUtils.isEmpty(requestResult.requestId) && request.statistics != null) {
            request.statistics.requestIds.add(requestResult.requestId);
        }
        return result;
    }
}
