/*
 * Hosts the account web page in a WebView and bridges it to native login, pickers and photo
 * cropping. Before any page loads, onCreateView configures the view and top bar and starts a
 * JsDataLoader; only when that background task finishes does the page get its headers and
 * extra.url. Requests from the page arrive as protocol URLs through handleProtocolUrl, whose
 * UriHandler calls back into the listener methods here, which start platform logins, pickers or
 * activities. Results come back through onActivityResult and are usually returned to the page with
 * evaluateJs and buildJsCall. Shared state such as pageLoaded, referUrl, hasLoaded and
 * platformResults decides how back, close and finish behave.
 */
package com.renvozo.library.account.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.MeltaZaExtra;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.api.CnCyBerIdentityVerifier;
import com.renvozo.library.account.bean.MeltaZaClientConfigs;
import com.renvozo.library.account.bean.MeltaZaContryBean;
import com.renvozo.library.account.bean.MeltaZaMTAppClientInfo;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.city.activity.MeltaZaMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.MeltaZaMobileCodeBean;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.PlatformToken;
import com.renvozo.library.account.photocrop.MeltaZaCropExtra;
import com.renvozo.library.account.photocrop.MeltaZaPhotoCropActivity;
import com.renvozo.library.account.protocol.MeltaZaCommandProtocol;
import com.renvozo.library.account.protocol.MeltaZaJsFunAccountSwitch;
import com.renvozo.library.account.protocol.MeltaZaJsFunSelectCountryCodes;
import com.renvozo.library.account.protocol.MeltaZaJsFunSelectDate;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.widget.MeltaZaLoadingView;
import com.renvozo.library.account.widget.MeltaZaMDTopBarView;
import com.renvozo.library.account.widget.MeltaZaTopBar;
import com.renvozo.library.account.widget.MeltaZaWebView;
import com.renvozo.library.account.yy.MTYYSDK;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;

import account.network.AccountEventCallback;
import app.account.login.ActivityLabelHolder;
import app.lib.account.sdk.login.data.AccountActivityRef;
import account.api.MeltaZa;
import account.api.PlatformLoginListener;
import account.api.TopBarMaterialDesignListener;
import account.event.AccountLiveEvent;
import account.photocrop.PhotoCropFiles;
import account.huawei.HuaweiAvailability;
import account.huawei.HuaweiLoginHelper;
import account.webjs.UriHandler;
import account.datepicker.DatePickerHelper;
import app.credentials.CallbackMarker;
import app.account.ui.AccountUiConfig;
import app.account.ui.WeakTargetAsyncTask;
import app.account.ui.DeviceInfo2;
import app.account.ui.GsonUtil;
import app.account.ui.AccountUserStore;
import app.io.FileUtils;
import app.base.util.view.display.DensityUtils;
import app.res.ColorUtils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 可显示WebView的Fragment
 */
public class MeltaZaWebViewFragment
    extends AbstractMeltaZaWebViewFragment
    implements UriHandler.Listener, View.OnClickListener, AccountEventCallback {
    public static final String TAG = MeltaZaWebViewFragment.class.getName();
    public MeltaZaLoadingView loadingView;
    /**
     * onCreateView inflates exactly one of mdTopBar and topBar, chosen by
     * AccountUiConfig.isSmsLoginEnabled, and the other stays null, so every method that touches a
     * top bar null-checks both.
     */
    public MeltaZaMDTopBarView mdTopBar;
    public MeltaZaTopBar topBar;
    //缓存登陆平台的请求码
    public final SparseIntArray platformResults = new SparseIntArray();

    /**
     * Set by onReLogin to the URL shown at that moment; isOnReferUrl compares it with the current
     * URL so that back presses on that page are not handled here.
     */
    public String referUrl = null;
    /**
     * Stays false until onPageLoaded or onPageReady runs; until then handleBackPressed returns
     * false and does not pass the press on to the web history.
     */
    public boolean pageLoaded = false;

    //异步任务加载数据
    public JsDataLoader dataTask;

    /**
     * Builds the picked date as the year plus DatePickerHelper.format of month and day, and
     * compares it as a string with today built the same way, so a year after the current one sorts
     * greater. A date that sorts after today only shows a toast; any other date is sent to the
     * page as {date:'...'} under the select-date handler.
     */
    private void sendSelectedDate(Calendar calendar, int y, int m, int d) {
        String selectDateNew = y + "-" + DatePickerHelper.format(m, d, "-");
        if (selectDateNew.compareTo(calendar.get(Calendar.YEAR) + "-" + DatePickerHelper.format(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), "-")) > 0) {
            showToastRes(R.string.meltaza_please_set_legal_date);
        } else {
            String json = "{date:'" + selectDateNew + "'}";
            evaluateJs(buildJsCall(MeltaZaJsFunSelectDate.handlerValue, json));
        }
    }

    /**
     * Packs the extra under the simple class name of MeltaZaExtra, which is the key the base
     * fragment is expected to read back as the extra field.
     */
    public static MeltaZaWebViewFragment newInstance(MeltaZaExtra extra) {
        MeltaZaWebViewFragment fragment = new MeltaZaWebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable(MeltaZaExtra.class.getSimpleName(), extra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onGoogleLogin(int uid) {
        // The uid is stored under the platform ordinal so onActivityResult can hand it back to the
        // listener when request code 9001 returns; the other platform handlers store their uid the
        // same way.
        platformResults.put(MeltaZaPlatform.GOOGLE.ordinal(), uid);
        PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
        if (l != null) {
            l.onLoginStart(getActivity(), webView, MeltaZaPlatform.GOOGLE, uid);
        }
    }

    /**
     * Does nothing unless the phone login page is shown. Otherwise the close button on whichever
     * top bar exists is shown only while the WebView has history to go back to.
     */
    public final void updateTopBarBackState(WebView view) {
        if (!AccountUiConfig.isPhoneLoginShown()) {
            return;
        }
        if (view.canGoBack()) {
            if (topBar != null) {
                topBar.showCloseButton();
            }
            if (mdTopBar != null) {
                mdTopBar.showCloseButton();
            }
        } else {
            if (mdTopBar != null) {
                mdTopBar.hideCloseButton();
            }
            if (topBar != null) {
                topBar.hideCloseButton();
            }
        }
    }

    @Override
    public void onEvent(int cnReportEventType, int cnMode, @NonNull String cnBizSeq, @Nullable String cnRequestType1, @Nullable String reportData, @Nullable String accessToken) {
        FragmentActivity activity = getActivity();
        // The token is dispatched only when the fragment is attached and cnRequestType1 is an
        // empty string; any other request type is ignored here.
        if (activity != null && "".equals(cnRequestType1)) {
            PlatformToken platformToken = new PlatformToken();
            platformToken.setAccessToken(accessToken);
            platformToken.setCnBizSeq(cnBizSeq);
            platformToken.setCnMode(cnMode);
            MeltaZa.dispatchLoginAuth(activity, webView, platformToken, MeltaZaPlatform.CN_CYBER_IDENTITY, cnReportEventType);
        }
    }

    /**
     * Needs an attached activity and an existing capture file. The crop runs under request code
     * 352, whose result onActivityResult sends to the page as an album URL.
     */
    public final void startPhotoCrop(String capturePath) {
        if (getActivity() == null) {
            return;
        }

        if (!FileUtils.isFileExists(capturePath)) {
            return;
        }
        MeltaZaPhotoCropActivity.startCropActivity(getActivity(), capturePath, 352);
    }

    @Override
    public void onHuaweiLogin(int uid) {
        // The uid is recorded only when Huawei support is present, so a later lookup for that
        // platform falls back to its default.
        if (HuaweiAvailability.isSupported()) {     // 如果框架没有添加华为相关 SDK 就不会记录华为的 uid
            platformResults.put(MeltaZaPlatform.HUAWEI.ordinal(), uid);
        }
        if (getActivity() != null) {
            // 华为[退出登录]
            HuaweiLoginHelper.signOut();
            // 华为登录
            PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
            if (l != null) {
                l.onLoginStart(getActivity(), webView, MeltaZaPlatform.HUAWEI, uid);
            }
        }
    }

    @Override
    public void onReLogin() {
        // History is cleared on the next load unless the current URL contains "refer"; in that
        // case the URL is kept in referUrl so back presses there are not sent into the web
        // history.
        clearHistoryOnLoad = true;
        if (webView != null) {
            referUrl = webView.getUrl();
            if (referUrl != null && referUrl.contains("refer")) {
                clearHistoryOnLoad = false;
            }
            webView.clearHistory();
        }
        MeltaZaLog.debug("mIsReLogin true");
    }

    @Override
    public void onClose() {
        finishActivity();
    }

    @Override
    public void startIntentForResult(Intent intent) {
        // Request code 18 is handled after the switch in onActivityResult, where the result can
        // run script, reload the page or start a further intent.
        startActivityForResult(intent, 18);
    }

    @Override
    public void handleBack() {
        if (getActivity() == null) {
            return;
        }
        // onBack returns false when the web view could not go back; only then does the screen
        // close, and a native caller is first told through live event 16.
        boolean webGoBack = onBack();
        if (!webGoBack) {
            if (extra.fromNative) {
                MeltaZa.getEventLiveData().setValue(new AccountLiveEvent(16, new AccountActivityRef(null, true)));
            }
            finishActivity();
        }
    }

    @Override
    public void showDatePicker(String selectedDate) {
        // Starts from today's date. A non-empty selectedDate is read as a four-character year, a
        // two-character month at index 5 (made zero-based) and the day from index 8 to the end.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        try {
            if (selectedDate != null && !selectedDate.equalsIgnoreCase("")) {
                year = Integer.parseInt(selectedDate.substring(0, 4));
                month = Integer.parseInt(selectedDate.substring(5, 7)) - 1;
                day = Integer.parseInt(selectedDate.substring(8));
            }
        } catch (Exception e) {
            // Day is assigned last, so if any parse throws, day still holds today's value, and
            // resetting year and month here brings all three back to today.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
        }
        DatePickerHelper.showDatePicker(getActivity(), year, month, day, (y, m, d) -> sendSelectedDate(calendar, y, m, d));
    }

    @Override
    public void onWechatLogin(int uid) {
        platformResults.put(MeltaZaPlatform.WECHAT.ordinal(), uid);
        PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
        if (l != null) {
            l.onLoginStart(getActivity(), webView, MeltaZaPlatform.WECHAT, uid);
        }
    }

    @Override
    public void finishActivity() {
        // When markFinishRequired has set hasLoaded, the first call only clears the flag and posts
        // an ActivityLabelHolder event; a second call then finishes the activity and clears the
        // crop cache.
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("----- finishActivity");
        }
        if (hasLoaded) {
            hasLoaded = false;
            org.greenrobot.eventbus.EventBus.getDefault().post(new ActivityLabelHolder(getActivity(), "5002", ""));
        } else {
            super.finishActivity();
            PhotoCropFiles.clearCache();
        }
    }

    @Override
    public void onSinaLogin(int uid) {
        platformResults.put(MeltaZaPlatform.SINA.ordinal(), uid);
        PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
        if (l != null) {
            l.onLoginStart(getActivity(), webView, MeltaZaPlatform.SINA, uid);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // A back press within 300 ms of the previous one is swallowed (true). Before the page
        // loads, or on the remembered refer URL, it returns false so the caller closes the screen
        // instead.
        if (MeltaZaBaseFragment.isRapidClick(300L)) {
            return true;
        }
        if (!pageLoaded) {
            return false;
        }
        if (isOnReferUrl()) {
            return false;
        }
        return super.handleBackPressed();
    }

    @Override
    public void onPageReady() {
        // Ends the hidden-until-ready state that onCreateView sets up when closeOnFinish is set:
        // the WebView is shown and the loading view is stopped and removed.
        pageLoaded = true;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError() {
        // Only the loading view is cleared on error; the WebView keeps whatever visibility
        // onCreateView gave it.
        if (loadingView != null) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFacebookLogin(int uid) {
        platformResults.put(MeltaZaPlatform.FACEBOOK.ordinal(), uid);
        PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
        if (l != null) {
            l.onLoginStart(getActivity(), webView, MeltaZaPlatform.FACEBOOK, uid);
        }
    }

    @Override
    public void onPageLoaded(WebView webView, String url) {
        pageLoaded = true;
        updateTopBarBackState(webView);
    }

    @Override
    public void onTitleReceived(WebView webView, String title) {
        // Titles are ignored when closeOnFinish is set, and also when the title is itself a
        // network URL, which keeps the top bar from showing a raw address.
        if (!extra.closeOnFinish) {
            if (!URLUtil.isNetworkUrl(title)) {
                setPageTitle(title);
            }
        }
    }

    @Override
    public void onCountryCodeRequested(String source) {
        // Request code 17 returns a MOBILE_CODE_BEAN extra, which onActivityResult converts to a
        // number and posts to the page.
        startActivityForResult(new Intent(getActivity(), MeltaZaMobilePhoneCodeActivity.class), 17);
    }

    @Override
    public void setTopBarButtons(String leftButton, String centerButton, String rightButton) {
        if (topBar != null) {
            topBar.setButtons(leftButton, centerButton, rightButton);
        }
        if (mdTopBar != null) {
            mdTopBar.setButtons(leftButton, centerButton, rightButton);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        MeltaZaLog.debug("onActivityResult requestCode " + requestCode + ", " + data);
        switch (requestCode) {
            // Camera capture: a successful result with a known capturePath goes on to cropping
            // under code 352.
            case 680:
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(capturePath)) {
                    startPhotoCrop(capturePath);
                }
                break;
            // Album pick: the picked URI is cropped under the same code 352 as the camera path.
            case 681:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MeltaZaPhotoCropActivity.startCropActivity(activity, data.getData().toString(), 352);
                }
                break;
            // Code 352 is the end of every crop chain started here; the cropped file path is
            // loaded into the page as album URLs.
            case 352:
                if (resultCode == Activity.RESULT_OK) {
                    MTCommandOpenAlbumScript.loadAlbumUrlsFor(webView, PhotoCropFiles.getCropPath());
                }
                break;
            case 17:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MeltaZaMobileCodeBean mobileCodeBean = (MeltaZaMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
                    if (mobileCodeBean != null) {
                        MeltaZaContryBean contryBean = new MeltaZaContryBean();
                        try {
                            // The code must parse as an integer; a non-numeric code only logs the
                            // exception and nothing reaches the page.
                            int country = Integer.parseInt(mobileCodeBean.getCode());
                            contryBean.setCountry(country);
                            String json = buildJsCall(MeltaZaJsFunSelectCountryCodes.handlerValue, GsonUtil.toJson(contryBean));
                            MeltaZaLog.debug(json);
                            evaluateJs(json);
                        } catch (Exception e) {
                            MeltaZaLog.debug(e.toString());
                        }
                    }
                }
                break;
            case 368:
                if (resultCode == Activity.RESULT_OK) {
                    MTCommandOpenCameraScript.loadCameraResult(webView, PhotoCropFiles.getCameraCropPath());
                }
                break;
            // Both 369 and 370 crop the picked image with a custom clip box under code 352; they
            // differ only in corner radius, padding and aspect ratio.
            case 369:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    MeltaZaCropExtra extra = new MeltaZaCropExtra();
                    extra.clipBoxRadius = DensityUtils.dpToPx(18.0F);
                    extra.clipBoxPadding = (int) (DensityUtils.dpToPx(15.0F));
                    extra.clipBoxRatio = 1.5858823F;
                    extra.clipBoxWidth = DensityUtils.dpToPxSize(1.5F);
                    MeltaZaPhotoCropActivity.startCropActivityWithExtra(activity, uri.toString(), extra, 352);
                }
                break;
            case 370:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    MeltaZaCropExtra extra = new MeltaZaCropExtra();
                    extra.clipBoxRadius = DensityUtils.dpToPx(0.0F);
                    extra.clipBoxPadding = (int) (DensityUtils.dpToPx(48.0F));
                    extra.clipBoxRatio = 0.8368263F;
                    extra.clipBoxWidth = DensityUtils.dpToPxSize(1.5F);
                    MeltaZaPhotoCropActivity.startCropActivityWithExtra(activity, uri.toString(), extra, 352);
                }
                break;
            case 9001: {
                PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
                if (l != null) {
                    // Reads back the uid stored by onGoogleLogin, defaulting to 0 when no Google
                    // login was started from this fragment.
                    int requestCode1 = platformResults.get(MeltaZaPlatform.GOOGLE.ordinal(), 0);
                    l.onLoginExtra(activity, webView, MeltaZaPlatform.GOOGLE, requestCode1, data);
                }
            }
            break;
            case 10021: {
                HuaweiLoginHelper.onActivityResult(activity, requestCode, resultCode, data);
                break;
            }
            default: {
                break;
            }
        }
        // Runs after the switch for request code 18. A js_script extra has priority, then
        // reload_web_view, then a next_intent, which is started again with code 18 so such results
        // can chain.
        if (requestCode == 18 && data != null) {
            String js = data.getStringExtra("js_script");
            if (!TextUtils.isEmpty(js)) {
                evaluateJs(js);
            } else {
                boolean reloadWebView = data.getBooleanExtra("reload_web_view", false);
                if (reloadWebView) {
                    reloadWebView();
                } else {
                    final Intent intentExtra = data.getParcelableExtra("next_intent");
                    if (intentExtra != null) {
                        startIntentForResult(intentExtra);
                    }
                }
            }
        }
    }

    @Override
    public String getUrlScheme() {
        return "mtcommand";
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        // Each branch accepts the ids of both top bar variants, because only one variant is
        // inflated but either may be the one sending clicks.
        if (v.getId() == MeltaZaMDTopBarView.ID_BACK || v.getId() == MeltaZaTopBar.ID_BACK) {
            // The back button tries the same back handling as the hardware key and closes only
            // when that returns false.
            if (!handleBackPressed()) {
                finishActivity();
            }
        } else if (v.getId() == MeltaZaMDTopBarView.ID_CLOSE || v.getId() == MeltaZaTopBar.ID_CLOSE) {
            finishActivity();
        } else if (v.getId() == MeltaZaMDTopBarView.ID_RIGHT_TITLE || v.getId() == MeltaZaTopBar.ID_RIGHT_TITLE) {
            // The right title starts an account switch on the page only when one of the top bar
            // classes has its showAccountSwitch flag set.
            if (MeltaZaMDTopBarView.showAccountSwitch || MeltaZaTopBar.showAccountSwitch) {
                evaluateJs(buildJsCall(MeltaZaJsFunAccountSwitch.handler, "{}"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meltaza_webview_fragment, container, false);
        loadingView = view.findViewById(R.id.meltaza_loading);
        MeltaZaWebView webView = view.findViewById(R.id.meltaza_scroll_webview);
        // The WebView is switched to a software layer only when one-key login is disabled; a
        // failure there is logged and setup carries on.
        if (!AccountUiConfig.isOneKeyLoginEnabled()) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
        webView.setEvaluateJavascriptEnable(true);
        // With closeOnFinish the page stays invisible behind the loading view until onPageReady.
        if (extra.closeOnFinish) {
            webView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            if (AccountUiConfig.getLoginFormWidth() > 0) {
                view.findViewById(R.id.meltaza_web_root_rl).setBackgroundColor(ColorUtils.getColor(AccountUiConfig.getLoginFormWidth()));
            }
        }
        // An empty scene defaults to the client id; a scene that differs from it causes the client
        // info update here, and buildJsData later adds host and module ids.
        if (TextUtils.isEmpty(extra.scene)) {
            extra.scene = MeltaZa.getClientId();
        }
        if (!extra.scene.equals(MeltaZa.getClientId())) {
            MeltaZa.updateClientInfo(MeltaZa.getClientId(), MeltaZa.getClientSecret());
        }
        webView.getSettings().setGeolocationEnabled(true);
        setWebView(webView);

        //支持 MD 风格
        if (AccountUiConfig.isSmsLoginEnabled()) {
            mdTopBar = (MeltaZaMDTopBarView) view.<ViewStub>findViewById(R.id.view_stub_meltaza_md_topbar).inflate();
            mdTopBar.setOnLeftClickListener(this);
            mdTopBar.setOnRightClickListener(this);
            mdTopBar.setOnRightTitleClickListener(this);
            mdTopBar.setVisibility(View.VISIBLE);
            TopBarMaterialDesignListener listener = MeltaZa.getTopBarListener();
            if (listener != null) {
                listener.onTopBarReady(getActivity(), mdTopBar);
            }
            // The top bar is hidden unless AccountUiConfig.initialized is already set, which
            // handleProtocolUrl does for a "link" request and onDestroy resets.
            mdTopBar.setVisibility(AccountUiConfig.initialized ? View.VISIBLE : View.GONE);
        } else {
            topBar = (MeltaZaTopBar) view.<ViewStub>findViewById(R.id.view_stub_meltaza_topbar).inflate();
            topBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(AccountUiConfig.initialized ? View.VISIBLE : View.GONE);
            topBar.setOnClickListener(this);
            topBar.setOnClickLeftSubListener(this);
            topBar.setOnClickRighTitleListener(this);
        }

        if (!AccountUiConfig.isPhoneLoginShown()) {
            if (mdTopBar != null) {
                mdTopBar.hideCloseButton();
            }
            if (topBar != null) {
                topBar.hideCloseButton();
            }
        }

        // A transparent extra hides the whole fragment view while the WebView underneath still
        // loads.
        if (extra.transparent) {
            view.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(extra.pageTag)) {
            String originalAgent = webView.getSettings().getUserAgentString();
            if (originalAgent == null) {
                originalAgent = "";
            }
            // The page tag is put in front of the existing user agent with a space between; a null
            // agent counts as empty, so the result is the tag plus a trailing space.
            String finalAgent = extra.pageTag + " " + originalAgent;
            webView.getSettings().setUserAgentString(finalAgent);
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.info("origAgent => " + originalAgent);
                MeltaZaLog.info("final agent => " + webView.getSettings().getUserAgentString());
            }
        }
        // The URL is not loaded here; JsDataLoader builds the header map first and then loads
        // extra.url itself in onTaskResult.
        dataTask = new JsDataLoader(this, extra);
        // 在线程池中异步加载 JS 数据，不阻塞 UI 线程
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    @Override
    public void onDestroy() {
        // The pending data load is cancelled and the reference cleared before the views and
        // callbacks are released.
        if (dataTask != null) {
            dataTask.cancel(true);
            dataTask = null;
        }
        if (loadingView != null) {
            loadingView.stopAnimation();
        }
        if (topBar != null) {
            topBar.release();
        }
        MeltaZaCommandProtocol.clearCallBack();
        PlatformLoginListener listener = MeltaZa.getPlatformLoginListener();
        if (listener != null) {
            listener.release(getActivity());
        }
        // Resetting this flag means the next fragment created starts with its top bar hidden until
        // another "link" request arrives.
        AccountUiConfig.initialized = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the loading animation only if the loading view is still showing, which matches
        // the view stopping its animation once the page is ready.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.startAnimation();
        }

        requireActivity().getWindow().setStatusBarColor(Color.WHITE);
    }

    @Override
    public void onFinishRequested() {
        finishActivity();
    }

    /**
     * 调用YYSDK 授权
     */
    @Override
    public void onYYLogin(int uid) {
        // Logs out of any previous session before asking for a new authorization.
        MTYYSDK.logout();
        MTYYSDK.authorize(new CallbackMarker() {});
    }

    @Override
    public boolean handleProtocolUrl(String protocolUrl) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("---- progressJS " + protocolUrl);
        }
        if (TextUtils.isEmpty(protocolUrl)) {
            return false;
        }
        // The trimmed URL's host selects the command protocol; a host of "link" also marks the UI
        // as initialized, whether or not a protocol is found.
        Uri uri = Uri.parse(protocolUrl.trim());
        MeltaZaCommandProtocol protocol = MeltaZaCommandProtocol.setHost(uri.getHost());
        if (!TextUtils.isEmpty(uri.getHost()) && "link".equalsIgnoreCase(uri.getHost())){
            AccountUiConfig.initialized = true;
        }
        if (protocol == null) {
            return false;
        }
        UriHandler handler = protocol.getSchemeProcessor();
        if (handler == null) {
            return false;
        }
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("---- progressJS processor=" + handler + " activity=" + getActivity());
        }
        // The handler reports back through this fragment's listener methods and is driven in the
        // order onStart, handle, onFinish. True means the URL was consumed; false lets the caller
        // treat it as an ordinary URL.
        handler.setListener(this);
        handler.onStart(uri);
        handler.handle(uri, getActivity(), webView);
        handler.onFinish(uri);
        return true;
    }

    @Override
    public void setPageTitle(String title) {
        if (topBar != null) {
            topBar.setTitle(title);
        }
        if (mdTopBar != null) {
            mdTopBar.setTitle(title);
        }
    }

    public void evaluateJs(String script) {
        // A call is skipped when there is no WebView yet or the script is empty; no result
        // callback is given.
        if (webView != null && !TextUtils.isEmpty(script)) {
            MeltaZaLog.debug(script);
            webView.evaluateJavascript(script, null);
        }
    }

    @Override
    public void markFinishRequired() {
        // Arms the two-step behavior of finishActivity, where the next finish request posts an
        // event instead of closing.
        hasLoaded = true;
    }

    public final String buildJsCall(String name, String json) {
        // The name is put into the script without quotes and the json is inserted as written. For
        // name X and json {} the result is javascript:WebviewJsBridge.postMessage({handler:
        // X,data: {}});
        return "javascript:WebviewJsBridge.postMessage({handler: " + name + "," + "data: " + json + "});";
    }

    public final boolean isOnReferUrl() {
        // True only when both referUrl and a WebView exist and the current URL matches referUrl
        // exactly.
        return referUrl != null && webView != null && referUrl.equals(webView.getUrl());
    }

    @Override
    public void onCnCyberIdentityRequested(int cnReportEventType, int cnMode) {
        // The host activity must be a BaseMeltaZaActivity; passing this as the callback is what
        // later delivers the verification result to onEvent.
        BaseMeltaZaActivity baseMeltaZaActivity = (BaseMeltaZaActivity) getActivity();
        if (baseMeltaZaActivity == null) {
            return;
        }
        CnCyBerIdentityVerifier.INSTANCE.start(baseMeltaZaActivity, SceneType.FULL_SCREEN, cnReportEventType, cnMode, this);
    }

    @Override
    public void onQqLogin(int uid) {
        platformResults.put(MeltaZaPlatform.QQ.ordinal(), uid);
        PlatformLoginListener l = MeltaZa.getPlatformLoginListener();
        if (l != null) {
            l.onLoginStart(getActivity(), webView, MeltaZaPlatform.QQ, uid);
        }
    }

    /**
     * Starts a new JsDataLoader with the same extra, so a reload also rebuilds the header data
     * before loading extra.url again.
     */
    public final void reloadWebView() {
        dataTask = new JsDataLoader(this, extra);
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the page's header map on a background thread and hands it to the fragment on
     * completion; the fragment is held through WeakTargetAsyncTask rather than a direct field.
     */
    public static class JsDataLoader extends WeakTargetAsyncTask<Fragment, Void, Void, Boolean> {
        public HashMap<String, String> jsData;
        public final MeltaZaExtra extra;

        public JsDataLoader(Fragment target, MeltaZaExtra extra) {
            super(target);
            this.extra = extra;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // With a null extra, jsData stays null, and onTaskResult then skips both setHeaders
            // and loadUrl.
            if (extra != null) {
                long start = System.currentTimeMillis();
                jsData = buildJsData(extra);
                long duration = System.currentTimeMillis() - start;
                MeltaZaLog.debug("init js data time " + duration);
            }
            return true;
        }

        @Override
        public void onTaskResult(@NonNull Fragment fragment, Boolean aBoolean) {
            // Headers must be set before loadUrl so that the first request of the page carries
            // them.
            if (fragment instanceof MeltaZaWebViewFragment && extra != null) {
                ((MeltaZaWebViewFragment)
                    fragment).setHeaders(jsData);
                ((MeltaZaWebViewFragment) fragment).loadUrl(extra.url);
            }
        }

        public final HashMap<String, String> buildJsData(MeltaZaExtra extra) {
            HashMap<String, String> jsData = new HashMap<>();
            jsData.put("language", AccountLanauageUtil.getLanguage());
            jsData.put("env", String.valueOf(MeltaZa.getLoginType()));
            // Besides clientInfo and clientConfigs, the map carries the language, the login type
            // as env, and a fixed platform value of "2".
            jsData.put("platform", "2");

            MeltaZaMTAppClientInfo mtAppClientInfo = new MeltaZaMTAppClientInfo();
            mtAppClientInfo.setClient_id(MeltaZa.getClientId());
            mtAppClientInfo.setClient_secret(MeltaZa.getClientSecret());
            mtAppClientInfo.setVersion(DeviceInfo2.getAppVersionName());
            mtAppClientInfo.setSdk_version(MeltaZa.getSdkVersion());
            mtAppClientInfo.setOs_type("android");

            // Token fields are filled only when the extra needs login. They come from the extra
            // when its login URL is non-empty, otherwise from the current MeltaZa session.
            if (extra.needLogin) {
                if (!TextUtils.isEmpty(extra.getLoginUrl())) {
                    mtAppClientInfo.setAccess_token(extra.getLoginUrl());
                    mtAppClientInfo.setExpires_at(extra.getCreateTime());
                    mtAppClientInfo.setRefresh_token(extra.getSessionKey());
                    mtAppClientInfo.setRefresh_expires_at(extra.getExpireTime());
                } else {
                    mtAppClientInfo.setAccess_token(MeltaZa.getAccessToken());
                    mtAppClientInfo.setExpires_at(MeltaZa.getExpiresAt());
                    mtAppClientInfo.setRefresh_token(MeltaZa.getRefreshToken());
                    mtAppClientInfo.setRefresh_expires_at(MeltaZa.getRefreshExpiresAt());
                }
            }
            // Exactly one device identifier is sent: the serial number as gid when it is
            // non-empty, otherwise a stored or newly created UUID.
            String serialNumber = DeviceInfo2.getSerialNumber();
            if (!TextUtils.isEmpty(serialNumber)) {
                mtAppClientInfo.setGid(serialNumber);
            }
            mtAppClientInfo.setClient_supports(MeltaZa.getClientSupports());
            mtAppClientInfo.setClient_channel_id(MeltaZa.getChannel());
            mtAppClientInfo.setClient_language(AccountLanauageUtil.getLanguage());
            if (TextUtils.isEmpty(serialNumber)) {
                mtAppClientInfo.setAccountUUID(DeviceInfo2.getOrCreateUuid());
            }
            mtAppClientInfo.setUid(MeltaZa.getUid());

            // When the scene differs from the client id, the host and module ids are added; both
            // carry the current client id and secret.
            if (!MeltaZa.getClientId().equals(extra.scene)) {
                mtAppClientInfo.setHost_client_id(MeltaZa.getClientId());
                mtAppClientInfo.setModule_client_id(MeltaZa.getClientId());
                mtAppClientInfo.setModule_client_secret(MeltaZa.getClientSecret());
            }

            mtAppClientInfo.setClient_model(DeviceInfo2.getModel());
            mtAppClientInfo.setDevice_name(DeviceInfo2.getDeviceName());
            mtAppClientInfo.setClient_os(DeviceInfo2.getSystemVersion());

            String cacheInfo = AccountUserStore.getLoginHistory();
            if (!TextUtils.isEmpty(cacheInfo)) {
                // The stored login history must parse as a JSON array; malformed text or a
                // non-array value is dropped silently and the field stays unset.
                try {
                    JsonParser parser = new JsonParser();
                    JsonArray cacheArray = parser.parse(cacheInfo).getAsJsonArray();
                    mtAppClientInfo.setClient_login_history(cacheArray);
                } catch (Exception ignored) {
                }
            }

            String switchCacheInfo = MeltaZa.getSwitchAccountListJson();
            if (!TextUtils.isEmpty(switchCacheInfo)) {
                // The switch-account list is handled like the login history: it is added only when
                // it parses as a JSON array, and a failure is ignored.
                try {
                    JsonParser parser = new JsonParser();
                    JsonArray cacheArray = parser.parse(switchCacheInfo).getAsJsonArray();
                    mtAppClientInfo.setClient_switch_account_list(cacheArray);
                } catch (Exception ignored) {
                }
            }

            int navHeight = DensityUtils.getStatusBarHeight(BaseApplication.getApplication());
            int titleHeight = BaseApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.meltaza_top_bar_height);
            // 获取不到状态栏高度时使用默认值 20
            mtAppClientInfo.setStatus_bar_height(navHeight == 0 ? 20 : DensityUtils.pxToDp(navHeight));
            // The status bar height falls back to 20 when it reads as 0; both heights are
            // converted from pixels with DensityUtils.pxToDp before being sent.
            mtAppClientInfo.setTitle_bar_height(DensityUtils.pxToDp(titleHeight));
            jsData.put("clientInfo", GsonUtil.toJson(mtAppClientInfo));

            MeltaZaClientConfigs clientConfigs = MeltaZaClientConfigs.getInstance();
            // The shared client configs are serialized at the moment the task runs, so changes
            // made after it starts do not reach the page until a reload.
            jsData.put("clientConfigs", GsonUtil.toJson(clientConfigs));
            return jsData;
        }
    }
}
