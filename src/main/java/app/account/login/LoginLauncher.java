/*
 * Opens a login screen chosen by the stored mode. Mode 1 builds a LoginSession with the phone
 * extra and opens a full- or half-screen activity depending on the scene type. Mode 2 starts the
 * default login through MeltaZaLoginRouter only when the weakly held activity is still alive and
 * the account stack has no entries other than type 11. The two constructors fill separate fields,
 * so an object from the activity constructor has loginMode 0 and does nothing until loginMode is
 * set.
 */
package app.account.login;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.activity.login.MeltaZaLoginSmsActivity;
import com.renvozo.library.account.activity.screen.MeltaZaLoginScreenActivity;
import com.renvozo.library.account.bean.MeltaZaPhoneExtra;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.open.UI;
import com.renvozo.library.account.util.login.LoginSession;

import account.activity.AccountActivityStack;
import account.api.LoginParams;
import app.login.helper.MeltaZaLoginRouter;

import java.lang.ref.WeakReference;

public class LoginLauncher {
    public @Nullable
    WeakReference<Activity> activityRef;
    /**
     * 0 by default, and launchLogin ignores any value other than 1 and 2.
     */
    public int loginMode;
    public SceneType sceneType;
    public MeltaZaPhoneExtra phoneExtra;

    /**
     * A login session launcher.
     *
     * @param mode 1 - SMS login, full or half screen depending on the scene type
     *             2 - default login flow
     */
    public LoginLauncher(int mode, SceneType sceneType, MeltaZaPhoneExtra temp) {
        this.loginMode = mode;
        this.sceneType = sceneType;
        this.phoneExtra = temp;
    }

    public LoginLauncher(@Nullable Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Nullable
    public Activity getActivity() {
        // Returns null when no activity was given or it has been collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public void launchLogin(@NonNull Context context) {
        if (1 == loginMode) {
            // Any scene other than FULL_SCREEN, including null, takes the half-screen branch.
            if (SceneType.FULL_SCREEN == sceneType) {
                LoginSession loginSession =
                        new LoginSession(new LoginParams(UI.FULL_SCREEN));
                loginSession.setPhoneExtra(phoneExtra);

                MeltaZaLoginSmsActivity.start(context, loginSession);
            } else {
                LoginSession loginSession =
                        new LoginSession(new LoginParams(UI.HALF_SCREEN));
                loginSession.setPhoneExtra(phoneExtra);

                MeltaZaLoginScreenActivity.start(context, loginSession, 4);
            }
        } else if (2 == loginMode) {
            Activity activity = activityRef != null ? activityRef.get() : null;
            // Launches only when every stack entry is of type 11 or the stack is empty; for
            // example, size 3 with 3 of type 11 gives 0 and launches, while 2 of type 11 gives 1
            // and nothing starts.
            if (activity != null &&
                    AccountActivityStack.getStackSize(activity) - AccountActivityStack.countOfType(activity, 11) == 0) {
                MeltaZaLoginRouter.startLogin(context, new LoginParams());
            }
        }
    }

    /**
     * Replaces any earlier reference; the mode fields are left unchanged.
     */
    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}
