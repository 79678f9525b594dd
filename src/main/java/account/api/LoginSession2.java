/*
 * Holds the account SDK's session state: a login config that is set once, on/off flags, listeners,
 * the login platforms and a list of client ids. Client id and secret come from the config when it
 * supplies them. Otherwise they come from manifest meta-data passed through SecretEncoder and are
 * cached in fields. getServerUrl picks the API host from loginType and the overseas field, and
 * SubmitStatusQuery builds its requests from it and the stored access token. initConfig must run
 * first, since config-backed getters return null, false or a default until then.
 * initBackgroundData then runs on a worker thread to seed the stored token and the client id list.
 */
package account.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.bean.MeltaZaLoginConnectBean;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.open.DeviceMessage;
import com.renvozo.library.account.open.HistoryTokenMessage;
import com.renvozo.library.account.open.PublishStatus;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.core.CommonWebView;

import meltaza.agreement.AgreementHelper;
import account.signing.ApiRequests;
import app.account.ui.AccountTokenStore;
import app.account.ui.DeviceInfo2;
import app.account.ui.SecretEncoder;
import app.account.ui.UiStyleConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginSession2 {
    public String clientId;
    public String clientSecret;
    /**
     * Kept from the first initConfig call only; later configs are ignored.
     */
    @Nullable
    public LoginConfig config;
    public PlatformInterceptor accountWebHandler;
    public WebAccountListener webAccountListener;
    public PlatformLoginListener platformLoginListener;
    public TopBarMaterialDesignListener topBarListener;
    public boolean enabled = true;
    public boolean autoRefresh = true;
    /**
     * Read by getServerUrl: 1 selects the pre hosts, 2 the beta hosts, and 0 or any other value
     * the default hosts.
     */
    public int loginType = 0;
    public boolean webAccountEnabled;
    /**
     * Client ids seen so far, without duplicates. initBackgroundData replaces it with the stored
     * list, and every new entry is saved back to AccountTokenStore.
     */
    public ArrayList<String> tokenHistory;
    public MeltaZaPlatform[] platforms;
    /**
     * Chooses between the two hosts of each pair in getServerUrl. isOverseas returns this field,
     * not the config's isOverseas value, and nothing in this class assigns it.
     */
    public boolean overseas;
    public AccountLogReport logReport;

    /**
     * Returns the config's debug-mode flag, or false before initConfig.
     */
    public boolean isSdkReady() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return false;
        }
        return loginConfig.isDebugMode();
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    /**
     * Passes the pair to the config's setAppCredentials; before initConfig the call does nothing.
     */
    public void setCustomHeader(String name, String value) {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return;
        }
        loginConfig.setAppCredentials(name, value);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnWebAccountListener(WebAccountListener webAccountListener) {
    }

    /**
     * Only the first config is taken. It switches MeltaZaLog on by the config's overseas flag and
     * CommonWebView logging by its verify flag, then hands the device message and its gid to
     * MeltaZa.
     */
    public void initConfig(@NonNull LoginConfig config) {
        if (this.config == null) {
            this.config = config;
            MeltaZaLog.setEnabled(this.config.isOverseas());
            CommonWebView.setWriteLog(this.config.isVerifyEnabled());
            // The device message is dereferenced at once, so a config that returns null here makes
            // the call throw.
            DeviceMessage deviceMessage = this.config.getDeviceMessage();
            MeltaZa.setDeviceMessage(deviceMessage);
            MeltaZa.setSerialNumber(deviceMessage.getGid());
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setTopBarMaterialDesignListener(TopBarMaterialDesignListener topBarListener) {
    }

    public void setPlatforms(MeltaZaPlatform... platforms) {
        this.platforms = platforms;
    }

    /**
     * Empty or null ids are ignored and the list is created on first use. An id already present is
     * neither added nor saved again.
     */
    public final void addTokenHistory(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        if (this.tokenHistory == null) {
            this.tokenHistory = new ArrayList<>();
        }
        if (!this.tokenHistory.contains(clientId)) {
            this.tokenHistory.add(clientId);
            // The whole list is written each time, so the stored copy matches memory after every
            // addition.
            AccountTokenStore.saveClientIdList(this.tokenHistory);
        }
    }

    /**
     * Returns the stored access token for the client id when AccountTokenStore accepts the saved
     * bean as valid, otherwise an empty string. SubmitStatusQuery answers an empty token with
     * onSuccess and sends nothing.
     */
    public String fetchAccessToken(String clientId) {
        MeltaZaLoginConnectBean s = AccountTokenStore.readLoginConnectBean(clientId);
        if (AccountTokenStore.isValid(s)) {
            return s.getAccess_token();
        }
        return "";
    }

    /**
     * A report object already assigned to the public field is returned as is; otherwise the
     * default adapter is built once.
     */
    public AccountLogReport getLogReport() {
        if (this.logReport == null) {
            // The second null check under the class lock stops two threads that both saw null from
            // each building an adapter.
            synchronized (LoginSession2.class) {
                if (this.logReport == null) {
                    // Default adapter: params go to MeltaZaLog at the matching level, reason is
                    // not logged, and params must be non-null.
                    this.logReport = new AccountLogReport() { // from class: account.api.LoginSession2.1
                        @Override // com.renvozo.library.account.open.AccountLogReport
                        public void report(AccountLogReport.Level level, String reason, JSONObject params) {
                            switch (level) {
                                case D:
                                    MeltaZaLog.debug(params.toString());
                                    return;
                                case I:
                                    MeltaZaLog.info(params.toString());
                                    return;
                                case W:
                                    MeltaZaLog.warn(params.toString());
                                    return;
                                case E:
                                    MeltaZaLog.error(params.toString());
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                }
            }
        }
        return this.logReport;
    }

    public int getLoginType() {
        return this.loginType;
    }

    /**
     * Null before initConfig, otherwise the config's getTag value.
     */
    @Nullable
    public String getAppKey() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return null;
        }
        return loginConfig.getTag();
    }

    /**
     * Null before initConfig, otherwise the config's getLoginHandler value.
     */
    @Nullable
    public UiStyleConfig getNetworkConfig() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return null;
        }
        return loginConfig.getLoginHandler();
    }

    /**
     * Null before initConfig, otherwise the config's getExtraParams value.
     */
    public String getChannel() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return null;
        }
        return loginConfig.getExtraParams();
    }

    public TopBarMaterialDesignListener getTopBarListener() {
        return this.topBarListener;
    }

    public MeltaZaPlatform[] getPlatforms() {
        return this.platforms;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getServerUrl() {
        // A replacement server on this machine (the system property that it sets) takes the place
        // of every environment's host.
        String local = System.getProperty("dalvovia.server");
        if (!TextUtils.isEmpty(local)) {
            return local;
        }
        // Example: loginType 2 with overseas false gives betaApiUrl, and loginType 1 with overseas
        // true gives gPreApiUrl. loginType 0 or 5 keeps the default picked here, apiUrl or
        // gApiUrl.
        String url = isOverseas() ? ApiRequests.gApiUrl : ApiRequests.apiUrl;
        int loginType = getLoginType();
        if (loginType != 1) {
            if (loginType == 2) {
                url = isOverseas() ? ApiRequests.betaApiAltUrl : ApiRequests.betaApiUrl;
            }
        } else if (isOverseas()) {
            url = ApiRequests.gPreApiUrl;
        } else {
            url = ApiRequests.preApiUrl;
        }
        return url;
    }

    public String getClientSecret() {
        return loadClientSecret();
    }

    public String getClientId() {
        return loadClientId();
    }

    /**
     * A non-empty app key in the config wins and is not cached. Otherwise the manifest
     * ACCOUNT_CLIENT_ID meta-data is encoded once and kept in clientId.
     */
    public String loadClientId() {
        LoginConfig loginConfig = this.config;
        if (loginConfig != null && !TextUtils.isEmpty(loginConfig.getAppKey())) {
            return this.config.getAppKey();
        }
        // Loaded only while the field is null, so an empty result is kept, unlike the secret
        // below.
        if (this.clientId == null) {
            this.clientId = SecretEncoder.encode(DeviceInfo2.getMetaDataValue(BaseApplication.getApplication(), "ACCOUNT_CLIENT_ID"), false);
        }
        return this.clientId;
    }

    /**
     * Same lookup as loadClientId, using the config's secret key and the ACCOUNT_CLIENT_SECRET
     * meta-data.
     */
    public String loadClientSecret() {
        LoginConfig loginConfig = this.config;
        if (loginConfig != null && !TextUtils.isEmpty(loginConfig.getSecretKey())) {
            return this.config.getSecretKey();
        }
        // Checked for empty rather than null, so an empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(this.clientSecret)) {
            this.clientSecret = SecretEncoder.encode(DeviceInfo2.getMetaDataValue(BaseApplication.getApplication(), "ACCOUNT_CLIENT_SECRET"), false);
        }
        return this.clientSecret;
    }

    public PlatformInterceptor getAccountWebHandler() {
        return this.accountWebHandler;
    }

    public PlatformLoginListener getPlatformLoginListener() {
        return this.platformLoginListener;
    }

    /**
     * Null before initConfig, otherwise the config's event listener.
     */
    @Nullable
    public AccountStatusProvider getUserInfo() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return null;
        }
        return loginConfig.getEventListener();
    }

    /**
     * Defaults to RELEASE when no config has been set.
     */
    public PublishStatus getPublishStatus() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return PublishStatus.RELEASE;
        }
        return loginConfig.getPublishStatus();
    }

    public void setPlatformLoginListener(PlatformLoginListener platformLoginListener) {
        this.platformLoginListener = platformLoginListener;
    }

    public WebAccountListener getWebAccountListener() {
        return this.webAccountListener;
    }

    /**
     * Does nothing before initConfig. Call setPlatforms first, because the platforms are copied
     * into the config here.
     */
    @WorkerThread
    public void initBackgroundData() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return;
        }
        loginConfig.setPlatforms(this.platforms);
        HistoryTokenMessage historyToken = this.config.getHistoryToken();
        // A history token from the config is copied field by field into a new connect bean. That
        // bean is written under the current client id, replacing what was stored there.
        if (historyToken != null) {
            MeltaZaLoginConnectBean meltaZaLoginConnectBean = new MeltaZaLoginConnectBean();
            meltaZaLoginConnectBean.setAccess_token(historyToken.getAccess_token());
            meltaZaLoginConnectBean.setRefresh_time(historyToken.getRefresh_time());
            meltaZaLoginConnectBean.setRefresh_token(historyToken.getRefresh_token());
            meltaZaLoginConnectBean.setRefresh_expires_at(historyToken.getRefresh_expires_at());
            meltaZaLoginConnectBean.setExpires_at(historyToken.getExpires_at());
            AccountTokenStore.writeLoginConnectBean(meltaZaLoginConnectBean, getClientId());
        }
        // The stored id list replaces the in-memory list; the current client id is then added and
        // saved if new.
        this.tokenHistory = AccountTokenStore.loadClientIdList();
        addTokenHistory(getClientId());
        // The log line is built only when the debug level is not NONE.
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("initDataInBackground()->  host clientId:" + getClientId());
        }
        AgreementHelper.setAgreementBean(this.config.getAgreementBean());
    }

    public boolean isWebAccountEnabled() {
        return this.webAccountEnabled;
    }

    /**
     * Returns the config's QR flag, or false before initConfig.
     */
    public boolean isAgreementAccepted() {
        LoginConfig loginConfig = this.config;
        if (loginConfig == null) {
            return false;
        }
        return loginConfig.isQrEnabled();
    }

    public boolean isOverseas() {
        return this.overseas;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public String getSdkVersion() {
        return "3.5.4";
    }
}
