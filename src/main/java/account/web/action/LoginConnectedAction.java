/*
 * Completes a login reported by a web page by exchanging the page's token for one issued to this
 * app's client, then stores the result and notifies listeners. handle() takes the JSON string
 * under "data". processLogin parses it into a login bean and, when it has an access token,
 * enqueues a grant request carrying the page's token and this client's id and secret.
 * TokenResponseCallback checks the reply and copies its token fields onto the parsed bean. It then
 * saves user and token, refreshes the status provider and fires the web account listener
 * callbacks.
 */
package account.web.action;

import android.text.TextUtils;

import com.renvozo.library.account.bean.MeltaZaLoginSuccessBean;
import com.renvozo.library.account.bean.MeltaZaRefreshTokenBean;
import com.renvozo.library.account.open.AccountUserBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.util.MeltaZaLog.DebugLevel;

import account.api.MeltaZa;
import account.api.AccountStatusProvider;
import account.api.WebAccountListener;
import account.signing.ApiRequests;
import app.account.ui.AccountTokenStore;
import app.account.ui.AccountUserStore;
import app.account.ui.GsonUtil;

import net.http.HttpRequest;
import net.http.HttpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定成功后数据处理
 */
public class LoginConnectedAction extends JsActionHandler {

    @Override
    public boolean handle(JSONObject object) {
        if (object == null) {
            return false;
        }

        // The value is itself a JSON string of the login payload; an absent key gives an empty
        // string and returns false.
        String isLogged = object.optString("data");
        if (TextUtils.isEmpty(isLogged)) {
            return false;
        }
        processLogin(isLogged);

        return true;
    }

    public final void processLogin(String isLogged) {
        if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
            MeltaZaLog.info("dealJsWithAction -> web post loginConnected");
        }
        if (TextUtils.isEmpty(isLogged)) {
            return;
        }
        MeltaZaLoginSuccessBean connectBean = GsonUtil.fromJson(isLogged, MeltaZaLoginSuccessBean.class);
        // Without an access token there is nothing to authorise the grant call with, so the flow
        // stops with only a log line.
        if (connectBean == null || TextUtils.isEmpty(connectBean.getAccess_token())) {
            if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
                MeltaZaLog.warn(">>>>> dealJsWithAction failed ! connectBean is null or token is empty ");
            }
            return;
        }

        HttpRequest request = new HttpRequest();
        request.setUrl(MeltaZa.getServerUrl() + ApiRequests.grantByClientPath);
        if (!TextUtils.isEmpty(connectBean.getAccess_token())) {
            request.addHeader("Access-Token", connectBean.getAccess_token());
        }

        // Common params are built for the page's client id while the to_grant fields name this
        // app's client, so the request carries both the source and the target client.
        HashMap<String, String> params = ApiRequests.buildCommonParams(String.valueOf(connectBean.getClient_id()));
        params.put("to_grant_client_id", MeltaZa.getClientId());
        params.put("to_grant_client_secret", MeltaZa.getClientSecret());
        ApiRequests.applyHeaders(request, false, connectBean.getAccess_token(), params, false);
        // The callback keeps both the raw JSON and the parsed bean; the bean is what gets updated
        // and saved on success.
        ApiRequests.getSigner().enqueue(request, new TokenResponseCallback(isLogged, connectBean));

    }


    public static class TokenResponseCallback extends HttpCallback {

        public String originalJson;
        public MeltaZaLoginSuccessBean loginBean;


        public TokenResponseCallback(String originalJson, MeltaZaLoginSuccessBean loginBean) {
            this.loginBean = loginBean;
            this.originalJson = originalJson;
        }

        @Override
        public void onResponse(int statusCode, Map<String, List<String>> headers, String response) {
            // Any non-200 reply ends the flow without notifying anyone.
            if (statusCode != 200) {
                return;
            }

            MeltaZaRefreshTokenBean tokenBean = null;
            JSONObject jsonObject = null;
            try {
                tokenBean = GsonUtil.fromJson(response, MeltaZaRefreshTokenBean.class);
                // Re-parsing originalJson only checks that it is valid JSON; a failure leaves
                // jsonObject null and stops the flow below.
                jsonObject = new JSONObject(originalJson);
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }

            MeltaZaRefreshTokenBean.ResponseBean dataBean = null;
            if (tokenBean != null) {
                dataBean = tokenBean.getResponse();
                MeltaZaRefreshTokenBean.MetaBean metaBean = tokenBean.getMeta();
                // A non-zero meta code, a missing response or a reply asking for a phone number
                // aborts before anything is saved.
                if ((metaBean != null && metaBean.getCode() != 0)
                        || dataBean == null || dataBean.isNeed_phone()) {
                    if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
                        MeltaZaLog.warn(">>>>> web data change error:" + response);
                    }
                    return;
                }
            }
            if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
                MeltaZaLog.info("TokenResponseCallback : response received");
            }
            // This also covers an unparseable reply, where tokenBean and so dataBean stay null.
            if (loginBean == null || jsonObject == null || dataBean == null) {
                return;
            }
            AccountUserBean userBean = loginBean.getUser();
            if (userBean != null) {
                if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
                    MeltaZaLog.info("TokenResponseCallback : web post user：" + userBean.toString());
                }
                // The user is saved only when the payload carried one, together with the device
                // login password from the grant reply.
                AccountUserStore.saveUser(userBean, loginBean.getPlatform(), dataBean.getDevice_login_pwd());
            }

            // Tokens and expiry times from the grant reply replace the page's values on the bean
            // before it is stored under this app's client id.
            loginBean.setWebview_token(dataBean.getWebviewToken());
            loginBean.setAccess_token(dataBean.getAccess_token());
            loginBean.setRefresh_time(dataBean.getRefresh_time());
            loginBean.setExpires_at(dataBean.getExpires_at());
            loginBean.setRefresh_token(dataBean.getRefresh_token());
            loginBean.setRefresh_expires_at(dataBean.getRefresh_expires_at());

            AccountTokenStore.saveToken(loginBean, MeltaZa.getClientId());

            final WebAccountListener listener = MeltaZa.getWebAccountListener();
            final AccountStatusProvider statusProvider = MeltaZa.getAccountStatusProvider();

            // Asks the provider to refresh only when it does not already report a logged-in state.
            if (statusProvider != null && !statusProvider.isLoggedInStatus()) {
                statusProvider.refreshStatus();
            }
            if (listener != null) {
                listener.onLogin();

                // After onLogin, is_register == 1 (a new account) triggers onRegister; any other
                // value triggers onSignIn.
                if (1 == loginBean.getIs_register()) {
                    listener.onRegister();
                } else {
                    listener.onSignIn();
                }
            } else {
                if (MeltaZaLog.getLevel() != DebugLevel.NONE) {
                    MeltaZaLog.warn("TokenResponseCallback failed ! OnWebAccountListener is null ");
                }
            }
        }

        @Override
        public void onFailure(HttpRequest request, Exception exception) {

        }

    }

}
