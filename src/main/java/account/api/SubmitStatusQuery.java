/*
 * Asks the server for the account's submit status and reports it through the callback. It takes
 * the stored access token for the session's client id, and with none it calls onSuccess at once
 * and sends no request. Otherwise it sends the token with the common params to the session's
 * server URL plus confirmAgeInfoPath, through the signer's queue. The reply's response.is_submit
 * field is then mapped to a callback method. The callback may be null, and each path checks it
 * before use.
 */
package account.api;

import android.text.TextUtils;

import account.signing.ApiRequests;
import net.http.HttpRequest;
import net.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitStatusQuery {
    public static void query(LoginSession2 loginSessionHostInternal, final ThirteenCertificationCallback callback) {
        HttpRequest httpRequest = new HttpRequest();
        String accessToken = loginSessionHostInternal.fetchAccessToken(loginSessionHostInternal.getClientId());
        if (TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onSuccess();
                return;
            }
            return;
        }
        httpRequest.addHeader("Access-Token", accessToken);
        httpRequest.setUrl(loginSessionHostInternal.getServerUrl() + ApiRequests.confirmAgeInfoPath);
        HashMap<String, String> buildCommonParams = ApiRequests.buildCommonParams(loginSessionHostInternal.getClientId());
        ApiRequests.applyHeaders(httpRequest, false, accessToken, buildCommonParams, false);
        ApiRequests.getSigner().enqueue(httpRequest, new HttpCallback() { // from class: account.api.SubmitStatusQuery.1
            @Override // app.http.callback.HttpCallback
            public void onFailure(HttpRequest request, Exception exception) {
                if (callback != null) {
                    callback.onError(exception);
                }
            }

            @Override // app.http.callback.HttpCallback
            public void onResponse(int statusCode, Map<String, List<String>> headers, String body) {
                try {
                    // A body that is not JSON, or one with no response object, throws here and
                    // ends in onError with that exception.
                    String isSubmit = new JSONObject(body).optJSONObject("response").optString("is_submit");
                    // "1" reports true and "0" reports false; any other value, including a missing
                    // field, goes to onCancel.
                    if ("1".equals(isSubmit)) {
                        if (callback != null) {
                            callback.onStatusChanged(true);
                        }
                    } else if ("0".equals(isSubmit)) {
                        if (callback != null) {
                            callback.onStatusChanged(false);
                        }
                    } else {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            }
        });
    }
}
