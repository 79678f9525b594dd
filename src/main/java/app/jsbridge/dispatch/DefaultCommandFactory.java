/*
 * Turns a bridge URI sent from a web page into the command object that will handle it, or null
 * when no command applies. create first requires the fragment's activity to be alive, then
 * requires the URI scheme to pass SchemeWhitelist, then lowercases the host and picks a command
 * class by exact match on it. Each command is built with the activity, the web view and the full
 * URI, and some also receive the fragment or the JsExecuteListener. A null result stands for every
 * refusal alike: a dead activity, a rejected or missing scheme, an empty host or an unknown host.
 */
package app.jsbridge.dispatch;

import java.util.Locale;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.mtcpweb.jsbridge.command.CompressImageCommand;
import com.renvozo.mtcpweb.jsbridge.command.DeepLinkCommand;
import com.renvozo.mtcpweb.jsbridge.command.GetGooglePriceCommand;
import com.renvozo.mtcpweb.jsbridge.command.PageEventCommand;
import com.renvozo.mtcpweb.jsbridge.command.PopupBindPhoneCommand;
import com.renvozo.mtcpweb.jsbridge.command.SaveBase64ToGalleryCommand;
import com.renvozo.mtcpweb.jsbridge.command.SaveImageToGalleryCommand;
import com.renvozo.mtcpweb.jsbridge.command.SetLoadingTextCommand;
import com.renvozo.mtcpweb.jsbridge.command.SetTitleTextCommand;
import com.renvozo.mtcpweb.jsbridge.command.ShareCommand;
import com.renvozo.mtcpweb.jsbridge.command.SharePhotoCommand;
import com.renvozo.mtcpweb.jsbridge.command.ShowAlertCommand;
import com.renvozo.mtcpweb.jsbridge.command.ShowTipCommand;
import com.renvozo.mtcpweb.jsbridge.command.TrackCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.CallLoginCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.LoginWebCommand;
import com.renvozo.mtcpweb.jsbridge.command.common.ScreenShotCommand;
import com.renvozo.mtcpweb.jsbridge.command.permission.ApplyForPermissionCommand;
import com.renvozo.mtcpweb.jsbridge.command.permission.CheckForPermissionCommand;
import com.renvozo.mtcpweb.jsbridge.command.permission.CheckStoragePermissionCommand;
import com.renvozo.mtcpweb.jsbridge.command.permission.RequestStoragePermissionCommand;
import com.renvozo.webview.core.CommonWebView;

import app.image.util.ActivityUtils;
import app.jsbridge2.JsExecuteListener;
import app.jsbridge.command2.BaseJsCommand;
import app.jsbridge.command.BindPhoneCommand;
import app.jsbridge.command2.ClearHistoryCommand;
import app.jsbridge.command2.DownloadCommand;
import app.jsbridge.command2.ExitCommand;
import app.jsbridge.command2.FinishCommand;
import app.jsbridge.command2.LanguageInfoCommand;
import app.jsbridge.command2.ReloadPageCommand;
import app.jsbridge.command2.StatisticsCommand;
import app.jsbridge.command.permission.CameraPermissionCommand;
import app.jsbridge.command.permission.CameraStatusCommand;

/**
 * 默认的指令调度器
 */
public class DefaultCommandFactory implements CommandFactory {

    @Override
    public BaseJsCommand create(@NonNull Fragment fragment, @NonNull CommonWebView webView, @NonNull Uri data, @NonNull JsExecuteListener listener) {
        // The activity is checked before the URI is parsed at all, so a page on a closing screen
        // gets null whatever it sent, and no command is ever built without a live activity to hand
        // it.
        final FragmentActivity activity = fragment.getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            return null;
        }
        String scheme = data.getScheme();
        //校验scheme或者host
        if (!SchemeWhitelist.isAllowedScheme(scheme)) {
            return null;
        }
        String host = data.getHost();
        // A URI with no authority part, such as "mtec:settitle", has a null host and is refused
        // here.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String hostName = host.toLowerCase(Locale.ROOT);

        // Every case returns at once, so two hosts share a target only through the fall-through
        // pair below; query parameters are not read here and stay in data for the command.
        switch (hostName) {
            case "opendp": //打开其他APP
                return new DeepLinkCommand(activity, webView, data);

            case "pageevent": //页面事件
                return new PageEventCommand(activity, webView, data, listener);

            // LoginWebCommand, CallLoginCommand and PopupBindPhoneCommand are the only commands
            // here that also receive the fragment.
            case "loginweb": //跳转登录页
                return new LoginWebCommand(activity, fragment, webView, data);

            case "getgoogleprice":   //获取谷歌道具价格
                return new GetGooglePriceCommand(activity, webView, data);

            case "deviceinfo": //获取系统信息
                return new StatisticsCommand(activity, webView, data);

            case "userfreesuccess":
                return new ReloadPageCommand(activity, webView, data, listener);

            case "getinfo": //获取信息
                return new LanguageInfoCommand(activity, webView, data);

            // Both host names build the same ShareCommand with the listener, so a page may use
            // either one.
            case "lives_share": //分享
            case "sharepageinfo": //分享
                return new ShareCommand(activity, webView, data, listener);

            case "shareimage": //分享图片
                return new SharePhotoCommand(activity, webView, data);

            case "showtip": //弹出提示
                return new ShowTipCommand(activity, webView, data, listener);

            case "backnative": //退出页面
                return new FinishCommand(activity, webView, data, listener);

            case "pullrefresh":
                return new ExitCommand(activity, webView, data, listener);

            case "screensecure": //录屏和截屏防护
                return new ScreenShotCommand(activity, webView, data);

            case "calllogin": //调起登录
                return new CallLoginCommand(activity, fragment, webView, data);

            case "mtbdownload":
                return new DownloadCommand(activity, webView, data);

            case "track":
                return new TrackCommand(activity,webView,data);

            case "popupbindphone":
                return new PopupBindPhoneCommand(activity, fragment, webView, data);

            case "cameraauthorizationstatus": //相机权限状态
                return new CameraStatusCommand(activity, webView, data);

            case "requestcameraauthorization": //申请相机权限
                return new CameraPermissionCommand(activity, webView, data);

            case "photoauthorizationstatus": //相册权限状态
                return new CheckStoragePermissionCommand(activity, webView, data);

            case "requestphotoauthorization": //申请相册权限
                return new RequestStoragePermissionCommand(activity, webView, data);

            case "clearwebviewhistory": //清除历史
                return new ClearHistoryCommand(activity, webView, data);

            case "compressimage": //压缩图片
                return new CompressImageCommand(activity, webView, data);

            case "saveimagedata": //根据base64保存图片
                return new SaveBase64ToGalleryCommand(activity, webView, data);

            case "savehttpimages": //根据http保存图片
                return new SaveImageToGalleryCommand(activity, webView, data);

            case "applypermission": //申请权限
                return new ApplyForPermissionCommand(activity, webView, data);

            case "checkpermission": //检查权限
                return new CheckForPermissionCommand(activity, webView, data);

            case "showalert": //弹窗
                return new ShowAlertCommand(activity, webView, data);

            case "setloadingtext": //设置加载动画的文字
                return new SetLoadingTextCommand(activity, webView, data, listener);

            case "settitle": //设置title
                return new SetTitleTextCommand(activity, webView, data, listener);

            // This host builds BindPhoneCommand without the fragment, while "popupbindphone" above
            // builds a different command that does get the fragment.
            case "bindphone":
                return new BindPhoneCommand(activity, webView, data);

            // An unknown host leaves the switch and gets the same null as the earlier refusals.
            default:
                break;
        }
        return null;
    }
}
