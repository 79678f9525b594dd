package app.webview.js;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTCommandBroadcastScript;
import com.renvozo.webview.mtscript.MTCommandCheckAppInstalledScript;
import com.renvozo.webview.mtscript.MTCommandCountPageScript;
import com.renvozo.webview.mtscript.MTCommandLoadingScript;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandOpenLoginScript;
import com.renvozo.webview.mtscript.MTCommandSetTitleScript;
import com.renvozo.webview.mtscript.MTCommandSharePageInfoScript;
import com.renvozo.webview.mtscript.MTCommandMiniProgramScript;
import com.renvozo.webview.mtscript.MTCommandOpenAppScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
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

/**
 * Dispatcher of the built-in page commands: a page sends {@code mtcommand://<name>?handler=<n>} and
 * the script registered under that name (case-insensitive) runs.
 */
public final class SchemeUtils {

    public static final String COMMAND_SCHEME = "mtcommand";

    /** A script that asks for it is not run twice for the same command within this time. */
    private static final long REPEAT_INTERVAL_MS = 500;

    interface Factory {
        BaseScript create(Activity activity, CommonWebView webView, Uri uri);
    }

    private static final Map<String, Factory> SCRIPTS = new HashMap<>();
    private static String lastCommand;
    private static long lastCommandTime;

    static {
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
        SCRIPTS.put("miniprogram", MTCommandMiniProgramScript::new);
        SCRIPTS.put("showmodal", DialogProtocol::new);
        SCRIPTS.put("showloading", LoadingProtocol::new);
        SCRIPTS.put("showtoast", ToastProtocol::new);
        SCRIPTS.put("updateapp", UpdateApp::new);
        SCRIPTS.put("choosemedia", ChooseMediaProtocol::new);
        SCRIPTS.put("choosevideo", ChooseVideoProtocol::new);
    }

    private SchemeUtils() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isCommandScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return COMMAND_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /** The built-in script for the command, or null when the name is not one of them. */
    public static BaseScript createScript(Activity activity, CommonWebView webView, Uri uri) {
        String name = uri == null ? null : uri.getHost();
        Factory factory = name == null ? null : SCRIPTS.get(name.toLowerCase(Locale.ROOT));
        return factory == null ? null : factory.create(activity, webView, uri);
    }

    /**
     * Runs the built-in script for the command.
     *
     * @return true when a script took it
     */
    public static boolean handleCommandScript(Activity activity, CommonWebView webView, Uri uri,
                                              WebViewProtocol listener) {
        BaseScript script = createScript(activity, webView, uri);
        if (script == null) {
            return false;
        }
        if (script.isNeedProcessInterval() && isRepeat(uri.toString())) {
            return true;
        }
        script.execute();
        return true;
    }

    private static synchronized boolean isRepeat(String command) {
        long now = SystemClock.elapsedRealtime();
        boolean repeat = command.equals(lastCommand) && now - lastCommandTime < REPEAT_INTERVAL_MS;
        lastCommand = command;
        lastCommandTime = now;
        return repeat;
    }
}
