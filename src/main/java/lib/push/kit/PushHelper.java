/*
 * Stores each channel's on/off flag, last token and the bound uid in one private preferences file,
 * reads typed values from the app's manifest meta-data, and talks to the push server through form
 * posts. Uploading a token saves it, queues a post on a shared thread pool and broadcasts it to
 * the app's own receiver. Incoming messages are broadcast the same way, with a type chosen by
 * whether they were clicked. The logger drops trace, debug and info lines unless the push
 * environment is in debug, while warnings and errors always go out.
 */
package lib.push.kit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.pushkit.sdk.MeituPushReceiver;

import app.lib.push.PushEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push channels' shared helpers: the on/off state of each channel, the app's meta-data, the
 * token upload to the push server and the hand-over of each message to the app's push receiver.
 */
public final class PushHelper {

    private static final String PREFS = "push_kit";
    private static final Logger LOGGER = new Logger();
    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so both post and
     * runInBackground can run several tasks at once rather than in order.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();

    private PushHelper() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Going through the application context makes every caller share the same file, whatever
     * context it holds.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keys are per channel, so channel 3 reads "on_3", and a channel never set counts as off.
     */
    public static boolean isPushOn(Context context, int channelId) {
        return prefs(context).getBoolean("on_" + channelId, false);
    }

    public static void setPushState(Context context, int channelId, boolean on) {
        prefs(context).edit().putBoolean("on_" + channelId, on).apply();
    }

    /** The token a channel last uploaded, empty when none. */
    public static String getToken(Context context, int channelId) {
        return prefs(context).getString("token_" + channelId, "");
    }

    /**
     * Returns an empty bundle both when the package is not found and when the manifest has no
     * meta-data, so the getters below fall back to their defaults instead of failing.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getMetaString(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static int getMetaInt(Context context, String key) {
        Object value = metaData(context).get(key);
        // Numeric meta-data arrives as an Integer; other values are parsed from their text, so "
        // 12" gives 12 while "abc" or a decimal such as 1.5 gives 0.
        if (value instanceof Integer) return (Integer) value;
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getXiaomiAppId(Context context) {
        return getMetaString(context, "XIAOMI_APP_ID");
    }

    public static String getXiaomiAppKey(Context context) {
        return getMetaString(context, "XIAOMI_APP_KEY");
    }

    /**
     * Keeps the channel's token, sends it to the push server (with the bound uid) and tells the
     * app's receiver.
     */
    public static void uploadToken(Context context, String token, int channelId) {
        // An empty or null token is dropped with a warning, and nothing is stored, posted or
        // broadcast.
        if (context == null || TextUtils.isEmpty(token)) {
            LOGGER.warn("uploadToken: no token for channel " + channelId);
            return;
        }
        final Context app = context.getApplicationContext();
        // The token is saved before the post is queued, so getToken returns it even if the upload
        // later fails.
        prefs(app).edit().putString("token_" + channelId, token).apply();
        // Values are URL-encoded, so a token "a b" is sent as "a+b"; the uid is 0 until setUid has
        // run.
        post("/push/token", "token=" + enc(token) + "&channel=" + channelId
                + "&uid=" + getUid(app) + "&pkg=" + enc(app.getPackageName()));
        Intent intent = receiverIntent(app, MeituPushReceiver.TYPE_TOKEN, channelId);
        intent.putExtra(MeituPushReceiver.EXTRA_TOKEN, token);
        app.sendBroadcast(intent);
    }

    public static long getUid(Context context) {
        return prefs(context).getLong("uid", 0L);
    }

    public static void setUid(Context context, long uid) {
        prefs(context).edit().putLong("uid", uid).apply();
    }

    /**
     * Hands a message (its payload JSON) to the app's push receiver: as a click when clicked,
     * else as an arrived push that the app shows.
     *
     * @param fromManufacturer true when a vendor channel delivered it
     * @param extra            the vendor's own message object, kept only for logs
     */
    public static void dispatchPushMessage(Context context, String payload, int channelId, boolean clicked,
                                           boolean fromManufacturer, Object extra) {
        if (context == null) {
            LOGGER.error("dispatchPushMessage: Context is null");
            return;
        }
        LOGGER.info("dispatch channel=" + channelId + " clicked=" + clicked + " manu=" + fromManufacturer
                + " extra=" + extra);
        // A clicked message goes out as the click type and any other as the push type; the vendor
        // object is only logged, never sent.
        Intent intent = receiverIntent(context, clicked ? MeituPushReceiver.TYPE_CLICK : MeituPushReceiver.TYPE_PUSH,
                channelId);
        intent.putExtra(MeituPushReceiver.EXTRA_PAYLOAD, payload);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Setting the package limits the broadcast to receivers inside this app.
     */
    private static Intent receiverIntent(Context context, String type, int channelId) {
        Intent intent = new Intent(MeituPushReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MeituPushReceiver.EXTRA_TYPE, type);
        intent.putExtra(MeituPushReceiver.EXTRA_CHANNEL, channelId);
        return intent;
    }

    /**
     * A null value encodes as the empty string.
     */
    static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Posts a form to the push server in the background; nothing is sent when no server is set. */
    public static void post(final String path, final String form) {
        // The host is read on each call; when it is empty nothing is queued, and the caller learns
        // of it only through the warning.
        final String host = PushEnvironment.host();
        if (TextUtils.isEmpty(host)) {
            LOGGER.warn("no push server set, " + path + " not sent");
            return;
        }
        IO.execute(() -> {
            try {
                // A failed post is only logged, and nothing retries it.
                postNow(host + path, form);
            } catch (IOException e) {
                LOGGER.error("push server " + path, e);
            }
        });
    }

    /** Posts a form and returns the answer's body; throws on a failed call. */
    public static String postNow(String url, String form) throws IOException {
        // Runs on the calling thread and blocks until the answer arrives or a timeout hits, so on
        // Android it must not be called from the main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is thrown as an error, so the
            // body is read only after a 200.
            if (code != 200) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is released in finally whether the write, the status check or the
            // read threw.
            connection.disconnect();
        }
    }

    /** Runs a task on the push kit's background thread. */
    public static void runInBackground(Runnable task) {
        IO.execute(task);
    }

    /** Log of the push kit, written only in debug. */
    public static final class Logger {
        private static final String TAG = "PushKit";

        /**
         * The debug flag is read on every log call, so switching it takes effect at once.
         */
        private static boolean on() {
            return PushEnvironment.debug;
        }

        public void trace(String msg) {
            if (on()) Log.v(TAG, msg);
        }

        public void debug(String msg) {
            if (on()) Log.d(TAG, msg);
        }

        public void debug(String tag, String msg) {
            if (on()) Log.d(tag, msg);
        }

        public void info(String msg) {
            if (on()) Log.i(TAG, msg);
        }

        public void info(String tag, String msg) {
            if (on()) Log.i(tag, msg);
        }

        /**
         * Warnings and errors skip the debug check and are always logged.
         */
        public void warn(String msg) {
            Log.w(TAG, msg);
        }

        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        public void error(String msg) {
            Log.e(TAG, msg);
        }

        public void error(String msg, Throwable e) {
            Log.e(TAG, msg, e);
        }

        public void error(String tag, String msg, Throwable e) {
            Log.e(tag, msg, e);
        }
    }
}
