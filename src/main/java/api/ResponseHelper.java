/*
 * Sends Retrofit calls and turns their outcome into one of two callbacks: DataCallback.onData with
 * the payload when the server answers code 100000, or ResultCallback.onResult with a code, a
 * message and possibly data otherwise. enqueue checks connectivity first and never sends when it
 * is down; responses go through handleResponse to dispatchResponse, and transport failures go
 * through handleFailure to reportError. Local failures use code -1 with the mtf_net_connect_error
 * string. Either callback may be null, and the matching outcome is then dropped.
 */
package api;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.finance.R;
import com.renvozo.finance.data.http.model.BaseResponse;

import app.finance.FinanceSdk;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import app.core.util.JsonUtils;
import app.core.util.NetworkUtil;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

public class ResponseHelper {

    public static <U> void enqueue(Call<BaseResponse<U>> call, DataCallback<U> success, ResultCallback<U> callback) {
        // Without network no Call is sent, and the error callback runs at once on the calling
        // thread rather than through the Retrofit callback executor.
        if (NetworkUtil.isNetworkAvailable()) {
            call.enqueue(new Callback<BaseResponse<U>>() {
                @Override
                public void onResponse(@NonNull Call<BaseResponse<U>> call, @NonNull Response<BaseResponse<U>> response) {
                    handleResponse(response, success, callback);
                }

                @Override
                public void onFailure(@NonNull Call<BaseResponse<U>> call, @NonNull Throwable t) {
                    handleFailure(t, callback);
                }
            });
        } else {
            if (null != callback) {
                callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
            }
        }
    }

    public static void handleResponse(Response response, DataCallback success, ResultCallback callback) {
        dispatchResponse(response, success, callback);
    }

    public static void handleFailure(Throwable t, ResultCallback callback) {
        reportError(t, callback);
    }

    /**
     * Whatever the throwable type, IOException or not, the result is code -1 with the
     * connection-error text and no data.
     */
    public static <U> void reportError(Throwable t, ResultCallback<U> callback) {
        if (null != callback) {
            if (t instanceof IOException) {
                callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
            } else {
                callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
            }
        }
    }

    /**
     * A successful HTTP status with a parsed body is judged by the body's code. Every other case
     * reads the error body, which Retrofit leaves null for successful statuses, so a 2xx with no
     * body ends in the final -1 branch.
     */
    public static <U> void dispatchResponse(Response<BaseResponse<U>> response, DataCallback<U> success, ResultCallback<U> callback) {
        BaseResponse<U> model = response.body();
        ResponseBody errResponse = response.errorBody();
        if (response.isSuccessful() && null != model) {
            // code 100000 means success
            if (model.getCode() == 100000) {
                if (null != success) {
                    success.onData(model.getData());
                }
            } else {
                if (null != callback) {
                    // A non-success server code still passes the body's data along, unlike the
                    // error-body path, which always passes null.
                    callback.onResult(model.getCode(), errorMessageOrDefault(model.getMessage()), model.getData());
                }
            }
        } else {
            if (null != errResponse) {
                try {
                    // string() reads and consumes the error body, so it can be read only once; an
                    // I/O or JSON failure here falls to the catch and reports -1.
                    String result = errResponse.string();
                    BaseResponse errorModel = JsonUtils.fromJson(result, BaseResponse.class);
                    // If the error body parses to null, the network error is reported instead.
                    if (null != errorModel && null != callback) {
                        callback.onResult(errorModel.getCode(), errorMessageOrDefault(errorModel.getMessage()), null);
                    } else if (null != callback) {
                        callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != callback) {
                        //network problem
                        callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
                    }
                }
            } else {
                if (null != callback) {
                    //网络错误
                    callback.onResult(-1, FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error), null);
                }
            }
        }
    }

    public static String errorMessageOrDefault(String msg) {
        // TextUtils.isEmpty treats null and "" alike, so both give the default connection-error
        // text.
        if (TextUtils.isEmpty(msg)) {
            return FinanceSdk.getContext().getResources().getString(R.string.mtf_net_connect_error);
        }
        return msg;
    }
}
