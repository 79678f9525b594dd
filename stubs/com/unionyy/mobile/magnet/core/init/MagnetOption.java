// Stand-in for the YY login SDK's options (com.unionyy.mobile.magnet, not on Maven Central): it
// keeps what the app configures.
package com.unionyy.mobile.magnet.core.init;

import android.app.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class MagnetOption {
    public Application application;
    public String appName;
    public final Udb udb = new Udb();
    public final ThirdParty thirdParty = new ThirdParty();

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void udb(Function1<? super Udb, Unit> block) {
        block.invoke(udb);
    }

    public void thirdParty(Function1<? super ThirdParty, Unit> block) {
        block.invoke(thirdParty);
    }

    public static class Udb {
        public String appId;
        public String appKey;

        public void setAppid(String appId) {
            this.appId = appId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

    public static class ThirdParty {
        public String source;
        public String appKey;

        public void setSource(String source) {
            this.source = source;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }
}
