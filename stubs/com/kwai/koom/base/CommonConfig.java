// Stand-in for KOOM's common configuration (com.kwai.koom, native memory monitor SDK): the
// application, debug flag and version name that the monitors share.
package com.kwai.koom.base;

import android.app.Application;

import kotlin.jvm.functions.Function0;

public class CommonConfig {
    public final Application application;
    public final boolean debugMode;
    public final Function0<String> versionNameInvoker;

    CommonConfig(Builder builder) {
        application = builder.application;
        debugMode = builder.debugMode;
        versionNameInvoker = builder.versionNameInvoker;
    }

    public static class Builder {
        private Application application;
        private boolean debugMode;
        private Function0<String> versionNameInvoker = () -> "";

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setVersionNameInvoker(Function0<String> invoker) {
            this.versionNameInvoker = invoker;
            return this;
        }

        public CommonConfig build() {
            return new CommonConfig(this);
        }
    }
}
