package account.api;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.bean.MeltaZaAgreementBean;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.open.DefaultMTAccountLoginListener;
import com.renvozo.library.account.open.DeviceMessage;
import com.renvozo.library.account.open.HistoryTokenMessage;
import com.renvozo.library.account.open.PublishStatus;
import com.renvozo.library.account.util.AccountLanauageUtil;

import account.login.AccountEventRegistry;
import app.account.ui.UiStyleConfig;
import app.coroutine.scope.CallbackHolder;
import app.coroutine.scope.LoginEventDispatcher;

import g.p.x.registry.HandlerRegistry;
import app.webview.callback.ProgressListener;

/**
 * Account SDK configuration, created through {@link Builder}.
 */
public class LoginConfig {

    public MeltaZaAgreementBean agreementBean;
    public String tag;
    public UiStyleConfig loginHandler;
    public boolean overseas;
    public boolean verifyEnabled;
    public boolean debugMode;
    public String appKey;
    public String secretKey;
    /**
     * Never null: the Builder substitutes a default DeviceMessage when none is given.
     */
    @NonNull
    public final DeviceMessage deviceMessage;
    public final PublishStatus publishStatus;
    public boolean qrEnabled;
    public final AccountStatusProvider eventListener;
    public boolean autoCheck = true;
    public String extraParams;
    public HistoryTokenMessage historyToken;

    /**
     * Builder for the config.
     */
    public static class Builder {

        public final String tag;
        public MeltaZaAgreementBean agreementBean;
        public boolean overseas;
        public boolean verifyEnabled;
        public UiStyleConfig loginHandler;
        public AccountLanauageUtil.AccountLanuage productLanguage;
        public boolean debugMode;
        public String extraParams;
        @Nullable
        public ProgressListener tokenListener;
        public HandlerRegistry.Dispatcher sdkListener;
        public String appKey;
        public String secretKey;
        public MeltaZaPlatform[] platforms;
        /**
         * RELEASE unless setPublishStatus changes it.
         */
        public PublishStatus publishStatus = PublishStatus.RELEASE;
        public DeviceMessage deviceMessage;
        public HistoryTokenMessage historyToken;
        public boolean qrEnabled;
        @Nullable
        public AccountStatusProvider eventListener;
        public boolean checkAgreement = true;
        public boolean autoCheck = true;


        /**
         * Creates a config builder.
         *
         * @param tag caller tag
         */
        public Builder(
                @NonNull final String tag,
                @Nullable final DeviceMessage deviceMessage
        ) {
            this.tag = tag;
            if (deviceMessage == null) {
                this.deviceMessage = new DeviceMessage("");
            } else {
                this.deviceMessage = deviceMessage;
            }
        }

        /**
         * Creates the config.
         *
         * @return config
         */
        public LoginConfig build() {
            return new LoginConfig(this);
        }

        /**
         * Sets agreement bean and its related listener.
         *
         * @param agreementBean agreement descriptor
         * @param listener      callback bridge for account events
         * @return builder
         */
        public Builder setAgreement(final MeltaZaAgreementBean agreementBean,
                                    final AccountStatusProvider listener) {
            // Also sets the event listener, replacing any set earlier.
            this.agreementBean = agreementBean;
            this.eventListener = listener;
            return this;
        }


        /**
         * Sets the UI style configuration.
         *
         * @param loginHandler ui style configuration
         * @return self
         */
        public Builder setLoginHandler(final UiStyleConfig loginHandler) {
            this.loginHandler = loginHandler;
            return this;
        }

        /**
         * Sets overseas mode flags.
         *
         * @param overseas whether overseas flow is used
         * @return self
         */
        public Builder setOverseasVerify(final boolean overseas, final boolean verifyEnabled) {
            this.overseas = overseas;
            this.verifyEnabled = verifyEnabled;
            return this;
        }

        /**
         * Overrides the publish status.
         *
         * @param publishStatus publish status
         * @return self
         */
        public Builder setPublishStatus(final PublishStatus publishStatus) {
            this.publishStatus = publishStatus;
            return this;
        }

    }

    /**
     * Building has global side effects. A token listener replaces the dispatcher's callback
     * holder, and the SDK listener is installed in HandlerRegistry, so the last config built wins.
     * Builder values are copied once; later Builder changes do not reach this config.
     */
    public LoginConfig(Builder builder) {
        deviceMessage = builder.deviceMessage;
        historyToken = builder.historyToken;
        agreementBean = builder.agreementBean;
        tag = builder.tag;
        overseas = builder.overseas;
        verifyEnabled = builder.verifyEnabled;
        loginHandler = builder.loginHandler;
        debugMode = builder.debugMode;
        appKey = builder.appKey;
        secretKey = builder.secretKey;
        publishStatus = builder.publishStatus;
        qrEnabled = builder.qrEnabled;
        eventListener = builder.eventListener;
        autoCheck = builder.autoCheck;
        extraParams = builder.extraParams;
        // The token listener is registered wrapped in ForwardingListener, so it is bypassed while
        // logged in.
        if (builder.tokenListener != null) {
            AccountEventRegistry.register();
            LoginEventDispatcher dispatcher = LoginEventDispatcher.getInstance();
            CallbackHolder callbackHolder = new CallbackHolder();
            callbackHolder.setCallback(new ForwardingListener(builder.tokenListener));
            dispatcher.setCallbackHolder(callbackHolder);
        }
        if (builder.sdkListener == null) {
            // Written back into the builder, so building again from it reuses this same default
            // listener.
            builder.sdkListener = new DefaultMTAccountLoginListener();
        }
        HandlerRegistry.INSTANCE.setListener(
                builder.sdkListener);
    }

    /**
     * Returns the configured agreement descriptor.
     *
     * @return agreement bean
     */
    public MeltaZaAgreementBean getAgreementBean() {
        return agreementBean;
    }

    /**
     * Returns the caller tag.
     *
     * @return tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns the configured UI provider.
     *
     * @return ui style config
     */
    public UiStyleConfig getLoginHandler() {
        return loginHandler;
    }

    /**
     * Returns the extra parameters.
     */
    public String getExtraParams() {
        return extraParams;
    }

    /**
     * Returns the app key.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the secret key.
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * Returns the current device message.
     *
     * @return device message
     */
    public @NonNull DeviceMessage getDeviceMessage() {
        return deviceMessage;
    }

    /**
     * Returns the history token message.
     *
     * @return history token message
     */
    public HistoryTokenMessage getHistoryToken() {
        return historyToken;
    }

    /**
     * Returns the event listener.
     *
     * @return event listener
     */
    public @Nullable
    AccountStatusProvider getEventListener() {
        return eventListener;
    }

    /**
     * Returns the publish status.
     *
     * @return publish status
     */
    public PublishStatus getPublishStatus() {
        return publishStatus;
    }

    /**
     * Returns whether the QR login flow is enabled.
     *
     * @return true when qr login is enabled
     */
    public boolean isQrEnabled() {
        return qrEnabled;
    }

    /**
     * Returns whether the client is in overseas mode.
     *
     * @return true if enabled
     */
    public boolean isOverseas() {
        return overseas;
    }

    /**
     * Returns whether debug mode is enabled.
     *
     * @return true if enabled
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * @return auto check flag
     */
    public boolean isAutoCheck() {
        return autoCheck;
    }

    /**
     * Returns whether verification is enabled.
     */
    public boolean isVerifyEnabled(){
        return verifyEnabled;
    }

    /**
     * Sets the app key and secret.
     *
     * @param appKey    app key
     * @param secretKey secret key
     */
    public void setAppCredentials(String appKey, String secretKey) {
        // Changes this config after build; nothing is registered again.
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * Passes the login platforms to the SDK.
     *
     * @param platforms options
     */
    public void setPlatforms(MeltaZaPlatform[] platforms) {
        // Not stored on this config; the platforms go straight to MeltaZa.
        MeltaZa.setPlatforms(platforms);
    }

    /**
     * Forwards progress callbacks to the wrapped listener unless already logged in.
     */
    public static class ForwardingListener implements ProgressListener {

        public final ProgressListener delegate;

        public ForwardingListener(final ProgressListener listener) {
            this.delegate = listener;
        }

        /**
         * Notifies a login success when logged in, otherwise delivers the callback to the delegate.
         */

        @Override
        public void onProgress(int resultCode) {
            // While logged in the delegate never sees the callback and resultCode is dropped.
            // Success is notified only when the access token is non-empty.
            if (MeltaZa.isLoggedIn()) {
                String accessToken = MeltaZa.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    LoginEventDispatcher.getInstance().notifyLoginSuccess(accessToken);
                }
                return;
            }
            if (delegate != null) {
                delegate.onProgress(resultCode);
            }
        }
    }

}
