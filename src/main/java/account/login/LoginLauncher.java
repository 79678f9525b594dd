package account.login;

import android.app.Activity;

import com.renvozo.library.account.bean.MeltaZaPlatform;

import account.api.MeltaZa;
import account.api.PlatformInterceptor;

/**
 * Login entry that lets the platform interceptor handle a login first.
 */
public class LoginLauncher {

    /**
     * Runs the start callback unless the platform interceptor handles the login.
     *
     * @param activity         current activity
     * @param loginMethod      login platform
     * @param startCallback    login starter executed when not intercepted
     */
    public static void launch(Activity activity,
                              MeltaZaPlatform loginMethod,
                              StartCallback startCallback) {
        // A null interceptor counts as not intercepted. When intercept returns true the
        // interceptor handles the login and startCallback is never run. A null startCallback is
        // ignored.
        PlatformInterceptor interceptor = MeltaZa.getPlatformInterceptor();
        boolean intercepted = interceptor != null
                && interceptor.intercept(activity, loginMethod);
        if (!intercepted && startCallback != null) {
            startCallback.start();
        }
    }

    /**
     * Callback used by {@link LoginLauncher} to start the login flow.
     */
    public interface StartCallback {

        /**
         * Starts the login flow.
         */
        void start();
    }
}
