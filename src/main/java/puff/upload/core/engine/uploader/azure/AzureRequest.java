/*
 * Base for Azure calls that sends an OkHttp request synchronously on a given client and turns the
 * outcome into a Puff response. sendRequest copies the request's headers and runs the call. A
 * received response goes through createResponse, and any thrown exception goes through
 * createErrorResponse. sendRequest then records the request id in statistics when one was
 * captured.
 */
package puff.upload.core.engine.uploader.azure;

import android.text.TextUtils;

import com.renvozo.puff.Puff;

import app.upload.sdk.uploader.form.client.FormClient;
import app.upload.sdk.result.CanceledResult;
import app.puff.upload.log.Logger2;
import app.upload.service.UploadStatistics;

import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.MediaType;

import org.json.JSONObject;

public abstract class AzureRequest {
    public final OkHttpClient httpClient;

    public AzureRequest(final OkHttpClient client) {
        httpClient = client;
    }

    public static JSONObject parseJson(byte[] bodyData) throws Exception {
        String bodyString = new String(bodyData, "UTF-8");
        // An empty body gives an empty object instead of a parse error.
        return TextUtils.isEmpty(bodyString) ? new JSONObject() : new JSONObject(bodyString);
    }

    public static String getContentType(Response okResponse) {
        MediaType type = okResponse.body().contentType();
        // Parameters are dropped, so "application/json; charset=utf-8" compares as
        // "application/json".
        return type != null ? (type.type() + "/" + type.subtype()) : "";
    }

    public Puff.PuffResponse createErrorResponse(Exception e) {
        Logger2.infoFormat("Client error: %s", e);

        int code = CanceledResult.errorCodeOf(e);
        // -999 统一转换为 -1
        if (code == -999) {
            code = -1;
        }

        Puff.PuffError error = new Puff.PuffError("upload", e.toString(), code);
        return new Puff.PuffResponse(error);
    }

    /**
     * 解析http response
     */
    public Puff.PuffResponse createResponse(Response okResponse) {
        int statusCode = okResponse.code();
        Logger2.debugFormat("AbstractAzureRequest - createResponseByOkResponse  statuCode : %s", statusCode);
        String requestId = okResponse.header("X-Reqid");
        // Only the first comma-separated value is kept, trimmed: "abc , def" becomes "abc".
        requestId = requestId == null ? null : requestId.trim().split(",")[0];

        JSONObject body = null;
        String errorMsg = null;
        byte[] bodyData = null;

        try {
            bodyData = okResponse.body().bytes();
        } catch (IOException e) {
            errorMsg = e.getMessage();
        }

        if (getContentType(okResponse).equals("application/json") && bodyData != null) {
            try {
                body = parseJson(bodyData);
                if (okResponse.code() != 200) {
                    errorMsg = body.optString("error", new String(bodyData, "utf-8"));
                }
            } catch (Exception e) {
                // A parse failure is reported as an error only below 300; at 300 or above, the
                // status code alone carries the failure.
                if (okResponse.code() < 300) {
                    errorMsg = e.getMessage();
                }
            }
        } else if (bodyData == null) {
            errorMsg = "null body";
        } else {
            // Any non-empty non-JSON body becomes the error text whatever the status, while an
            // empty body leaves the message empty and yields a success response with a null body.
            errorMsg = new String(bodyData);
        }

        Puff.PuffResponse response = null;
        if (!TextUtils.isEmpty(errorMsg)) {
            Puff.PuffError error = new Puff.PuffError("upload", errorMsg, statusCode);
            response = new Puff.PuffResponse(error);
        } else {
            response = new Puff.PuffResponse(statusCode, body);
        }
        response.requestId = requestId;

        // 解析上传的返回的header
        Headers headers = okResponse.headers();
        if (headers != null && headers.size() > 0) {
            response.headers.putAll(headers.toMultimap());
        }
        return response;
    }

    /**
     * 把 okhttp request 发出去，返回上传结果
     */
    public Puff.PuffResponse sendRequest(Request.Builder builder, final FormClient.FormRequest request) {
        if (request.headers.size() > 0) {
            // request.headers must be non-null; header() replaces any value already set for the
            // same name.
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }

        // 添加用于获取 x-reqid 的包装
        FormClient.RequestResult result = new FormClient.RequestResult();
        // The result object rides along as the request tag; if its requestId is filled in during
        // the call, it is added to the statistics below.
        builder.tag(result);

        Request okRequest = builder.build();
        Puff.PuffResponse response = null;

        try {
            Response okResponse = httpClient.newCall(okRequest).execute();
            response = createResponse(okResponse);
        } catch (Exception e) {
            // Any exception from executing the call or building the response becomes an error
            // response instead of propagating, so callers always get a non-null response.
            response = createErrorResponse(e);
        }

        // 统计requestId
        if (!TextUtils.isEmpty(result.requestId)) {
            UploadStatistics statics = request.statistics;
            if (statics != null) {
                statics.requestIds.add(result.requestId);
            }
        }

        Logger2.debugFormat("AbstractAzureRequest.sendRequest() statusCode: %d", response.statusCode);
        return response;
    }
}
