package app.account.login;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/** A bind result: the screen it came from (held weakly), its login code and whether it was a bind scene. */
public class WeakActivityIndexFlag {

    private final WeakReference<Activity> activityRef;
    public final int loginCode;
    private final boolean bindScene;

    public WeakActivityIndexFlag(Activity activity, int loginCode, boolean flag) {
        this.activityRef = new WeakReference<>(activity);
        this.loginCode = loginCode;
        this.bindScene = flag;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    public boolean isBindScene() {
        return bindScene;
    }
}
