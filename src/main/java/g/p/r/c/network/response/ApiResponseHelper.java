/*
 * Holds the server base URLs and turns Retrofit responses into either unwrapped data or an
 * ApiException. enqueue drives one call: it signals start on the RequestPresenter, then reports a
 * failure or, when the body code is 100000, passes the unwrapped data to onResult and calls
 * onCompleteCall. setEnvironment must run before HttpClient2 is first built, because the client
 * reads baseUrl only once.
 */
package g.p.r.c.network.response;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.renvozo.pay.internal.network.ApiException;
import com.renvozo.pay.internal.network.response.base.ArrayResponse;
import com.renvozo.pay.internal.network.response.base.BaseResponse;
import com.renvozo.pay.internal.network.response.base.ObjectResponse;

import app.pay.errors.PayLog;
import g.p.r.c.network.RequestPresenter;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiResponseHelper {
    public static int successCode = 200;
    /**
     * Code placed in the ApiException when the error body is missing or cannot be parsed.
     */
    public static int unknownErrorCode = -100000;
    public static int errorCode = -100;
    /**
     * Fixed when the class loads, so the server property must be set before then to take effect.
     */
    public static String productionUrl = serverOr("https://api.wallet.example/");
    public static String betaUrl = "https://beta-api.wallet.example/";
    public static String preUrl2 = "http://pre2-api.wallet.example/";
    public static String preUrl1 = "http://pre1-api.wallet.example";
    /**
     * Starts as productionUrl; HttpClient2 copies it into Retrofit when the client is built.
     */
    public static String baseUrl = productionUrl;

    /**
     * The app's server setting (system property dalvovia.server) when set, else the given URL.
     */
    static String serverOr(String url) {
        String server = System.getProperty("dalvovia.server");
        return server == null || server.isEmpty() ? url : server + "/";
    }

    public static ApiException toApiException(Response response) {
        return parseApiException(response);
    }


    public static Object extractData(Response<? extends BaseResponse> response) {
        return extractResponseData(response);
    }

    /**
     * Reads the error body as a JSON BaseResponse and builds the exception from its code and msg
     * plus the HTTP status. Any failure, such as bad JSON or a JSON null body, is logged and the
     * method falls through to unknownErrorCode with the HTTP reason phrase. The finally block
     * closes the body on every path, the early return included.
     */
    public static <T extends BaseResponse> ApiException parseApiException(Response<T> response) {
        ResponseBody errorBody = null;
        try {
            errorBody = response.errorBody();
            if (errorBody != null) {
                String body = errorBody.string();
                BaseResponse responseBody = (new Gson()).fromJson(body, BaseResponse.class);
                return new ApiException(responseBody.code, responseBody.msg, response.code());
            }

        } catch (Throwable throwable) {
            PayLog.logWarning(Log.getStackTraceString(throwable));
        } finally {
            try {
                if (errorBody != null) {
                    errorBody.close();
                }
            } catch (Throwable throwable) {
                PayLog.logWarning(Log.getStackTraceString(throwable));
            }
        }

        return new ApiException(unknownErrorCode, response.message(), response.code());
    }


    /**
     * Unwraps the data field of an ObjectResponse or ArrayResponse; any other body, null included,
     * is returned as is.
     */
    public static <T extends BaseResponse> Object extractResponseData(Response<T> response) {
        BaseResponse body = response.body();
        if (body instanceof ObjectResponse) {
            return ((ObjectResponse) body).data;
        } else if (body instanceof ArrayResponse) {
            return ((ArrayResponse) body).data;
        } else {
            return response.body();
        }
    }

    public static void setEnvironment(int env) {
        // 1 selects preUrl2 and 4 selects preUrl1; any other value, such as 3, leaves baseUrl
        // unchanged. Only a client built after this call uses the new URL.
        switch (env) {
            case 0:
                baseUrl = productionUrl;
                break;
            case 1:
                baseUrl = preUrl2;
                break;
            case 2:
                baseUrl = betaUrl;
                break;
            case 4:
                baseUrl = preUrl1;
                break;
        }
    }

    public static <T extends BaseResponse> void enqueue(@NonNull Call<T> call,
                                                        @NonNull RequestPresenter<Object> presenter) {
        // Start is signalled before the call is queued, so the listener's tag message is posted
        // before any result.
        presenter.onStartCall();
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(@NonNull Call<T> call,
                          @NonNull Throwable throwable) {
                presenter.onFailure(throwable);
            }

            @Override
            public void onResponse(@NonNull Call<T> call,
                          @NonNull Response<T> response) {
                T body = response.body();
                // The body is null, for example, on a non-2xx status; the error body is parsed
                // instead. A non-null body with any code other than 100000 fails with that code,
                // its msg and the HTTP status.
                if (body == null) {
                    ApiException apiException = ApiResponseHelper.toApiException(response);
                    presenter.onFailure(apiException);

                } else if (100000 != body.code) {
                    // code 为 100000 时视为成功
                    presenter.onFailure(new ApiException(body.code, body.msg, response.code()));
                } else {
                    Object data = ApiResponseHelper.extractData(response);
                    presenter.onResult(data);
                    // Only this success path calls onCompleteCall, so callback.onComplete is not
                    // called on the failure paths. onFinish still fires only once, because the
                    // first cancelCall run clears the listener.
                    presenter.onCompleteCall();
                }
            }
        });
    }

}
