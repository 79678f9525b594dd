/*
 * Holds per-activity lifecycle data: an identity hash, an optional tag, the class name, start and
 * stop params, and a text summary of the activity's Intent built from its action, data URI and
 * categories.
 */
package analytics.model.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import app.component.event.CaseConfig;
import app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 记录Activity的生命周期
 */
public class ActivityRecord {

    public final int hash;
    @Nullable public final String tag;
    public String intentInfo;
    public String className;

    /**
     * Stay null unless the lifecycle listener fills them on start or stop.
     */
    public CaseConfig.CaseParam[] startParams = null;
    public CaseConfig.CaseParam[] stopParams = null;

    /**
     * intentInfo is computed here and recomputed only through updateIntentInfo.
     */
    public ActivityRecord(int hash, @Nullable String tag, Intent intent) {
        this.hash = hash;
        this.tag = tag;
        this.intentInfo = buildIntentInfo(intent);
    }

    /**
     * A null Intent gives an empty string; otherwise the map always has the keys action, data and
     * categories, with null for any missing part.
     */
    public static String buildIntentInfo(Intent intent) {
        if (intent == null) {
            return "";
        }

        String action = intent.getAction();
        String data = intent.getData() != null ? intent.getData().toString() : null;
        String categoryText = null;
        Set<String> categories = intent.getCategories();
        // An empty category set is treated like a null one; categories {A, B} join to "A=B", in
        // the set's iteration order.
        if (categories != null && categories.size() > 0) {
            categoryText = StringUtils.join(categories.toArray(new String[categories.size()]), "=");
        }

        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("data", data);
        map.put("categories", categoryText);
        return StringUtils.mapToString(map);
    }

    public String getIntentInfo() {
        return intentInfo;
    }

    public void updateIntentInfo(Intent intent) {
        this.intentInfo = buildIntentInfo(intent);
    }
}
