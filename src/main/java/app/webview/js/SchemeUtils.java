/*
 * Maps page commands to script classes and runs them: isCommandScheme checks the mtcommand scheme,
 * the url's host is looked up in a static table of constructors filled once at class load, and a
 * fresh script is built and executed for each call. Scripts that ask for it are held back when the
 * same command arrives again within a short window, tracked by the last command and its time,
 * which all threads share under the class lock.
 */
package app.webview.js;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import app.webview.bridge.DeviceInfoCommand2;
import app.webview.bridge.LoadingCommand;
import app.webview.bridge.ShareCommand2;
import app.webview.bridge.ShareRequestCommand;
import app.webview.bridge.SystemInfoCommand;
import com.renvozo.webview.mtscript.MTCommandBroadcastScript;
import com.renvozo.webview.mtscript.MTCommandCheckAppInstalledScript;
import com.renvozo.webview.mtscript.MTCommandCountPageScript;
import com.renvozo.webview.mtscript.MTCommandLoadingScript;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandOpenLoginScript;
import com.renvozo.webview.mtscript.MTCommandSetTitleScript;
import com.renvozo.webview.mtscript.MTCommandSharePageInfoScript;
import com.renvozo.webview.mtscript.MTCommandOpenAppScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.MTCommandBouncesEnabledScript;
import com.renvozo.webview.mtscript.MTCommandCountScript;
import com.renvozo.webview.mtscript.MTCommandDownloadImageScript;
import com.renvozo.webview.mtscript.MTCommandDownloadModularScript;
import com.renvozo.webview.mtscript.MTCommandDrawImageScript;
import com.renvozo.webview.mtscript.MTCommandImageBase64GetScript;
import com.renvozo.webview.mtscript.MTCommandOpenWebViewScript;
import com.renvozo.webview.mtscript.MTCommandRequestProxyScript;
import com.renvozo.webview.mtscript.MTCommandStorageScript;
import com.renvozo.webview.protocol.AppInstallProtocol;
import com.renvozo.webview.protocol.ChooseImageProtocol;
import com.renvozo.webview.protocol.CompressImageProtocol;
import com.renvozo.webview.protocol.DirectToShareProtocol;
import com.renvozo.webview.protocol.ImageInfoProtocol;
import com.renvozo.webview.protocol.NavigationBarTitleProtocol;
import com.renvozo.webview.protocol.PreviewImageProtocol;
import com.renvozo.webview.protocol.SaveImageProtocol;
import com.renvozo.webview.protocol.ShowShareBottomSheetProtocol;
import com.renvozo.webview.protocol.SupportProtocol;
import com.renvozo.webview.protocol.SwitchDebugProtocol;
import com.renvozo.webview.protocol.UploadFileProtocol;
import com.renvozo.webview.protocol.account.MTAccountLoginProtocol;
import com.renvozo.webview.protocol.download.AbortDownloadProtocol;
import com.renvozo.webview.protocol.download.DownloadProtocol;
import com.renvozo.webview.protocol.localstorage.GetStorageInfoProtocol;
import com.renvozo.webview.protocol.localstorage.GetValueProtocol;
import com.renvozo.webview.protocol.localstorage.RemoveValueProtocol;
import com.renvozo.webview.protocol.localstorage.SetValueProtocol;
import com.renvozo.webview.protocol.navigation.NavigateToBackProtocol;
import com.renvozo.webview.protocol.navigation.NavigatorProxyProtocol;
import com.renvozo.webview.protocol.proxy.RequestProxyProtocol;
import com.renvozo.webview.protocol.network.FileUploadObserverProtocol;
import com.renvozo.webview.protocol.teemo.ABTestingCodesProtocol;
import com.renvozo.webview.protocol.teemo.ReportABTestingProtocol;
import com.renvozo.webview.protocol.teemo.TrackEventProtocol;
import com.renvozo.webview.protocol.video.ClipVideoProtocol;
import com.renvozo.webview.protocol.video.CompressVideoProtocol;
import com.renvozo.webview.protocol.video.OpenVideoEditorProtocol;
import com.renvozo.webview.protocol.video.PreviewVideoProtocol;
import com.renvozo.webview.protocol.video.SaveVideoProtocol;
import com.renvozo.webview.protocol.video.VideoInfoProtocol;
import com.renvozo.webview.protocol.DialogProtocol;
import com.renvozo.webview.protocol.LoadingProtocol;
import com.renvozo.webview.protocol.ToastProtocol;
import com.renvozo.webview.protocol.UpdateApp;
import com.renvozo.webview.protocol.media.ChooseMediaProtocol;
import com.renvozo.webview.protocol.video.ChooseVideoProtocol;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.webview.callback.WebViewProtocol;
import permission.PermissionQueryProtocol;
import permission.PermissionSetProtocol;
import webview.protocol.navigation.CloseProtocol;
import webview.protocol.navigation.HistoryStateProtocol;
import webview.protocol.navigation.NavigationListenerProtocol;
import webview.protocol.scheme.ActivitySchemeProtocol;
import webview.protocol.scheme.SchemeDelegateProtocol;
import webview.protocol.scheme.SchemeRunProtocol;
import webview.protocol.upload.AbortUploadProtocol;
import webview.protocol.upload.UploadFileProtocol2;

/**
 * Dispatcher of the built-in page commands: a page sends {@code mtcommand://<name>?handler=<n>} and
 * the script registered under that name (case-insensitive) runs.
 */
public final class SchemeUtils {

    public static final String COMMAND_SCHEME = "mtcommand";

    /** A script that asks for it is not run twice for the same command within this time. */
    private static final long REPEAT_INTERVAL_MS = 500;

    /**
     * Shaped like the scripts' constructors, which lets the table hold constructor references such
     * as MTCommandOpenAppScript::new.
     */
    interface Factory {
        BaseScript create(Activity activity, CommonWebView webView, Uri uri);
    }

    /**
     * Keys are lower case because lookups lowercase the host first; a key with capitals would
     * never match. Filled only in the static block and only read afterwards.
     */
    private static final Map<String, Factory> SCRIPTS = new HashMap<>();
    /**
     * The last command checked by isRepeat and when it came; read and written only inside that
     * synchronized method.
     */
    private static String lastCommand;
    private static long lastCommandTime;

    static {
        // Each put replaces an earlier entry of the same name, so a name must appear once or the
        // last class wins.
        SCRIPTS.put("openapp", MTCommandOpenAppScript::new);
        SCRIPTS.put("broadcast", MTCommandBroadcastScript::new);
        SCRIPTS.put("checkappinstalled", MTCommandCheckAppInstalledScript::new);
        SCRIPTS.put("countpage", MTCommandCountPageScript::new);
        SCRIPTS.put("loading", MTCommandLoadingScript::new);
        SCRIPTS.put("openalbum", MTCommandOpenAlbumScript::new);
        SCRIPTS.put("opencamera", MTCommandOpenCameraScript::new);
        SCRIPTS.put("openlogin", MTCommandOpenLoginScript::new);
        SCRIPTS.put("settitle", MTCommandSetTitleScript::new);
        SCRIPTS.put("sharepageinfo", MTCommandSharePageInfoScript::new);
        SCRIPTS.put("sharephoto", MTCommandSharePhotoScript::new);
        // Protocol classes sit in the same table; any BaseScript whose constructor takes an
        // Activity, a CommonWebView and a Uri fits.
        SCRIPTS.put("showmodal", DialogProtocol::new);
        SCRIPTS.put("showloading", LoadingProtocol::new);
        SCRIPTS.put("showtoast", ToastProtocol::new);
        SCRIPTS.put("updateapp", UpdateApp::new);
        SCRIPTS.put("choosemedia", ChooseMediaProtocol::new);
        SCRIPTS.put("choosevideo", ChooseVideoProtocol::new);
        SCRIPTS.put("bouncesenabled", MTCommandBouncesEnabledScript::new);
        SCRIPTS.put("count", MTCommandCountScript::new);
        SCRIPTS.put("downloadimage", MTCommandDownloadImageScript::new);
        SCRIPTS.put("downloadmodular", MTCommandDownloadModularScript::new);
        SCRIPTS.put("drawimage", MTCommandDrawImageScript::new);
        SCRIPTS.put("imagebase64get", MTCommandImageBase64GetScript::new);
        SCRIPTS.put("openwebview", MTCommandOpenWebViewScript::new);
        // The script tells these four apart by the name itself.
        SCRIPTS.put("getproxy", MTCommandRequestProxyScript::new);
        SCRIPTS.put("postproxy", MTCommandRequestProxyScript::new);
        SCRIPTS.put("mtgetproxy", MTCommandRequestProxyScript::new);
        SCRIPTS.put("mtpostproxy", MTCommandRequestProxyScript::new);
        // requestproxy is not one of the four names above and gets its own class.
        SCRIPTS.put("requestproxy", RequestProxyProtocol::new);
        // Both names build the same class from the same uri, so any difference between get and set
        // rests on that uri.
        SCRIPTS.put("localstorageget", MTCommandStorageScript::new);
        SCRIPTS.put("localstorageset", MTCommandStorageScript::new);
        SCRIPTS.put("appinstall", AppInstallProtocol::new);
        SCRIPTS.put("chooseimage", ChooseImageProtocol::new);
        SCRIPTS.put("compressimage", CompressImageProtocol::new);
        SCRIPTS.put("directtoshare", DirectToShareProtocol::new);
        SCRIPTS.put("imageinfo", ImageInfoProtocol::new);
        SCRIPTS.put("navigationbartitle", NavigationBarTitleProtocol::new);
        SCRIPTS.put("previewimage", PreviewImageProtocol::new);
        SCRIPTS.put("saveimage", SaveImageProtocol::new);
        SCRIPTS.put("showsharebottomsheet", ShowShareBottomSheetProtocol::new);
        SCRIPTS.put("support", SupportProtocol::new);
        SCRIPTS.put("switchdebug", SwitchDebugProtocol::new);
        // uploadfile and uploadfile2 are distinct commands backed by different classes.
        SCRIPTS.put("uploadfile", UploadFileProtocol::new);
        SCRIPTS.put("uploadfile2", UploadFileProtocol2::new);
        SCRIPTS.put("fileuploadobserver", FileUploadObserverProtocol::new);
        SCRIPTS.put("abortupload", AbortUploadProtocol::new);
        SCRIPTS.put("download", DownloadProtocol::new);
        SCRIPTS.put("abortdownload", AbortDownloadProtocol::new);
        SCRIPTS.put("mtaccountlogin", MTAccountLoginProtocol::new);
        SCRIPTS.put("getstorageinfo", GetStorageInfoProtocol::new);
        SCRIPTS.put("getvalue", GetValueProtocol::new);
        SCRIPTS.put("removevalue", RemoveValueProtocol::new);
        SCRIPTS.put("setvalue", SetValueProtocol::new);
        SCRIPTS.put("navigatetoback", NavigateToBackProtocol::new);
        SCRIPTS.put("navigatorproxy", NavigatorProxyProtocol::new);
        SCRIPTS.put("close", CloseProtocol::new);
        SCRIPTS.put("historystate", HistoryStateProtocol::new);
        SCRIPTS.put("navigationlistener", NavigationListenerProtocol::new);
        SCRIPTS.put("abtestingcodes", ABTestingCodesProtocol::new);
        SCRIPTS.put("reportabtesting", ReportABTestingProtocol::new);
        SCRIPTS.put("trackevent", TrackEventProtocol::new);
        SCRIPTS.put("clipvideo", ClipVideoProtocol::new);
        SCRIPTS.put("compressvideo", CompressVideoProtocol::new);
        SCRIPTS.put("openvideoeditor", OpenVideoEditorProtocol::new);
        SCRIPTS.put("previewvideo", PreviewVideoProtocol::new);
        SCRIPTS.put("savevideo", SaveVideoProtocol::new);
        SCRIPTS.put("videoinfo", VideoInfoProtocol::new);
        SCRIPTS.put("permissionquery", PermissionQueryProtocol::new);
        SCRIPTS.put("permissionset", PermissionSetProtocol::new);
        SCRIPTS.put("activityscheme", ActivitySchemeProtocol::new);
        SCRIPTS.put("schemedelegate", SchemeDelegateProtocol::new);
        SCRIPTS.put("schemerun", SchemeRunProtocol::new);
        SCRIPTS.put("deviceinfo", DeviceInfoCommand2::new);
        SCRIPTS.put("systeminfo", SystemInfoCommand::new);
        SCRIPTS.put("hideloading", LoadingCommand::new);
        SCRIPTS.put("share", ShareCommand2::new);
        SCRIPTS.put("sharerequest", ShareRequestCommand::new);
        // These three classes come from this package, so they need no import.
        SCRIPTS.put("closeactivity", CloseActivityScript::new);
        SCRIPTS.put("networktype", NetworkTypeScript::new);
        SCRIPTS.put("clearhistory", ClearHistoryScript::new);
    }

    private SchemeUtils() {
    }

    /**
     * True for null as well as for an empty string.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isCommandScheme(String url) {
        // Null or empty urls are no command and skip parsing.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A url without a scheme parses to a null scheme, and equalsIgnoreCase(null) is false.
        return COMMAND_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /** The built-in script for the command, or null when the name is not one of them. */
    public static BaseScript createScript(Activity activity, CommonWebView webView, Uri uri) {
        // The host carries the command name; a missing uri or a uri without a host gives no
        // script.
        String name = uri == null ? null : uri.getHost();
        Factory factory = name == null ? null : SCRIPTS.get(name.toLowerCase(Locale.ROOT));
        // Builds a new script for every call; nothing is cached between commands.
        return factory == null ? null : factory.create(activity, webView, uri);
    }

    /**
     * Runs the built-in script for the command.
     *
     * @return true when a script took it
     */
    public static boolean handleCommandScript(Activity activity, CommonWebView webView, Uri uri,
                                              WebViewProtocol listener) {
        // An unknown or missing host ends here with false, before any listener or throttle state
        // is touched.
        BaseScript script = createScript(activity, webView, uri);
        if (script == null) {
            return false;
        }
        // Set even when the command is then dropped as a repeat.
        script.setCommandScriptListener(listener);
        // Only scripts that opt in are throttled, and the key is the full uri with its query, so
        // the same name with another handler number is not a repeat.
        if (script.isNeedProcessInterval() && isRepeat(uri.toString())) {
            // A dropped repeat still answers true, so the caller treats the command as handled.
            return true;
        }
        script.execute();
        return true;
    }

    /**
     * Static synchronized, so checks from all web views share one lock and one last command.
     */
    private static synchronized boolean isRepeat(String command) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot make a repeat look older
        // or newer.
        long now = SystemClock.elapsedRealtime();
        // Worked case: the same uri at 1000, 1300 and 1600 ms runs once and is dropped twice,
        // because the time is updated even on a dropped repeat and each gap is 300 < 500; another
        // uri in between resets the match.
        boolean repeat = command.equals(lastCommand) && now - lastCommandTime < REPEAT_INTERVAL_MS;
        lastCommand = command;
        lastCommandTime = now;
        // The answer is computed before the fields are overwritten, since it compares against the
        // previous command.
        return repeat;
    }
}
