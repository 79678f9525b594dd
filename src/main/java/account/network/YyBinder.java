/*
 * Binds a YY account to the signed-in account by posting yyuid and ticket, with the current access
 * token, to the server's bind endpoint through the ApiRequests signer. It returns silently when
 * yyuid, ticket or the token is empty. When needUpdate is set, the response body's meta code
 * decides whether MTYYSDK is asked to update its web token.
 */
package account.network;

import android.text.TextUtils;

import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.yy.MTYYSDK;

import account.api.MeltaZa;
import account.signing.ApiRequests;

import net.http.HttpRequest;
import net.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YyBinder {
    /**
     * needUpdate is only read in onResponse; when it is false the response body is ignored
     * entirely.
     */
    public static void bindYyAccount(String yyuid, String ticket, final boolean needUpdate) {
        if (TextUtils.isEmpty(yyuid) || TextUtils.isEmpty(ticket)) {
            return;
        }
        String accessToken = MeltaZa.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        HttpRequest request = new HttpRequest();
        request.setUrl(MeltaZa.getServerUrl() + "/yy/bind.json");
        if (!TextUtils.isEmpty(accessToken)) {
            request.addHeader("Access-Token", accessToken);
        }

        HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
        params.put("ticket", ticket);
        params.put("yyuid", yyuid);

        ApiRequests.applyHeaders(request, false, accessToken, params, false);

        try {
            ApiRequests.getSigner().enqueue(request, new HttpCallback() {
                @Override
                public void onFailure(HttpRequest request, Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                }

                @Override
                public void onResponse(int statusCode, Map<String, List<String>> headers, String data) {
                    if (needUpdate && !TextUtils.isEmpty(data)) {
                        try {
                            JSONObject respJson = new JSONObject(data);
                            // If meta is absent, optJSONObject yields null and the resulting
                            // exception is caught and logged below; a missing code gives null,
                            // which does not match.
                            String errorCode = respJson.optJSONObject("meta").optString("code", null);
                            if ("2010".equals(errorCode)) {
                                // The HTTP status code is not checked; only the body's meta code
                                // decides whether updateWebToken(false) runs.
                                MTYYSDK.updateWebToken(false);
                            }
                        } catch (Throwable t) {
                            MeltaZaLog.error(t.toString(), t);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures thrown synchronously by enqueue; request failures arrive in
            // onFailure instead.
            MeltaZaLog.error(e.toString(), e);
        }

    }
}
