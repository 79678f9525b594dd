/*
 * Pairs each stored name with its default value, typed by the value's class, and every constant
 * here holds a String. The constructor is private, so only the constants declared here exist.
 * Several of them are aliases that point to the same object, so two names can stand for one stored
 * value, and comparing keys by reference treats them as one.
 */
package storage.prefs;

/**
 * The keys under which the analytics SDK keeps its ids and cloud settings in its
 * {@link analytics.location.prefs.PreferenceStore}, each with the type of its value.
 */
public final class GidKeys<T> {

    public static final GidKeys<String> GID = new GidKeys<>("gid", null);
    public static final GidKeys<String> GUU_ID = new GidKeys<>("g_uuid", null);
    public static final GidKeys<String> IMEI = new GidKeys<>("imei", null);
    public static final GidKeys<String> IMEI2 = new GidKeys<>("imei2", null);
    public static final GidKeys<String> ICCID = new GidKeys<>("iccid", null);
    /**
     * Alias of ICCID: the same object, so both name the stored value "iccid".
     */
    public static final GidKeys<String> ICC_ID = ICCID;
    public static final GidKeys<String> ANDROID_ID = new GidKeys<>("android_id", null);
    public static final GidKeys<String> ADVERTISING_ID = new GidKeys<>("advertising_id", null);
    public static final GidKeys<String> MAC_ADDR = new GidKeys<>("mac_addr", null);
    public static final GidKeys<String> MAC = MAC_ADDR;
    public static final GidKeys<String> OAID = new GidKeys<>("oaid", null);
    public static final GidKeys<String> VAID = new GidKeys<>("vaid", null);
    public static final GidKeys<String> AAID = new GidKeys<>("aaid", null);
    public static final GidKeys<String> ENCODED_INFO = new GidKeys<>("encoded_info", null);
    /**
     * The only key with a non-null default: the count is kept as text and reads as "0" before
     * anything is stored.
     */
    public static final GidKeys<String> UPDATE_COUNT_KEY = new GidKeys<>("android_update_count", "0");
    public static final GidKeys<String> CLOUD_SWITCHER = new GidKeys<>("cloud_switcher", null);
    public static final GidKeys<String> SWITCHER_STATE = new GidKeys<>("switcher_state", null);
    public static final GidKeys<String> CASE_COUNTER = new GidKeys<>("case_counter", null);
    public static final GidKeys<String> CLOUD_CONTROL_CONFIG = new GidKeys<>("cloud_control", null);
    public static final GidKeys<String> CLOUD_CONFIG_KEY = CLOUD_CONTROL_CONFIG;
    public static final GidKeys<String> EMERGENCY_CLOUD_CONTROL_CONFIG = new GidKeys<>("emergency_cloud_control", null);
    public static final GidKeys<String> ECLOUD_CONFIG_KEY = EMERGENCY_CLOUD_CONTROL_CONFIG;

    /**
     * The name in the store; toString returns it, so a key used in string concatenation yields
     * this name.
     */
    public final String key;
    public final T defaultValue;

    private GidKeys(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return key;
    }
}
