/*
 * Describes an account switch. The platform, login JSON and label are fixed when the event is
 * built, while the activity and the four flags are mutable fields that the setters or callers fill
 * in afterwards.
 */
package app.account.login;

import android.app.Activity;

import androidx.annotation.Nullable;

/** Posted when the user switched to another account: whether it logged in or registered. */
public class SwitchAccountEvent {
    /**
     * May be null, and it is not final, so a handler can replace it.
     */
    public @Nullable Activity activity;
    public final String platform;
    public final String loginJson;
    public final String label;
    /**
     * All four flags start false until a setter runs.
     */
    public boolean showProfile;
    public boolean login;
    public boolean register;
    public boolean willHidePlatform;

    public SwitchAccountEvent(@Nullable Activity activity, String platform, String loginJson, String label) {
        this.activity = activity;
        this.platform = platform;
        this.loginJson = loginJson;
        this.label = label;
    }

    public void setShowProfile(boolean showProfile) {
        this.showProfile = showProfile;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setWillHidePlatform(boolean willHidePlatform) {
        this.willHidePlatform = willHidePlatform;
    }
}
