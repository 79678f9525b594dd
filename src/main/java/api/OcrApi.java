/*
 * Static wrappers around the auth.api.OcrApi Retrofit service on HostConfig.richUrl: each builds
 * one Call from its arguments and passes it to ResponseHelper.enqueue, which delivers the server
 * data to success or a code and message to error.
 */
package api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.OcrResultModel;
import com.renvozo.finance.features.auth.model.OcrTemplateModel;

import http.DataClient;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import auth.config.HostConfig;

import auth.model.EmptyResponse;
import retrofit2.Call;

import java.util.Map;

public class OcrApi extends ResponseHelper {

    public static auth.api.OcrApi service = new DataClient<>(auth.api.OcrApi.class, HostConfig.richUrl).getData();

    public static void recognizeCard(int bizCode, String url, int types, DataCallback<OcrResultModel> success, ResultCallback<OcrResultModel> error) {
        Call<BaseResponse<OcrResultModel>> call = service.checkOcr(bizCode, url, types);
        enqueue(call, success, error);
    }

    /**
     * The caller's map is passed to reportDeviceInfo without changes here; only the DataClient
     * interceptor touches the request afterwards.
     */
    public static void submitOcrData(Map<String, Object> params, DataCallback<EmptyResponse> success, ResultCallback<EmptyResponse> error) {
        Call<BaseResponse<EmptyResponse>> call = service.reportDeviceInfo(params);
        enqueue(call, success, error);
    }

    public static void fetchOcrTemplate(String bizCode, DataCallback<OcrTemplateModel> success, ResultCallback<OcrTemplateModel> error) {
        Call<BaseResponse<OcrTemplateModel>> call = service.getOcrTemplate(bizCode);
        enqueue(call, success, error);
    }

}
