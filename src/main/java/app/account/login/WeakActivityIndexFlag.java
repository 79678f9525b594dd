package app.account.login;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class WeakActivityIndexFlag {

    public WeakActivityIndexFlag(Activity activity, int loginCode, boolean flag) {
        new WeakReference<>(activity);
    }

}
