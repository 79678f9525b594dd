package app.base.sns.framework;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.util.HashMap;
import java.util.Map;

import share.sdk.sns.framework.platform.SharePlatform;

/**
 * Hands out the platforms (one instance per platform class, bound to the activity that asked for
 * it last) and passes activity results on to them.
 */
public final class PlatformActionManager {

    private static final Map<Class<? extends SharePlatform>, SharePlatform> platforms = new HashMap<>();

    private PlatformActionManager() {
    }

    /**
     * The platform of that class attached to the activity (a new one when the last was made for
     * another activity), or null when it cannot be made or the activity is gone.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends SharePlatform> T getPlatform(Activity activity, Class<T> platformClass) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        SharePlatform platform = platforms.get(platformClass);
        if (platform == null || platform.getActivity() != activity) {
            if (platform != null) {
                platform.release();
            }
            try {
                platform = platformClass.getConstructor(Activity.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                SNSLog.error("getPlatform " + platformClass.getName() + ": " + e);
                return null;
            }
            platforms.put(platformClass, platform);
        }
        platform.attach(activity);
        return (T) platform;
    }

    /** Passes an activity result (a platform app's answer) to every platform. */
    public static synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SharePlatform platform : platforms.values()) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Releases the platforms made for this activity (all of them for null). */
    public static synchronized void release(Activity activity) {
        for (SharePlatform platform : platforms.values()) {
            if (activity == null || platform.getActivity() == activity) {
                platform.release();
            }
        }
    }

    /** Turns the framework's debug and error logs on or off. */
    public static void setLogEnabled(boolean debug, boolean error) {
        SNSLog.setEnabled(debug, error);
    }
}
