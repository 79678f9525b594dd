package common.remoteconfig;

/** The state of a namespace of the remote config: how its last fetch went, when, and its settings. */
public class RemoteConfigInfo {
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_SUCCESS = 1;
    public static final int LAST_FETCH_STATUS_FAILURE = 2;
    public static final int LAST_FETCH_STATUS_THROTTLED = 3;

    public final int lastFetchStatus;
    public final long fetchTimeMillis;
    public final RemoteConfigSettings configSettings;

    public RemoteConfigInfo(int lastFetchStatus, long fetchTimeMillis, RemoteConfigSettings configSettings) {
        this.lastFetchStatus = lastFetchStatus;
        this.fetchTimeMillis = fetchTimeMillis;
        this.configSettings = configSettings;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }

    /** When the entries were last fetched from the server, or -1 before the first fetch. */
    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public RemoteConfigSettings getConfigSettings() {
        return configSettings;
    }
}
