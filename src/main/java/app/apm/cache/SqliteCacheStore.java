/*
 * Implements CacheStore on the CacheBean table through CacheDatabase and initializes the database
 * helper when constructed. put, getAll, remove and queryByTag are synchronized on the store, so
 * these operations run one at a time across threads.
 */
package app.apm.cache;

import androidx.annotation.RestrictTo;

import apm.upload.ApmInstance;
import app.lib.apm.upload.core.log.ApmLog;

import java.util.List;

/**
 * 使用Sqlite保存缓存数据
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SqliteCacheStore extends CacheStore {
    /**
     * Upper limit on the stored data length. It is checked against the Base64-encoded length,
     * which is about 4/3 of the raw length.
     */
    private final static long MAX_SIZE = 2097024;

    public SqliteCacheStore() {
        CacheDatabase.initialize(ApmInstance.getContext(), new CacheSchema());
    }

    @Override
    public synchronized boolean put(String tag, byte[] data) {

        // size
        int size = data == null ? 0 : data.length;
        // Computes the padded Base64 length, four times the size divided by three rounded up.
        // 1572768 bytes give 2097024 characters and pass, while 1572769 bytes give 2097028 and are
        // rejected. A null payload counts as size 0.
        if (4L * ((size + 2L) / 3L) > MAX_SIZE) {
            ApmLog.warn("dc put size too long = " + size);
            return false;
        }
        CacheStore.CacheEntry dataCacheBeanEntry = new CacheEntry(data, System.currentTimeMillis(), tag);
        CacheDatabase.insertRow(CacheBeanMapper.TABLE_NAME, dataCacheBeanEntry);
        return true;
    }


    @Override
    public synchronized List<CacheStore.CacheEntry> getAll() {
        // Returns the ten newest entries of any tag.
        return queryRecent(null, 10);
    }


    @Override
    public synchronized void remove(CacheEntry data) {
        StringBuilder sb = new StringBuilder();
        // An entry read from the database, or one stored by put, carries its row id. Without an
        // id, every row that shares its tag is removed.
        if (data.id > 0) {
            sb.append(" _id == ? ");
            CacheDatabase.deleteRows(CacheBeanMapper.TABLE_NAME, sb.toString(), new String[]{String.valueOf(data.id)});
        } else {
            sb.append(" tag == ? ");
            CacheDatabase.deleteRows(CacheBeanMapper.TABLE_NAME, sb.toString(), new String[]{data.tag});
        }
    }

    public List<CacheEntry> queryRecent(String tag, int limit) {
        return queryByTag(tag, limit);
    }


    public final synchronized List<CacheEntry> queryByTag(String tag, int limit) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(CacheBeanMapper.TABLE_NAME);
        if (tag != null) {
            sb.append(" WHERE tag == ?");
        }
        // Newest first by insert time; a limit of zero or less returns every matching row, and the
        // tag is passed as a bound argument.
        sb.append(" ORDER BY time DESC ");
        if (limit > 0) {
            sb.append(" limit ").append(limit);
        }
        String[] selectionArgs = null;
        if (tag != null) {
            selectionArgs = new String[]{tag};
        }
        return CacheDatabase.query(CacheBeanMapper.TABLE_NAME, sb.toString(), selectionArgs);
    }


}
