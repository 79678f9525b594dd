/*
 * Holds the result of one upload: server codes, trace id, raw body, a local error text, collected
 * exceptions and file results. parse fills it from the server's JSON, isSuccess requires both
 * codes to be 0, and getErrorMessage picks a message from either the local error or the codes.
 * Fields default to -1 and null, so a response that was never parsed or was canceled never counts
 * as a success.
 */
package apm.upload;

import android.text.TextUtils;

import app.log.Logger2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse {
    /**
     * -1 marks that no server code was read; extCode uses the same default.
     */
    public int code = -1;
    public int extCode = -1;
    public String traceId = null;
    public String responseBody = null;
    public String errorInfo;
    public List<UploadException2> exceptionsList;
    public List<JSONObject> fileUploadResult;

    public String getResponseBody() {
        return responseBody;
    }

    public String getErrorMessage() {
        String msg;
        // Precedence: a local errorInfo wins, then code 0 yields null even if extCode is nonzero,
        // code -1 yields the generic failure text, and any other code picks a fixed message for
        // extCode 1 to 5 or the generic text otherwise. For example, code 1 with extCode 3 returns
        // the extCode 3 message.
        if (!TextUtils.isEmpty(errorInfo)) {
            msg = errorInfo;
        } else if (code == 0){
            msg = null;
        } else if (code == -1) {
            msg = "请求失败";
        } else {
            switch (extCode) {
                case 1:
                    msg = "获取requestbody发生不可预知的异常";
                    break;
                case 2:
                    msg = "协议解析失败 ";
                    break;
                case 3:
                    msg = "协议可能被篡改 ";
                    break;
                case 4:
                    msg = "协议后续处理失败 ";
                    break;
                case 5:
                    msg = "其它原因";
                    break;
                default:
                    msg = "请求失败";
            }
        }
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtCode(int extCode) {
        this.extCode = extCode;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setExceptions(List<UploadException2> exceptionsList) {
        this.exceptionsList = exceptionsList;
    }

    public void setFileUploadResult(List<JSONObject> fileUploadResult) {
        this.fileUploadResult = fileUploadResult;
    }

    /**
     * Both codes must be 0, so a reply with code 0 but no extCode (left at -1) is a failure, even
     * though getErrorMessage returns null for it.
     */
    public boolean isSuccess() {
        return code == 0 && extCode == 0;
    }

    public static UploadResponse parse(String jsonStr) {
        UploadResponse response = new UploadResponse();
        // Null or empty input returns a default response with both codes at -1 and no body.
        if (TextUtils.isEmpty(jsonStr)) {
            return response;
        }
        try {
            JSONObject res = new JSONObject(jsonStr);
            // The raw body is stored only once the text parses as a JSON object; missing code or
            // extCode keys become -1, and a missing traceId becomes an empty string.
            response.setResponseBody(jsonStr);
            response.setCode(res.optInt("code", -1));
            response.setExtCode(res.optInt("extCode", -1));
            response.setTraceId(res.optString("traceId"));
        } catch (JSONException e) {
            // Malformed JSON is logged and the default response is returned, so it reads as a
            // failure.
            Logger2.logError("decode errors.", e);
        }

        return response;
    }

    @Override
    public String toString() {
        return "ApmResponse{" +
                "code=" + code +
                ", extCode=" + extCode +
                ", traceid='" + traceId + '\'' +
                ", response='" + responseBody + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                ", exceptionsList=" + exceptionsList +
                ", fileUploadResult=" + fileUploadResult +
                '}';
    }
}
