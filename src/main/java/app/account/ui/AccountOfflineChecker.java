/*
 * Asks the account server whether the current account is offline and reports the outcome through a
 * MeltaZa.OfflineCheckCallback. A uid can be staged in the static pendingUid with setPendingUid
 * before requestCheckOffline is called. The request carries the common client parameters, the
 * chosen uid and the access token. The reply is parsed on arrival and routed to onCheckResult,
 * onComplete or onFailure.
 */
package app.account.ui;

import android.text.TextUtils;

import com.renvozo.library.account.bean.MeltaZaCheckOfflineBean;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.util.MeltaZaLog;

import account.api.MeltaZa;
import account.signing.ApiRequests;
import net.http.HttpRequest;
import net.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountOfflineChecker {
    /**
     * Shared static state that requestCheckOffline reads and then clears; it only matters when no
     * stored user with a positive id exists.
     */
    public static String pendingUid;

    public static void setPendingUid(String uid) {
        pendingUid = uid;
    }

    public static void requestCheckOffline(final MeltaZa.OfflineCheckCallback offlineCheckCallback) {
        final HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl(MeltaZa.getServerUrl() + "/account/check_offline.json");
        HashMap<String, String> params = ApiRequests.buildCommonParams(MeltaZa.getClientId());
        AccountUserBean loadUser = UserStore.loadUser();
        // A stored user with an id above zero wins and the pending uid is the fallback; if neither
        // is present, the request goes out without a uid parameter.
        if (loadUser != null && loadUser.getId() > 0) {
            params.put("uid", String.valueOf(loadUser.getId()));
        } else if (!TextUtils.isEmpty(pendingUid)) {
            params.put("uid", pendingUid);
        }
        // The pending uid is only used for a single request.
        pendingUid = "";
        String accessToken = MeltaZa.getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            httpRequest.addHeader("Access-Token", accessToken);
        }
        // Runs after the uid is settled, so applyHeaders receives params that already include it.
        ApiRequests.applyHeaders(httpRequest, true, accessToken, params, false);
        ApiRequests.getSigner().enqueue(httpRequest, new HttpCallback() {
            @Override
            public void onResponse(int statusCode, Map<String, List<String>> map, String response) {
                // The raw response is only built into a log line when debug logging is enabled.
                if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("requestCheckOffline: ");
                    sb.append(response);
                    MeltaZaLog.debug(sb.toString());
                }
                try {
                    if (statusCode == 200) {
                        MeltaZaCheckOfflineBean meltaZaCheckOfflineBean = GsonUtil.fromJson(response, MeltaZaCheckOfflineBean.class);
                        // Only a 200 reply with meta code 0, offline flag 1 and non-empty text
                        // counts as an offline result. Unparseable JSON makes fromJson return
                        // null, which falls through to onComplete.
                        if (meltaZaCheckOfflineBean != null && meltaZaCheckOfflineBean.getMeta() != null && meltaZaCheckOfflineBean.getMeta().getCode() == 0 && meltaZaCheckOfflineBean.getResponse() != null && meltaZaCheckOfflineBean.getResponse().getOffline() == 1 && !TextUtils.isEmpty(meltaZaCheckOfflineBean.getResponse().getText())) {
                            MeltaZa.OfflineCheckCallback offlineCheckCallback2 = offlineCheckCallback;
                            if (offlineCheckCallback2 == null) {
                                return;
                            }
                            offlineCheckCallback2.onCheckResult(meltaZaCheckOfflineBean);
                            return;
                        }
                        MeltaZa.OfflineCheckCallback offlineCheckCallback3 = offlineCheckCallback;
                        if (offlineCheckCallback3 == null) {
                            return;
                        }
                        offlineCheckCallback3.onComplete();
                        return;
                    }
                    // Any non-200 status is treated as "no offline notice" rather than as a
                    // failure.
                    MeltaZa.OfflineCheckCallback offlineCheckCallback4 = offlineCheckCallback;
                    if (offlineCheckCallback4 == null) {
                        return;
                    }
                    offlineCheckCallback4.onComplete();
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                    MeltaZa.OfflineCheckCallback offlineCheckCallback5 = offlineCheckCallback;
                    if (offlineCheckCallback5 == null) {
                        return;
                    }
                    offlineCheckCallback5.onFailure(e);
                }
            }

            @Override
            public void onFailure(HttpRequest httpRequest2, Exception exc) {
                // Transport failures pass straight through. With a null callback every outcome is
                // dropped silently, but the request is still sent.
                MeltaZa.OfflineCheckCallback offlineCheckCallback2 = offlineCheckCallback;
                if (offlineCheckCallback2 == null) {
                    return;
                }
                offlineCheckCallback2.onFailure(exc);
            }
        });
    }
}
