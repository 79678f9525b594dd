/*
 * Keeps a process-wide static reference to the running Application so code without a Context can
 * reach it, and initializes DeviceTier with that reference during onCreate.
 */
package com.renvozo.library.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import app.device.DeviceTier;

/**
 * 担负着 Application context 的“分发”工作
 */
@SuppressLint("Registered")
public class BaseApplication extends Application {

    public static Application sApplication;

    public static Application getBaseApplication() {
        return getApplication();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application context) {
        BaseApplication.sApplication = context;
    }

    public void initSdk() {
        DeviceTier.getInstance().init(BaseApplication.getApplication());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here, before onCreate, so initSdk already sees a non-null application; until this
        // point getApplication returns null unless setApplication was called.
        sApplication = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, once sApplication has been set by attachBaseContext.
        initSdk();
    }

}
