/*
 * Turns typed request objects into Weixin open SDK calls that share images, emoji, files, text,
 * webpages and mini programs, run the Weixin login, and exchange or refresh tokens and fetch the
 * user profile over HTTP. handleRequest sends each request to its handler and records its type in
 * currentAction. Most share handlers report code -1001 before handing off to the Weixin app. The
 * final outcome comes back later as a broadcast to WeixinReceiver, which uses currentAction to
 * decide which request it belongs to. Access token, open id, refresh token, auth code and the
 * cached profile live in WeixinStorage and are shared by the auth, refresh and profile paths.
 * attach must run first so the receiver exists, and most paths do nothing once isActive() is
 * false.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import share.sdk.sns.framework.platform.SharePlatform;
import share.sdk.sns.framework.result.RenderController;
import common.ui.ProgressDialogs;
import share.sdk.sns.framework.util.AppUtils;
import share.sdk.sns.framework.util.BitmapUtils;
import http.callback.HttpCallback;
import share.sdk.sns.weixin.api.WeixinApi;
import share.sdk.sns.weixin.model.WeixinUserInfo;
import share.sdk.sns.weixin.storage.WeixinStorage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信平台的分享、授权与用户信息实现
 */
public class PlatformWeixin extends SharePlatform {

    /**
     * Receiver created and registered in attach. unregisterReceiverSafely sets it back to null
     * only when unregistering succeeds.
     */
    public WeixinReceiver receiver;
    /**
     * Type code of the latest request, set by handleRequest and by authorize. WeixinReceiver reads
     * it to decide where a broadcast result goes, so a second request issued before the first
     * reply arrives also takes over that reply.
     */
    public int currentAction;
    //transaction前缀，用于区分分享类型
    private static final String TRANSATION_PRE_IMAGE = "img";
    /**
     * createTransaction joins each prefix to the current time in milliseconds and then wraps it
     * with a Scene prefix. Only the scene part is read back, by Scene.isTimeLineScene in
     * WeixinReceiver; the type prefix is just carried along.
     */
    private static final String TRANSATION_PRE_EMOJI = "emoji";
    private static final String TRANSATION_PRE_APPDATA = "appdata";
    private static final String TRANSATION_PRE_TEXT = "text";
    private static final String TRANSATION_PRE_WEBPAGE = "webpage";

    //微信分享时的transation申明
    public enum Scene {
        //朋友圈
        WXLINE("line"),
        //对话
        WXFRIEND("friend");

        /**
         * Short tag, "line" or "friend", from which uriPrefix is built.
         */
        public String scheme;
        /**
         * The scheme plus an underscore, such as "line_". wrap and isTimeLineScene both depend on
         * this exact string.
         */
        public String uriPrefix;

        Scene(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = this.scheme + "_";
        }

        /**
         * Prepends the scene prefix. For example, WXFRIEND.wrap("text123") gives "friend_text123".
         */
        public String wrap(String extString) {
            return uriPrefix + extString;
        }

        /**
         * True only for a non-empty id that starts with "line_". "line_img123" gives true,
         * "friend_img123" gives false, and null or "" give false without logging.
         */
        public static boolean isTimeLineScene(String extString) {
            if (!TextUtils.isEmpty(extString)) {
                SNSLog.debug("isTimeLineScene:" + extString + " " + extString.startsWith(WXLINE.uriPrefix));
                return extString.startsWith(WXLINE.uriPrefix);
            }
            return false;
        }
    }

    //缓存的微信支持API版本，每次创建平台时重置
    public static int wxAppSupportApi = 0;

    /**
     * Clears the static support-API cache, so the first isWeixinSupported call on a new instance
     * asks the installed app again instead of reusing a value read by an earlier instance.
     */
    public PlatformWeixin(Activity act) {
        super(act);
        wxAppSupportApi = 0;
    }

    /**
     * No-op. Authorization progress shows up instead through WeixinReceiver and the token
     * callbacks.
     */
    @Override
    public void onAuthorizeProgress(int reqType) {

    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    /**
     * 获取访问权限
     */
    public static class AuthBaseRequest extends ShareRequest {
        /**
         * When true, a missing or too-old Weixin app is shown as a toast and the listener gets no
         * result. When false, the listener gets a -1006 result that carries errorMessage.
         */
        public boolean showToast = true;
        /**
         * Text used for the missing-app case. authorize fills it with the share_uninstalled_weixin
         * string when it is empty.
         */
        public String errorMessage;

        /**
         * Each concrete auth request overrides this base value.
         */
        public int getRequestType() {
            return 0;
        }
    }

    /**
     * Plain login. When an auth code arrives and currentAction is 3008, WeixinReceiver calls
     * notifyAuthSuccess and does not fetch a token.
     */
    public static class AuthorizeRequest extends AuthBaseRequest {
        @Override
        public int getRequestType() {
            return 3008;
        }
    }

    /**
     * Goes straight to refreshAccessToken. There is no Weixin app check and no login screen. Its
     * results are dispatched under 3005, not under the 3013 stored in currentAction.
     */
    public static class RefreshTokenRequest extends AuthBaseRequest {
        /**
         * Passed to WeixinApi.refreshAccessToken as it stands, with no empty check.
         */
        public String refreshToken;

        @Override
        public int getRequestType() {
            return 3013;
        }
    }

    /**
     * Login followed by a code-for-token exchange. When currentAction is 3005, WeixinReceiver
     * passes the returned auth code to fetchAccessToken.
     */
    public static class AccessTokenRequest extends AuthBaseRequest {
        @Override
        public int getRequestType() {
            return 3005;
        }
    }

    /**
     * 获取用户信息，需先获取AccessToken
     */
    public static class UserInfoRequest extends ShareRequest {
        /**
         * When true, no progress dialog is shown, whatever showProgress says.
         */
        public boolean silent = false;
        /**
         * Shows a dialog during the network fetch unless silent is set.
         */
        public boolean showProgress = true;
        //使用缓存后是否继续获取最新资料，默认获取
        public boolean checkLatest = true;
        //是否使用缓存，默认是
        public boolean useCache = true;

        public int getRequestType() {
            return 3006;
        }
    }

    /**
     * 通过微信打开intentAction指定的页面
     */
    public static class LaunchAppRequest extends ShareRequest {
        /**
         * Action string of the Intent that launchApp sends to the Weixin launcher activity. If it
         * is empty, the result is -1004 and nothing is launched.
         */
        public String intentAction;
        //错误提示
        public String errorMessage;
        //是否在失败的时候提示
        public boolean showToast = true;

        public int getRequestType() {
            return 3004;
        }
    }

    /**
     * 分享一个文件，标题与描述必填
     */
    public static class ShareFileRequest extends ShareRequest {
        /**
         * Selects the timeline scene instead of a chat session, and gives the transaction the
         * "line_" prefix.
         */
        public boolean timeline = false;
        //标题
        public String title;
        //描述
        public String description;
        //附加信息，可空
        public String extInfo;
        //是否提示，默认提示
        public boolean showToast = true;
        //失败的提示
        public String errorMessage;

        public int getRequestType() {
            return 3007;
        }
    }

    /**
     * 分享图片，目前支持imageUri与filePath
     */
    public static class ShareImageRequest extends ShareRequest {
        //请求Id
        public String transaction;
        //分享到朋友圈
        public boolean timeline = false;
        //图片的Uri，此项优先
        public Uri imageUri;
        //标题，可空，若无指定则使用应用名称+系统时间
        public String title;
        /**
         * Copied to the message description as it stands, null included.
         */
        public String description;
        //是否提示，默认提示
        public boolean showToast = true;
        //失败的提示
        public String errorMessage;

        public int getRequestType() {
            return 3001;
        }
    }

    /**
     * Thumbnail compression settings shared with shareImagePath. It rejects a quality outside 0 to
     * 100 with -1004 and passes both values to BitmapUtils.compressBitmap.
     */
    public static abstract class ImageRequestBase extends ShareRequest {
        //压缩格式
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        //压缩品质
        public int quality = 100;
    }

    /**
     * 分享图片路径，缩略图可指定压缩格式与品质
     */
    public static class ShareImagePathRequest extends ImageRequestBase {
        //请求Id
        public String transaction;
        //分享到朋友圈
        public boolean timeline = false;
        //标题，可空
        public String title;
        //图片路径
        public String imagePath;
        //是否提示，默认提示
        public boolean showToast = true;
        //失败的提示
        public String errorMessage;

        public int getRequestType() {
            return 3009;
        }

    }

    /**
     * 分享表情(原创表情、收藏的表情)
     * 若是转发表情，则需要填写transaction，此时以响应的方式回传给微信
     */
    public static class ShareEmojiRequest extends ShareRequest {
        //标题
        public String title;
        //请求Id
        public String transaction;
        //是否提示，默认提示
        public boolean showToast = true;
        //失败的提示
        public String errorMessage;

        public int getRequestType() {
            return 3002;
        }
    }

    /**
     * 纯文本分享Request
     */
    public static class ShareTextRequest extends ShareRequest {
        public boolean timeline = false;
        public String title;
        /**
         * Used both as the text object body and as the message description.
         */
        public String text;
        public String errorMessage;
        //是否提示，默认提示
        public boolean showToast = true;

        public int getRequestType() {
            return 3012;
        }
    }

    /**
     * 分享一个网页Request
     */
    public static class ShareWebpageRequest extends ShareRequest {
        /**
         * Selects the timeline scene and the "line_" prefix for both the transaction and the
         * timeline flag reported with -1001.
         */
        public boolean timeline = false;
        //网页地址
        public String webpageUrl;
        /**
         * Required. If it is empty, shareWebpage fails with -1004 before any Weixin check.
         */
        public String webpageTitle;
        public String description;
        public String errorMessage;
        // 为true时带缩略图：优先使用thumbnail，若为空则用filePath加载，加载失败则返回参数错误;
        // 若为false则不带缩略图
        public boolean withThumbnail = true;
        // 缩略图
        public Bitmap thumbnail;
        //是否提示，默认提示
        public boolean showToast = true;

        public int getRequestType() {
            return 3003;
        }

    }

    /**
     * 分享小程序
     */
    public static class ShareMiniProgramRequest
            extends LaunchMiniProgramRequest {

        /**
         * Replaces the parent's 3011. handleRequest tests this subclass before
         * LaunchMiniProgramRequest, so the request reaches shareMiniProgram and not
         * launchMiniProgram.
         */
        @Override
        public int getRequestType() {
            return 3010;
        }

        /**
         * Set on the mini program object next to userName, path and miniProgramType, which come
         * from LaunchMiniProgramRequest.
         */
        public String webpageUrl;

        public String title;

        public String description;

        /**
         * Passed to WXMediaMessage.setThumbImage without the 128 clamp used elsewhere.
         */
        public Bitmap thumbImage;               // 图片

        // 用于分享的参数
        public String transaction;

        /**
         * Copied straight into the send request, so the caller must supply a SendMessageToWX scene
         * constant. Unlike other share requests, there is no timeline flag.
         */
        public int scene;
    }

    /**
     * 打开小程序
     */
    public static class LaunchMiniProgramRequest
            extends ShareRequest {

        public int getRequestType() {
            return 3011;
        }

        /**
         * When empty, launchMiniProgram creates and registers the API with the platform's
         * configured app key instead.
         */
        public String appKey;
        //失败的提示
        public String errorMessage;
        public boolean showToast = true;

        /**
         * Page path inside the mini program. When null, it is left unset on the launch request.
         */
        public String path;
        public String userName;
        /**
         * Defaults to the release build type and is copied onto both launch and share requests.
         */
        public int miniProgramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
    }

    /**
     * Registers a new WeixinReceiver on the given activity. The receiver keeps that activity as
     * its context, so unregisterReceiverSafely later unregisters from the same context.
     */
    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        release();
        // Only broadcasts sent with exactly this action reach onReceive.
        IntentFilter filter = new IntentFilter("com.renvozo.libmtsns.Weixin.MessageFilter");
        receiver = new WeixinReceiver(activity);
        // Not exported on every version: below API 33 ContextCompat guards it with the app's own
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION (manifest).
        ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters using the context saved in the receiver, which matches the one used at
     * registration. Any exception is printed and the field keeps its value. On success the field
     * becomes null, so a second call returns at once.
     */
    @Override
    public void unregisterReceiverSafely() {
        if (receiver == null) {
            return;
        }
        try {
            final Context appContext = receiver.context;
            appContext.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Each branch stores the request type in currentAction before calling its handler, so the
     * later broadcast is matched to this request. Order matters for subclasses:
     * ShareMiniProgramRequest must be tested before its parent LaunchMiniProgramRequest, or shares
     * would be launched instead. A request of any other type is ignored without a result.
     */
    @Override
    public void handleRequest(@NonNull ShareRequest request) {
        //非运行状态则不执行
        if (!this.isActive()) {
            return;
        }
        if (request instanceof ShareImageRequest) {
            currentAction = ((ShareImageRequest) request).getRequestType();
            shareImage((ShareImageRequest) request);
        } else if (request instanceof ShareEmojiRequest) {
            currentAction = ((ShareEmojiRequest) request).getRequestType();
            shareEmoji((ShareEmojiRequest) request);
        } else if (request instanceof ShareWebpageRequest) {
            currentAction = ((ShareWebpageRequest) request).getRequestType();
            shareWebpage((ShareWebpageRequest) request);
        } else if (request instanceof LaunchAppRequest) {
            currentAction = ((LaunchAppRequest) request).getRequestType();
            launchApp((LaunchAppRequest) request);
        } else if (request instanceof AccessTokenRequest) {
            currentAction = ((AccessTokenRequest) request).getRequestType();
            handleAccessTokenRequest((AccessTokenRequest) request);
        } else if (request instanceof UserInfoRequest) {
            currentAction = ((UserInfoRequest) request).getRequestType();
            fetchUserInfo((UserInfoRequest) request);
        } else if (request instanceof ShareFileRequest) {
            currentAction = ((ShareFileRequest) request).getRequestType();
            shareFile((ShareFileRequest) request);
        } else if (request instanceof AuthorizeRequest) {
            currentAction = ((AuthorizeRequest) request).getRequestType();
            handleAuthRequest((AuthorizeRequest) request);
        } else if (request instanceof ShareImagePathRequest) {
            currentAction = ((ShareImagePathRequest) request).getRequestType();
            shareImagePath((ShareImagePathRequest) request);
        } else if (request instanceof ShareMiniProgramRequest) {
            currentAction = ((ShareMiniProgramRequest) request).getRequestType();
            shareMiniProgram((ShareMiniProgramRequest) request);
        } else if (request instanceof LaunchMiniProgramRequest) {
            currentAction = ((LaunchMiniProgramRequest) request).getRequestType();
            launchMiniProgram((LaunchMiniProgramRequest) request);
        } else if (request instanceof ShareTextRequest) {
            currentAction = ((ShareTextRequest) request).getRequestType();
            shareText((ShareTextRequest) request);
        } else if (request instanceof RefreshTokenRequest) {
            currentAction = ((RefreshTokenRequest) request).getRequestType();
            refreshAccessToken(((RefreshTokenRequest) request).refreshToken);
        }
    }

    /**
     * @param transactionPrefix 请求Id前缀,用于分享后的Receiver中判断是那种途径发出的
     * @param timeline          isTimeline
     */
    public static String createTransaction(String transactionPrefix, boolean timeline) {
        // Builds an id from the optional prefix and the current time in milliseconds, then adds
        // the scene prefix. With millis 12345, ("img", true) gives "line_img12345" and (null,
        // false) gives "friend_12345". Two calls in the same millisecond with the same arguments
        // give the same id.
        String uriString = transactionPrefix == null ? String.valueOf(System.currentTimeMillis()) : transactionPrefix + System.currentTimeMillis();
        return timeline ? Scene.WXLINE.wrap(uriString) : Scene.WXFRIEND.wrap(uriString);
    }


    /**
     * Only creates the API object and registers the app key. No login request is sent here;
     * authorize does that.
     */
    @Override
    public void realAuthorize(AuthRequest request) {
        //非运行状态则不执行
        if (!this.isActive()) {
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
    }

    /**
     * Shared by login and access-token requests, and sets currentAction itself. After registering
     * the app, it checks the installed version. Then it sends a SendAuth request with scope
     * snsapi_userinfo. The auth code comes back through WeixinReceiver, which fetches a token for
     * 3005 or just reports success for 3008.
     */
    public final void authorize(AuthBaseRequest request) {
        currentAction = request.getRequestType();
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        // When the app is missing or below the support threshold, showToast chooses between a
        // toast with no listener result and a -1006 result carrying errorMessage. The same block
        // appears in every share and launch handler below.
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        PlatformWeixinConfig config = (PlatformWeixinConfig) getPlatformConfig();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        api.sendReq(req);
    }

    /**
     * Entry point from handleRequest; all the work is done in authorize.
     */
    public final void handleAuthRequest(AuthorizeRequest request) {
        authorize(request);
    }

    /**
     * Entry point from handleRequest. The token exchange starts only when WeixinReceiver later
     * sees 3005 in currentAction.
     */
    public final void handleAccessTokenRequest(AccessTokenRequest request) {
        authorize(request);
    }

    /**
     * Checks intentAction and the installed app, then starts the Weixin launcher activity
     * directly. No success result is ever sent. If starting the activity throws, the error is only
     * logged and the listener hears nothing.
     */
    public final void launchApp(final LaunchAppRequest request) {
        if (TextUtils.isEmpty(request.intentAction)) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        try {
            Intent weixinClassIntent = new Intent(request.intentAction);
            // The explicit component means the action goes only to the Weixin launcher activity
            // rather than being resolved against every installed app.
            weixinClassIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
            weixinClassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            weixinClassIntent.putExtra("LauncherUI_From_Biz_Shortcut", true);
            getActivity().startActivity(weixinClassIntent);
        } catch (Exception e) {
            SNSLog.error("关注微信失败");
        }
    }

    /**
     * 分享一个文件
     */
    public final void shareFile(final ShareFileRequest request) {
        // All four inputs are checked before the app check. A missing file, or an empty title or
        // description, fails with -1004 even when Weixin is absent.
        if (TextUtils.isEmpty(request.filePath)
                || !new File(request.filePath).exists()
                || TextUtils.isEmpty(request.title)
                || TextUtils.isEmpty(request.description)) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }

        // The file is referenced by its raw path. extInfo is left unset when empty.
        final WXAppExtendObject appObj = new WXAppExtendObject();
        appObj.filePath = request.filePath;
        if (!TextUtils.isEmpty(request.extInfo)) {
            appObj.extInfo = request.extInfo;
        }
        final WXMediaMessage msg = new WXMediaMessage();
        PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) getPlatformConfig();
        int thumbSize = weixinConfig.getThumbnailSize();
        // Caps the configured thumbnail edge at 128. A configured 200 becomes 128, while 96 stays
        // 96. The other handlers that decode from filePath use the same clamp.
        thumbSize = thumbSize > 128 ? 128 : thumbSize;
        // The thumbnail is decoded from the shared file itself, at most thumbSize by thumbSize.
        final Bitmap bitmapThumbnail = BitmapUtils.decodeBitmap(request.filePath, thumbSize, thumbSize);
        msg.setThumbImage(bitmapThumbnail);

        msg.title = request.title;
        msg.description = request.description;
        msg.mediaObject = appObj;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike the image, emoji, webpage and text handlers, this one sends no -1001 result
        // first.
        req.transaction = createTransaction(TRANSATION_PRE_APPDATA, request.timeline);
        req.message = msg;
        req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Answers from the cache, the network, or both. With no stored access token or open id, it
     * fails at once with -1002. With useCache, a cached profile is sent as success first. The
     * method then stops if checkLatest is false or if the configured user interval has not passed.
     * Otherwise it reports -1001 and fetches, so one request can produce two results.
     */
    public final void fetchUserInfo(final UserInfoRequest request) {
        if (TextUtils.isEmpty(WeixinStorage.getAccessToken(getActivity())) || TextUtils.isEmpty(WeixinStorage.getOpenId(getActivity()))) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1002), request.listener);
            return;
        }

        if (request.useCache) {
            final WeixinUserInfo localData = WeixinStorage.getUserInfo(getActivity());
            if (localData != null) {
                sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), 0), request.listener, localData);

                if (!request.checkLatest) {
                    SNSLog.info("You choose no check data lately");
                    return;
                }
            }
            PlatformWeixinConfig config = (PlatformWeixinConfig) getPlatformConfig();
            // This check also runs when there is no cached profile. A missing cache inside the
            // update interval then ends the call with no result at all.
            if (!WeixinStorage.shouldUpdateUserInfo(getActivity(), config.getUserInterval())) {
                SNSLog.info("No need to update UserInfo");
                return;
            }
        }
        final Dialog progressDialog;
        // silent overrides showProgress.
        if (!request.silent && request.showProgress) {
            progressDialog = ProgressDialogs.createProgressDialog(getActivity(), getActivity().getString(R.string.share_processing), true);
            progressDialog.show();
        } else {
            progressDialog = null;
        }

        // Sent before the HTTP call starts, so the listener hears this code ahead of the final
        // one.
        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener);
        WeixinApi.requestUserInfo(WeixinStorage.getAccessToken(getActivity()), WeixinStorage.getOpenId(getActivity()), request, new HttpCallback() {

            @Override
            public boolean onResponse(String url, long requestId, String response) {
                // A reply that arrives after the platform is no longer active is dropped, and the
                // callback returns false.
                if (!isActive()) {
                    return false;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The dismissal is posted to the UI thread. Any exception from dismiss is
                    // printed and ignored.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A body with errcode is a Weixin API error and is translated by
                        // mapErrorCode. For example, 42001 becomes the same -1002 result used when
                        // no token is stored.
                        if (json.has("errcode")) {
                            final int errorCode = json.getInt("errcode");
                            //获取失败
                            sendResult(request.getRequestType(), mapErrorCode(errorCode), request.listener);
                            return false;
                        } else {
                            final WeixinUserInfo userInfo = WeixinStorage.parseUserInfo(response);
                            // Both the parsed object and WeixinStorage's check of the raw body
                            // must pass. Everything else, including malformed JSON, falls through
                            // to -1006 below.
                            if (userInfo != null && WeixinStorage.isValidUserInfo(getActivity(), response)) {
                                sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), 0), request.listener, userInfo);
                                return true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached for an empty body, a JSON parse failure, or a profile that fails
                // validation.
                sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1006), request.listener);
                return false;
            }

            @Override
            public void onError(String url, long requestId, int statusCode, Exception error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Transport failures report -1005, which keeps them apart from the -1006 used for
                // unusable bodies.
                sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1005), request.listener);
            }
        });
    }

    /**
     * Trades the auth code received by WeixinReceiver for tokens, using the app key and secret,
     * with a progress dialog during the call. There is no request or listener here, so every
     * outcome goes through dispatchResult under 3005.
     */
    public final void fetchAccessToken(String code) {
        if (!isActive()) {
            return;
        }
        final Dialog progressDialog = ProgressDialogs.createProgressDialog(getActivity(), getActivity().getString(R.string.share_processing), false);
        progressDialog.show();
        PlatformWeixinConfig config = (PlatformWeixinConfig) getPlatformConfig();
        WeixinApi.requestAccessToken(config.getAppKey(), config.getAppSecret(), code, new HttpCallback() {

            @Override
            public boolean onResponse(String url, long request, String response) {
                SNSLog.debug("doRealAccesstokenByCode");
                if (!isActive()) {
                    return false;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("access_token")) {
                            // If expires_in, openid or refresh_token is missing, a getter throws
                            // before anything is saved. The catch below logs it and the method
                            // ends with -1006.
                            final String accessToken = json.getString("access_token");
                            final int expiresIn = json.getInt("expires_in");
                            final String openId = json.getString("openid");
                            final String refreshToken = json.getString("refresh_token");
                            WeixinStorage.saveAccessToken(getActivity(), accessToken);
                            WeixinStorage.saveOpenId(getActivity(), openId);
                            WeixinStorage.saveRefreshToken(getActivity(), refreshToken);
                            SNSLog.debug("doRealAccesstokenByCode: -expiresIn" + expiresIn + " saveOpenId:" + openId);
                            dispatchResult(3005, RenderController.buildResult(getActivity(), 0));
                            return true;
                        } else {
                            // Error bodies pass their own errcode and errmsg through unchanged,
                            // unlike fetchUserInfo, which runs codes through mapErrorCode.
                            int errcode = json.getInt("errcode");
                            String errmsg = json.getString("errmsg");
                            SNSLog.debug("doRealAccesstokenByCode:" + errcode + " -expiresIn" + errmsg);
                            dispatchResult(3005, new RenderController(errcode, errmsg));
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SNSLog.error(e.getMessage());
                    }
                }

                // Reached for an empty body or any exception, including a body that has neither
                // access_token nor errcode.
                dispatchResult(3005, RenderController.buildResult(getActivity(), -1006));
                return false;
            }

            @Override
            public void onError(String url, long request, int statusCode, Exception error) {
                if (!isActive()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                dispatchResult(3005, RenderController.buildResult(getActivity(), -1005));
            }


        });
    }

    /**
     * Handles tokens the same way as fetchAccessToken but starts from a refresh token and shows no
     * dialog. It reports under 3005 even though the request arrived as 3013.
     */
    public final void refreshAccessToken(String refreshToken) {
        if (!isActive()) {
            return;
        }
        WeixinApi.refreshAccessToken(
                ((PlatformWeixinConfig) getPlatformConfig()).getAppKey(),
                refreshToken,
                new HttpCallback() {
                    @Override
                    public void onError(String url, long requestId, int statusCode, Exception error) {
                        if (!isActive()) {
                            return;
                        }
                        dispatchResult(3005, RenderController.buildResult(getActivity(), -1005));
                    }

                    @Override
                    public boolean onResponse(String url, long requestId, String response) {
                        SNSLog.debug("doRealAccesstokenByRefreshToken");
                        if (!isActive()) {
                            return false;
                        }

                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("access_token")) {
                                    final String accessToken = json.getString("access_token");
                                    final int expiresIn = json.getInt("expires_in");
                                    final String openId = json.getString("openid");
                                    final String refreshToken = json.getString("refresh_token");
                                    WeixinStorage.saveAccessToken(getActivity(), accessToken);
                                    WeixinStorage.saveOpenId(getActivity(), openId);
                                    WeixinStorage.saveRefreshToken(getActivity(), refreshToken);
                                    // The expiry is stored on this path as well. A successful
                                    // refresh therefore leaves the access token, open id, refresh
                                    // token and expiry all updated.
                                    WeixinStorage.saveExpiresIn(getActivity(), expiresIn);
                                    SNSLog.debug("doRealAccesstokenByRefreshToken: -expiresIn" + expiresIn + " saveOpenId:" + openId);
                                    dispatchResult(3005, RenderController.buildResult(getActivity(), 0));
                                    return true;
                                } else {
                                    int errcode = json.getInt("errcode");
                                    String errmsg = json.getString("errmsg");
                                    SNSLog.debug("doRealAccesstokenByCode:" + errcode + " -expiresIn" + errmsg);
                                    dispatchResult(3005, new RenderController(errcode, errmsg));
                                    return false;
                                }
                            } catch (Exception e) {
                                SNSLog.error(e.getMessage());
                            }
                        }

                        dispatchResult(3005, RenderController.buildResult(getActivity(), -1006));
                        return false;
                    }
                }
        );
    }

    /**
     * Reports plain login success under 3008. WeixinReceiver calls it when an auth code arrives
     * while currentAction is 3008.
     */
    public final void notifyAuthSuccess() {
        dispatchResult(3008, RenderController.buildResult(getActivity(), 0));
    }

    /**
     * 分享图片，imageUri优先，否则使用filePath
     */
    public final void shareImage(final ShareImageRequest request) {
        // filePath is required even when imageUri is set, because the existence check and the
        // thumbnail both read it.
        if (TextUtils.isEmpty(request.filePath)) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        SNSLog.info("getPlatformConfig().getAppKey():" + getPlatformConfig().getAppKey());
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        final File file = new File(request.filePath);
        if (!file.exists()) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        // 初始化一个 WXImageObject 对象
        final WXImageObject imgObj = new WXImageObject();
        // imageUri wins: its bitmap is loaded and sent as raw bytes. Otherwise the image is passed
        // by reference. When the installed version accepts FileProvider Uris, it is passed as a
        // content Uri with read permission granted to the Weixin package; otherwise as the plain
        // file path.
        if (request.imageUri != null) {
            imgObj.imageData = BitmapUtils.toByteArray(BitmapUtils.loadBitmap(getActivity(), request.imageUri));
        } else {
            //FileProvider for image
            if (supportsFileProvider(getActivity(), api)) {
                Uri uri = AppUtils.getFileUri(getActivity(), null, file);
                // The receiving app can open a FileProvider content Uri only once read permission
                // has been granted to its package.
                getActivity().grantUriPermission("com.tencent.mm",uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imgObj.setImagePath(uri.toString());
            } else {
                imgObj.setImagePath(request.filePath);
            }
        }

        // 设置 WXMediaMessage 参数
        final WXMediaMessage msg = new WXMediaMessage();

        msg.mediaObject = imgObj;
        if (TextUtils.isEmpty(request.title)) {
            // Fallback title is the app name followed by the millis. A name "Demo" at millis 12345
            // gives "Demo12345". The value is written back into the request.
            request.title = AppUtils.getAppName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        msg.title = request.title;
        msg.description = request.description;

        PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) getPlatformConfig();
        int thumbSize = weixinConfig.getThumbnailSize();
        thumbSize = thumbSize > 128 ? 128 : thumbSize;
        final Bitmap bitmapThumbnail = BitmapUtils.decodeBitmap(request.filePath, thumbSize, thumbSize);
        msg.thumbData = BitmapUtils.compressToThumbData(bitmapThumbnail, true);

        // Reports -1001 together with the timeline flag. The final result comes later through
        // WeixinReceiver.
        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener, request.timeline);
        // A null transaction starts a new share as a SendMessageToWX request. A non-null one
        // answers an earlier request from Weixin with a GetMessageFromWX response under that id,
        // and no scene is set.
        if (request.transaction == null) {
            // 构造一个 Req
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction(TRANSATION_PRE_IMAGE, request.timeline);
            req.message = msg;
            req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // 调用 WXAPI 对象发送请求
            api.sendReq(req);
        } else {
            final GetMessageFromWX.Resp req = new GetMessageFromWX.Resp();
            req.transaction = request.transaction;
            req.message = msg;
            api.sendResp(req);
        }

    }


    /**
     * Works like shareImage, but imagePath is sent exactly as given, with no Uri conversion or
     * permission grant. filePath is used only for the existence check and the thumbnail, which is
     * compressed with the request's format and quality.
     */
    public final void shareImagePath(final ShareImagePathRequest request) {
        // quality is valid from 0 to 100 inclusive. -1 or 101 fail with -1004 before the app
        // check.
        if (TextUtils.isEmpty(request.filePath)
                || TextUtils.isEmpty(request.imagePath)
                || request.quality < 0
                || request.quality > 100) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        final File file = new File(request.filePath);
        if (!file.exists()) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        // 初始化一个 WXImageObject 对象
        final WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = request.imagePath;

        // 设置 WXMediaMessage 参数
        final WXMediaMessage msg = new WXMediaMessage();

        msg.mediaObject = imgObj;
        if (TextUtils.isEmpty(request.title)) {
            request.title = AppUtils.getAppName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        msg.title = request.title;
        PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) getPlatformConfig();
        int thumbSize = weixinConfig.getThumbnailSize();
        thumbSize = thumbSize > 128 ? 128 : thumbSize;
        final Bitmap bitmapThumbnail = BitmapUtils.decodeBitmap(request.filePath, thumbSize, thumbSize);
        msg.thumbData = BitmapUtils.compressBitmap(bitmapThumbnail, true, request.compressFormat, request.quality);
        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener, request.timeline);
        if (request.transaction == null) {
            // 构造一个 Req
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction(TRANSATION_PRE_IMAGE, request.timeline);
            req.message = msg;
            req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // 调用 WXAPI 对象发送请求
            api.sendReq(req);
        } else {
            final GetMessageFromWX.Resp req = new GetMessageFromWX.Resp();
            req.transaction = request.transaction;
            req.message = msg;
            api.sendResp(req);
        }

    }

    /**
     * Always goes to a chat session. The transaction gets the "friend_" prefix and -1001 is
     * reported with timeline false. A non-null transaction turns the share into a response, as in
     * shareImage.
     */
    public final void shareEmoji(final ShareEmojiRequest request) {
        if (TextUtils.isEmpty(request.filePath)) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }

        File file = new File(request.filePath);
        if (!file.exists()) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }

        // The emoji path follows the same FileProvider choice as shareImage: a content Uri with a
        // read grant on newer app versions, or the plain path otherwise.
        final WXEmojiObject emoji = new WXEmojiObject();
        // 设置表情的数据
        //FileProvider for emoji
        if (supportsFileProvider(getActivity(), api)) {
            Uri uri = AppUtils.getFileUri(getActivity(), null, file);
            getActivity().grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emoji.emojiPath = uri.toString();
        } else {
            emoji.emojiPath = request.filePath;
        }


        // 设置 WXMediaMessage 参数
        final WXMediaMessage msg = new WXMediaMessage(emoji);

        if (TextUtils.isEmpty(request.title)) {
            request.title = AppUtils.getAppName(getActivity(), "app_name") + System.currentTimeMillis();
        }
        msg.title = request.title;
        // 设置缩略图。
        PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) getPlatformConfig();
        int thumbSize = weixinConfig.getThumbnailSize();
        thumbSize = thumbSize > 128 ? 128 : thumbSize;
        final Bitmap bitmapThumbnail = BitmapUtils.decodeBitmap(request.filePath, thumbSize, thumbSize);

        msg.thumbData = BitmapUtils.compressToThumbData(bitmapThumbnail, true);

        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener, Boolean.FALSE);
        // Null transaction means a new send; otherwise the emoji is returned as a response to the
        // given transaction.
        if (request.transaction == null) {
            // 发送给好友
            // 构造一个 Req
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = createTransaction(TRANSATION_PRE_EMOJI, false);
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = msg;
            api.sendReq(req);
        } else {
            // 转发表情
            final GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
            resp.transaction = request.transaction;
            resp.message = msg;
            api.sendResp(resp);
        }

    }


    /**
     * Requires a url and a title. When withThumbnail is set, it also needs either thumbnail or
     * filePath. -1001 is sent before the thumbnail is built. If decodeBitmap then returns null,
     * -1004 is sent and Weixin is never contacted, so the listener sees both codes.
     */
    public final void shareWebpage(final ShareWebpageRequest request) {
        if (
                (request.withThumbnail && TextUtils.isEmpty(request.filePath) && request.thumbnail == null)
                        || TextUtils.isEmpty(request.webpageUrl)
                        || TextUtils.isEmpty(request.webpageTitle)
        ) {
            sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
            return;
        }

        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());

        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = request.webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = request.webpageTitle;
        if (!TextUtils.isEmpty(request.description)) {
            msg.description = request.description;
        }
        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener, request.timeline);

        // 构造一个 Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction(TRANSATION_PRE_WEBPAGE, request.timeline);
        req.message = msg;
        req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // A supplied thumbnail wins. Otherwise filePath is decoded and the bitmap is stored back
        // in request.thumbnail, so a later call with the same request object reuses it.
        if (request.withThumbnail) {
            if (request.thumbnail == null) {
                PlatformWeixinConfig weixinConfig = (PlatformWeixinConfig) getPlatformConfig();
                int thumbSize = weixinConfig.getThumbnailSize();
                thumbSize = thumbSize > 128 ? 128 : thumbSize;
                final Bitmap bitmapThumbnail = BitmapUtils.decodeBitmap(request.filePath, thumbSize, thumbSize);
                if (bitmapThumbnail == null) {
                    sendResult(request.getRequestType(), RenderController.buildResult(getActivity(), -1004), request.listener);
                    return;
                }
                request.thumbnail = bitmapThumbnail;
            }
            // req.message already refers to msg, so setting thumbData after building req still
            // reaches the sent message.
            msg.thumbData = BitmapUtils.compressToThumbData(request.thumbnail, true);
        }

        // 调用 WXAPI 对象发送请求
        api.sendReq(req);
    }

    /**
     * Performs no input checks. The text becomes both the body and the description. The send
     * always targets a chat session under a "friend_text" transaction, while the -1001 result
     * carries request.timeline.
     */
    public final void shareText(final ShareTextRequest request) {
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }

        final WXTextObject textObj = new WXTextObject();
        textObj.text = request.text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        final WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = request.text;

        if (TextUtils.isEmpty(request.title)) {
            request.title = AppUtils.getAppName(getActivity(), "app_name") + System.currentTimeMillis();
        }

        sendResult(request.getRequestType(), new RenderController(-1001, ""), request.listener, request.timeline);
        // 构造一个 Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction(TRANSATION_PRE_TEXT, false);
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用 WXAPI 对象发送请求
        api.sendReq(req);
    }


    /**
     * Sends a mini program card after the app check. No inputs are validated and createTransaction
     * is not used, so the transaction and scene go out exactly as the caller set them, null
     * included.
     */
    public final void shareMiniProgram(final ShareMiniProgramRequest request) {
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
        api.registerApp(getPlatformConfig().getAppKey());
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage = getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }

        // Reports -1001 with request.errorMessage as its text before the card is built.
        sendResult(request.getRequestType(), new RenderController(-1001, request.errorMessage), request.listener);

        final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = request.webpageUrl;
        miniProgramObj.userName = request.userName;
        miniProgramObj.path = request.path;
        miniProgramObj.miniprogramType = request.miniProgramType;

        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = request.title;
        msg.description = request.description;
        msg.setThumbImage(request.thumbImage);

        // 构造一个Req
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // This id comes back in the broadcast's transation extra. Only an id starting with "line_"
        // is reported there as a timeline share.
        req.transaction = request.transaction;
        req.message = msg;
        req.scene = request.scene;
        api.sendReq(req);
    }

    /**
     * Opens a mini program rather than sharing. No -1001 or success result is sent here, so
     * anything the listener hears after a successful send comes through WeixinReceiver.
     */
    public final void launchMiniProgram(final LaunchMiniProgramRequest request) {

        // An empty request.appKey falls back to the configured key. A non-empty one is used both
        // to create the API and to register it.
        String appKey = TextUtils.isEmpty(request.appKey) ? getPlatformConfig().getAppKey() : request.appKey;
        final IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), appKey, false);
        api.registerApp(appKey);
        if (!isWeixinSupported(getActivity(), api)) {
            if (TextUtils.isEmpty(request.errorMessage)) {
                request.errorMessage =  getActivity().getString(R.string.share_uninstalled_weixin);
            }
            if (request.showToast) {
                Toast.makeText(getActivity(), request.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                sendResult(request.getRequestType(), new RenderController(-1006, request.errorMessage), request.listener);
            }
            return;
        }
        final WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = request.userName;  // 填小程序原始id
        if (request.path != null) {
            req.path = request.path;                //拉起小程序页面的可带参路径
        }
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = request.miniProgramType;
        api.sendReq(req);
    }

    //微信版本是否支持通过FileProvider的Uri分享
    public boolean supportsFileProvider(Context context, IWXAPI api) {
        // Read fresh from the API on every call, unlike the value cached by isWeixinSupported.
        final int supportApi = api.getWXAppSupportAPI();
        return supportApi >= 654314752;
    }

    public static boolean isWeixinSupported(final Context context, final IWXAPI api) {
        boolean hasWeixin = api.isWXAppInstalled();
        // Installation is checked on every call, but the support level is read only while the
        // static cache holds 0. If a reading returns 0, the cache stays empty and the next call
        // asks again.
        if (wxAppSupportApi == 0) {
            wxAppSupportApi = api.getWXAppSupportAPI();
        }
        // A cached level below the threshold means false even when the app is installed.
        return (wxAppSupportApi < 553779201 ? false : hasWeixin);
    }


    /**
     * Turns a Weixin API errcode into a result. 0 means success. 42001 and 42005 become -1002, the
     * code fetchUserInfo uses when no token is stored. Listed codes keep their number with a
     * localized message. Any other code gets the generic message with the code appended, so 12345
     * gives that text followed by "(12345)".
     */
    public RenderController mapErrorCode(int errCode) {
        String baseMessage;
        int errMessageRes;
        switch (errCode) {
            case 0:
                return RenderController.buildResult(getActivity(), 0);
            case -1:
                errMessageRes = R.string.weixin_error_1;
                break;
            case 40001:
                errMessageRes = R.string.weixin_error_3;
                break;
            case 40002:
                errMessageRes = R.string.weixin_error_4;
                break;
            case 40003:
                errMessageRes = R.string.weixin_error_5;
                break;
            case 40013:
                errMessageRes = R.string.weixin_error_6;
                break;
            case 41001:
                errMessageRes = R.string.weixin_error_7;
                break;
            case 41002:
                errMessageRes = R.string.weixin_error_8;
                break;
            case 41003:
                errMessageRes = R.string.weixin_error_9;
                break;
            case 41004:
                errMessageRes = R.string.weixin_error_10;
                break;
            case 41005:
                errMessageRes = R.string.weixin_error_11;
                break;
            case 41006:
                errMessageRes = R.string.weixin_error_12;
                break;
            case 42001:
            case 42005:
                return RenderController.buildResult(getActivity(), -1002);
            case 43001:
                errMessageRes = R.string.weixin_error_15;
                break;
            case 43002:
                errMessageRes = R.string.weixin_error_16;
                break;
            case 43003:
                errMessageRes = R.string.weixin_error_17;
                break;
            case 48001:
                errMessageRes = R.string.weixin_error_18;
                break;
            case 50001:
                errMessageRes = R.string.weixin_error_19;
                break;
            case 50002:
                errMessageRes = R.string.weixin_error_20;
                break;
            case 40029:
                errMessageRes = R.string.weixin_error_21;
                break;
            default:
                errMessageRes = R.string.share_error_unknow;
                break;
        }
        baseMessage = getActivity().getString(errMessageRes);
        // The number is appended only for the generic fallback; listed codes already have their
        // own message.
        if (errMessageRes == R.string.share_error_unknow) {
            baseMessage += "(" + errCode + ")";
        }
        return new RenderController(errCode, baseMessage);
    }

    /**
     * No-op: Weixin results arrive by broadcast, not through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Declared as an inner class so it can read currentAction and isActive and call the enclosing
     * platform's dispatch, cancel and token methods.
     */
    public class WeixinReceiver extends BroadcastReceiver {

        /**
         * The context passed at registration, which unregisterReceiverSafely uses to unregister.
         * onReceive uses its own context parameter for strings and results.
         */
        public final Context context;

        public WeixinReceiver(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isActive()) {
                return;
            }
            final String packageHint = intent.getStringExtra("package");
            final String curPackage = AppUtils.getPackageName(context);
            SNSLog.debug("weixin receiver:" + packageHint + " curPack:" + curPackage);
            // Only broadcasts whose package extra equals this app's package are handled; others
            // are ignored. A missing errCode reads as -1. An authCode extra marks a login reply;
            // otherwise errCode decides the result for currentAction.
            if (!TextUtils.isEmpty(packageHint) && packageHint.equals(curPackage)) {
                //明确是发到本地APP来的请求
                int errorCode = intent.getIntExtra("errCode", -1);
                String authCode = intent.getStringExtra("authCode");
                String transation = intent.getStringExtra("transation");
                SNSLog.info("Chat Receiver running errCode:" + errorCode + " transation:" + transation);
                // For a login reply, only errorCode 0 saves the code and acts on it: 3005 fetches
                // a token, 3008 reports success, and any other action only saves the code. Any
                // non-zero code returns without a result.
                if (authCode != null) {
                    SNSLog.info("from command_sendauth: errorCode:" + errorCode + " currentAction " + currentAction);
                    if (errorCode == 0) {
                        WeixinStorage.saveAuthCode(getActivity(), authCode);
                        if (currentAction == 3005) {
                            fetchAccessToken(authCode);
                        } else if (currentAction == 3008) {
                            notifyAuthSuccess();
                        }
                    }
                    return;
                }
                switch (errorCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The timeline flag comes from the transaction prefix: "line_…" means
                        // timeline, while anything else, null included, means chat.
                        boolean isTimeline = Scene.isTimeLineScene(transation);
                        SNSLog.debug("isTimeLine:" + isTimeline);
                        dispatchResult(currentAction, RenderController.buildResult(context, 0), isTimeline);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        // Cancellation goes through the base class cancel for the current request
                        // type, not through dispatchResult.
                        cancel(currentAction);
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        // A denied permission becomes -1008 with the localized deny text.
                        dispatchResult(currentAction, new RenderController(-1008, context.getString(R.string.weixin_errcode_deny)), new Object[0]);
                        break;
                    // ERR_UNSUPPORT falls through to the same -1006 result as ERR_COMM and any
                    // unlisted code.
                    case BaseResp.ErrCode.ERR_UNSUPPORT:

                    case BaseResp.ErrCode.ERR_COMM:
                    default:
                        dispatchResult(currentAction, RenderController.buildResult(context, -1006));
                }
            }
        }

    }

}
