package upload.gcs;

import android.text.TextUtils;

import com.renvozo.puff.Puff.PuffError;
import com.renvozo.puff.Puff.PuffResponse;

import app.upload.sdk.result.CanceledResult;
import app.puff.upload.log.Logger2;
import app.puff.upload.uploader.common.http.FormClient;

import java.io.IOException;
import java.util.Map;

import l.a0;
import l.b0;
import l.d0;
import l.v;
import l.y;

import org.json.JSONObject;

public abstract class HttpUploader {
    public final a0 client;

    public HttpUploader(a0 client) {
        super();
        this.client = client;
    }

    public static JSONObject parseJson(byte[] body) throws Exception {
        String jsonString = new String(body, "UTF-8");
        if (!TextUtils.isEmpty(jsonString)) {
            return new JSONObject(jsonString);
        }
        return new JSONObject();
    }

    public static String getContentType(d0 response) {
        final y contentType = response.e().k();
        if (contentType == null) {
            return "";
        }
        return contentType.i() + "/" + contentType.h();
    }

    public PuffResponse buildErrorResult(Exception e) {
        Logger2.error("Client error: %s", e);

        int innerCode = CanceledResult.codeOf(e);

        if (innerCode == -999) {
            innerCode = -1;
        }
        PuffError error = new PuffError("upload", e.toString(), innerCode);
        PuffResponse responseResult = new PuffResponse(error);
        return responseResult;
    }

    public PuffResponse parseResponse(d0 response) {
        int code = response.j();

        String reqId = response.z("X-Reqid");
        if (reqId != null) {
            // 把可能的多个 XReqid 简化为一个
            reqId = reqId.trim().split(",")[0];
        }
        String error = null;

        byte[] body = null;
        try {
            body = response.e().g();
        } catch (IOException e) {
            error = e.getMessage();
        }

        JSONObject data = null;
        // 只支持 application/json 格式
        if (getContentType(response).equals("application/json") && body != null) {
            try {
                data = parseJson(body);
                if (response.j() != 200) {
                    error = data.optString("error", new String(body, "utf-8"));
                }
            } catch (Exception e) {
                // 300 以下为成功的请求
                if (response.j() < 300) {
                    error = e.getMessage();
                }
            }

        } else {
            if (body == null) {
                error = "null body";
            } else {
                error = new String(body);
            }
        }

        PuffResponse puffResponse;
        if (!TextUtils.isEmpty(error)) {
            PuffError puffError = new PuffError("upload", error, code);
            puffResponse = new PuffResponse(puffError);
        } else {
            puffResponse = new PuffResponse(code, data);
        }

        puffResponse.requestId = reqId;

        v headers = response.O();
        if (headers != null && headers.size() > 0) {
            puffResponse.headers.putAll(headers.l());
        }
        return puffResponse;
    }

    public PuffResponse executeRequest(b0.a requestBuilder, FormClient.FormRequest request) {
        if (request.headers.size() > 0) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                requestBuilder.f(entry.getKey(), entry.getValue());
            }
        }
        PuffResponse result;

        final FormClient.RequestResult requestResult = new FormClient.RequestResult();
        // 网络请求的 Tag，用于记录请求结果
        requestBuilder.n(requestResult);
        b0 httpRequest = requestBuilder.b();

        try {
            d0 response = client.a(httpRequest).execute();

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
