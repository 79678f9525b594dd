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
import l.e0;

import p.b;
import p.d;
import p.p_2;

public class ApiResponseHelper {
    public static int successCode = 200;
    public static int unknownErrorCode = -100000;
    public static int errorCode = -100;
    public static String productionUrl = "https://api.wallet.example/";
    public static String betaUrl = "https://beta-api.wallet.example/";
    public static String preUrl2 = "http://pre2-api.wallet.example/";
    public static String preUrl1 = "http://pre1-api.wallet.example";
    /**
     * Changed by setEnvironment. HttpClient2 reads it only when its instance is first created.
     */
    public static String baseUrl = productionUrl;

    public static ApiException toApiException(p_2 response) {
        return parseApiException(response);
    }


    public static Object extractData(p_2<? extends BaseResponse> response) {
        return extractResponseData(response);
    }

    /**
     * If the error body is absent or fails to read or parse, the failure is logged. The result
     * then falls back to unknownErrorCode (-100000).
     */
    public static <T extends BaseResponse> ApiException parseApiException(p_2<T> response) {
        e0 errorBody = null;
        try {
            errorBody = response.d();
            if (errorBody != null) {
                String body = errorBody.H();
                BaseResponse responseBody = (new Gson()).fromJson(body, BaseResponse.class);
                return new ApiException(responseBody.code, responseBody.msg, response.b());
            }

        } catch (Throwable throwable) {
            PayLog.logWarning(Log.getStackTraceString(throwable));
        } finally {
            // The error body is closed on every path, including when parsing throws.
            try {
                if (errorBody != null) {
                    errorBody.close();
                }
            } catch (Throwable throwable) {
                PayLog.logWarning(Log.getStackTraceString(throwable));
            }
        }

        return new ApiException(unknownErrorCode, response.f(), response.b());
    }


    /**
     * Unwraps the data field of an ObjectResponse or ArrayResponse. Any other body type is
     * returned whole.
     */
    public static <T extends BaseResponse> Object extractResponseData(p_2<T> response) {
        BaseResponse body = response.a();
        if (body instanceof ObjectResponse) {
            return ((ObjectResponse) body).data;
        } else if (body instanceof ArrayResponse) {
            return ((ArrayResponse) body).data;
        } else {
            return response.a();
        }
    }

    /**
     * Only codes 0, 1, 2 and 4 select a URL. Any other value, such as 3, leaves baseUrl unchanged.
     */
    public static void setEnvironment(int env) {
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

    /**
     * onStartCall runs before the call is queued, so the listener gets the tag and
     * callback.onStart fires before any result.
     */
    public static <T extends BaseResponse> void enqueue(@NonNull b<T> call,
                                                        @NonNull RequestPresenter<Object> presenter) {
        presenter.onStartCall();
        call.i(new d<T>() {
            @Override
            public void a(@NonNull b<T> call,
                          @NonNull Throwable throwable) {
                presenter.onFailure(throwable);
            }

            @Override
            public void b(@NonNull b<T> call,
                          @NonNull p_2<T> response) {
                T body = response.a();
                // A null body counts as failure. The code comes from the error body when that
                // parses.
                if (body == null) {
                    ApiException apiException = ApiResponseHelper.toApiException(response);
                    presenter.onFailure(apiException);

                } else if (100000 != body.code) {
                    // code 为 100000 时视为成功
                    presenter.onFailure(new ApiException(body.code, body.msg, response.b()));
                } else {
                    // Only the success path calls onCompleteCall. Failures never reach
                    // callback.onComplete.
                    Object data = ApiResponseHelper.extractData(response);
                    presenter.onResult(data);
                    presenter.onCompleteCall();
                }
            }
        });
    }

}
