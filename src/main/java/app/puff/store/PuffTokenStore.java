/*
 * Stores batches of upload tokens in the token table, keyed by a tag built from key and file type,
 * plus the file suffix and a test flag. Creating the singleton registers PuffSchema with
 * PuffDbHelper before any helper call made from here. findValidToken takes out the stored row with
 * the latest expiry. If any token in that row has expired, every row for the tag is deleted and
 * null is returned so that fresh tokens are fetched.
 */
package app.puff.store;

import android.text.TextUtils;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffFileType;

import lib.mobile.puff.PuffInitializer;
import app.puff.upload.log.Logger2;

import java.util.Arrays;
import java.util.List;

public class PuffTokenStore {

    public static volatile PuffTokenStore instance;

    public PuffTokenStore() {
        // Registers the schema; the helper instance is kept by PuffDbHelper, not here.
        PuffDbHelper.getInstance(PuffInitializer.getContext(), new PuffSchema());
    }

    public static PuffTokenStore getInstance() {
        if (instance == null) {
            synchronized (PuffTokenStore.class) {
                if (instance == null) {
                    instance = new PuffTokenStore();
                }
            }
        }
        return instance;
    }

    public static final String SUFFIX = "suffix";

    public static final String IS_TEST = "isTest";

    public static final String TABLE_NAME = "PuffToken";

    static final String TAG = "tag";

    static final String TOKENS = "tokens";

    static final String EXPIRE_TIME_MILLIS = "expireTimemillis";

    /**
     * Deletes every row for the tag and suffix, whatever its test flag.
     */
    public void deleteTokens(String key, PuffFileType puffFileType, String suffix) {
        String tag = buildTag(key, puffFileType);
        PuffDbHelper.deleteRows(TABLE_NAME, TAG + "=? AND " + SUFFIX + "=?", new String[]{tag, suffix});
    }

    /**
     * Counts rows for the tag and suffix across both test and non-test rows.
     */
    public int countTokens(String key, PuffFileType puffFileType, String suffix) {
        String tag = buildTag(key, puffFileType);
        String sql = "SELECT COUNT(*)" + " FROM " + TABLE_NAME + " WHERE " + TAG + " == ? AND " + SUFFIX + " == ?";
        return PuffDbHelper.countRows(sql, new String[]{tag, suffix});
    }

    public final String buildTag(String key, PuffFileType puffFileType) {
        // For example, key "avatar" with a file type whose tag is "img" gives "avatar-img".
        return String.format("%s-%s", key, puffFileType.getTag());
    }

    /**
     * @param isTest       是否是测试链路的token
     */
    public TokenItem findValidToken(String key, PuffFileType puffFileType, String suffix, boolean isTest) {
        TokenItem tokenItem = findToken(key, puffFileType, suffix, isTest);
        if (tokenItem != null && tokenItem.tokens != null && tokenItem.tokens.length > 0) {
            //判断是否过期, 如果过期就要删除掉，重新获取所有的token
            boolean isExpire = false;
            String tag = buildTag(key, puffFileType);
            Puff.PuffToken[] tokens = tokenItem.tokens;
            // A single expired token marks the whole row as expired.
            for (Puff.PuffToken token : tokens) {
                if (token.expireTimeMillis < System.currentTimeMillis()) {
                    Logger2.logFormat("发现 token[%s] 已过期!", token);
                    isExpire = true;
                    break;
                }
            }

            if (isExpire) {
                Logger2.logFormat("[%s] 的 Token 存在过期情况，我们删除该类别的所有 token 并重新请求.", tag);
                // This deletion covers every suffix and test flag under the tag, not just the row
                // that was found.
                PuffDbHelper.deleteRows(TABLE_NAME, TAG + "=?", new String[]{String.valueOf(tag)});
                return null;
            }


            // A valid row is deleted before it is returned, so each stored row is handed out at
            // most once.
            PuffDbHelper.deleteRows(TABLE_NAME, "_id" + "=?", new String[]{String.valueOf(tokenItem.id)});
            return tokenItem;
        }
        return null;
    }


    public TokenItem findToken(String name, PuffFileType puffFileType, String suffix, boolean isTest) {
        return queryToken(name, puffFileType, suffix, isTest, true);
    }

    public TokenItem queryToken(String name, PuffFileType puffFileType, String suffix, boolean isTest, boolean last) {
        String tag = buildTag(name, puffFileType);
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE "//
                + TAG + " == ? "//
                + " AND " + SUFFIX + " == ? "//
                + " AND " + IS_TEST + " == ? ";
        // last = true sorts by expiry descending, so LIMIT 1 picks the row that expires latest;
        // false picks the earliest.
        query += "ORDER BY " + EXPIRE_TIME_MILLIS + (last ? " DESC " : " ASC ");
        query += "LIMIT 1 ";
        List<TokenItem> items = PuffDbHelper.queryRows(TABLE_NAME, query,
                new String[]{tag, suffix, isTest ? "1" : "0"});
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * 保存所有 token
     */
    public void saveTokens(String key, PuffFileType puffFileType, List<TokenItem> items) {
        // Sets each item's tag in place before inserting, so the caller's items carry the tag
        // afterward.
        String tag = buildTag(key, puffFileType);
        for (TokenItem item : items) {
            item.tag = tag;
        }
        PuffDbHelper.insertRows(TABLE_NAME, items);
    }


    /**
     * One stored row: a batch of tokens whose suffix and expiry come from its first token.
     */
    public static class TokenItem {
        public int id;
        public String tag;
        public String suffix;
        public long expireTimemillis;
        public boolean isTest = false;
        public Puff.PuffToken[] tokens;

        public TokenItem(Puff.PuffToken[] tokens) {
            this.tokens = tokens;
            // Null or empty tokens leave suffix null and expiry 0.
            if (tokens == null || tokens.length == 0) {
                Logger2.error("tokens is:" + tokens);
                return;
            }

            expireTimemillis = tokens[0].expireTimeMillis;
            suffix = buildSuffix(tokens[0]);
        }

        /**
         * Returns the text after the last dot of the token's key, or "" when there is none. For
         * example, "a/b.jpg" gives "jpg" and "a.tar.gz" gives "gz", while ".hidden" gives ""
         * because a dot at index 0 is ignored.
         */
        public final String buildSuffix(Puff.PuffToken token) {
            if (token == null || TextUtils.isEmpty(token.key)) {
                return "";
            }

            int index = token.key.lastIndexOf('.');
            if (index > 0) {
                return token.key.substring(index + 1);
            } else {
                return "";
            }
        }

        @Override
        public String toString() {
            return "TokenItem{" +
                    "_id=" + id +
                    ", tag='" + tag + '\'' +
                    ", suffix='" + suffix + '\'' +
                    ", expireTimemillis=" + expireTimemillis +
                    ", isTest=" + isTest +
                    ", tokens=" + Arrays.toString(tokens) +
                    '}';
        }
    }

}
