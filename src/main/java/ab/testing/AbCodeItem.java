package ab.testing;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * One AB code of the cache: its id and type as the server sent them, whether it counts as joined
 * (status 1), whether it is excluded from the reported payload, whether it sticks, and how often the
 * app entered it in the current window.
 */
public class AbCodeItem {
    private final int id;
    private final int type;
    private int status;
    private boolean excluded;
    private boolean sticky;
    private int entered;

    public AbCodeItem(int id, int type) {
        this.id = id;
        this.type = type;
        this.status = 1;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public boolean isSticky() {
        return sticky;
    }

    public int getEntered() {
        return entered;
    }

    /** The app entered the code; a sticky code stays joined. */
    public void enter() {
        entered++;
    }

    /** A new window: counts start again. */
    public void reset() {
        entered = 0;
    }

    public void writeJson(JSONStringer stringer) throws JSONException {
        stringer.object()
                .key("code").value(id)
                .key("type").value(type)
                .key("status").value(status)
                .key("excluded").value(excluded)
                .key("sticky").value(sticky)
                .key("entered").value(entered)
                .endObject();
    }

    public static AbCodeItem fromJson(JSONObject json) {
        AbCodeItem item = new AbCodeItem(json.optInt("code"), json.optInt("type"));
        item.status = json.optInt("status", 1);
        item.excluded = json.optBoolean("excluded", false);
        item.sticky = json.optBoolean("sticky", false);
        item.entered = json.optInt("entered", 0);
        return item;
    }
}
