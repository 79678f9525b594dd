/*
 * Abstract cache of tagged byte payloads with a lazily created process-wide instance. That
 * instance is a SqliteCacheStore unless the instance field was set beforehand. getInstance checks
 * the field again inside the class lock before creating it.
 */
package app.apm.cache;

import androidx.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class CacheStore {

    public static class CacheEntry {

        /**
         * -1 marks an entry that is not yet stored. insertRow replaces it with the row id, and
         * remove then deletes by id instead of by tag.
         */
        public long id = -1;

        public final byte[] data;
        public final long time;
        public final String tag;

        public CacheEntry(byte[] data, long time, String tag) {
            this.data = data;
            this.time = time;
            this.tag = tag;
        }

        public CacheEntry(long id, byte[] data, long time, String tag) {
            this.id = id;
            this.data = data;
            this.time = time;
            this.tag = tag;
        }
    }

    public abstract boolean put(String tag, byte[] data);

    public abstract List<CacheEntry> getAll();

    public abstract void remove(CacheEntry data);

    public static CacheStore instance;

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new SqliteCacheStore();
                }
            }
        }
        return instance;
    }

}
