/*
 * Static forwarding layer: the channel support check goes to the push SDK, while push state, token
 * upload and message dispatch go to PushHelper. It keeps no state besides one shared Log, so its
 * methods may be called in any order.
 */
package push.kit.core;

import android.content.Context;

import com.renvozo.pushkit.sdk.MeituPush;

import lib.push.kit.PushHelper;

/**
 * The push helpers under the names the Kotlin channels (Honor, Huawei click, OPPO service) call;
 * each goes to {@link PushHelper}.
 */
public final class PushUtils {

    /**
     * One Log serves every caller; it holds nothing itself and fetches PushHelper's logger on each
     * call.
     */
    private static final Log LOG = new Log();

    private PushUtils() {
    }

    public static Log logger() {
        return LOG;
    }

    public static boolean isChannelSupported(Context context, int channelId) {
        return MeituPush.isSupportPush(context, channelId);
    }

    public static void setPushEnabled(Context context, int channelId, boolean enabled) {
        PushHelper.setPushState(context, channelId, enabled);
    }

    public static void sendToken(Context context, String token, int channelId) {
        PushHelper.uploadToken(context, token, channelId);
    }

    /**
     * Every argument is passed unchanged to dispatchPushMessage; clicked, fromManufacturer and
     * extra are not inspected here.
     */
    public static void handleClick(Context context, String payload, int channelId, boolean clicked,
                                   boolean fromManufacturer, Object extra) {
        PushHelper.dispatchPushMessage(context, payload, channelId, clicked, fromManufacturer, extra);
    }

    public static final class Log {
        public void log(String msg) {
            PushHelper.getLogger().debug(msg);
        }

        public void logInfo(String msg) {
            PushHelper.getLogger().info(msg);
        }

        public void logWithTag(String tag, String msg) {
            PushHelper.getLogger().debug(tag, msg);
        }
    }
}
