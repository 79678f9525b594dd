package common.remoteconfig;

import androidx.annotation.NonNull;

/**
 * How a namespace of the remote config fetches: the shortest time between two fetches from the
 * server, the timeout of one fetch, and developer mode, in which every fetch goes to the server.
 */
public class RemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;
    public final long fetchTimeoutInSeconds;
    public final boolean developerModeEnabled;

    RemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.developerModeEnabled = builder.developerModeEnabled;
    }

    @NonNull
    @Override
    public String toString() {
        return "{minimumFetchInterval=" + minimumFetchIntervalInSeconds + "s, fetchTimeout="
                + fetchTimeoutInSeconds + "s, developerMode=" + developerModeEnabled + "}";
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;
        private long fetchTimeoutInSeconds = 60;
        private boolean developerModeEnabled;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            this.fetchTimeoutInSeconds = seconds;
            return this;
        }

        public Builder setDeveloperModeEnabled(boolean enabled) {
            this.developerModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
