package app.remoteconfig.http;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** The results that the config fetcher hands back. */
public final class DirectController {

    private DirectController() {
    }

    /** The fetched entries, when they were fetched and the AB answer that came with them. */
    public static final class Configs {
        public final Map<String, String> entries;
        public final Date fetchTime;
        @Nullable
        public final String abResponse;

        public Configs(Map<String, String> entries, Date fetchTime, @Nullable String abResponse) {
            this.entries = Collections.unmodifiableMap(entries);
            this.fetchTime = fetchTime;
            this.abResponse = abResponse;
        }
    }

    /** One fetch: unchanged, or new configs with the server's tag. */
    public static final class FetchResponse {
        public final Date fetchTime;
        @Nullable
        public final Configs configs;
        @Nullable
        public final String tag;

        private FetchResponse(Date fetchTime, @Nullable Configs configs, @Nullable String tag) {
            this.fetchTime = fetchTime;
            this.configs = configs;
            this.tag = tag;
        }

        public static FetchResponse noChange(Date fetchTime) {
            return new FetchResponse(fetchTime, null, null);
        }

        public static FetchResponse withUpdates(Configs configs, @Nullable String tag) {
            return new FetchResponse(configs.fetchTime, configs, tag);
        }

        public boolean hasUpdates() {
            return configs != null;
        }
    }
}
