/*
 * Builds a flat configuration map from three sources: a payload block stored inside the APK file,
 * the asset channel/appconfig.json, and, only as a fallback, channel/appconfig.xml.
 * readChannelConfig parses the payload first, optionally after checking it against a detached
 * signature and a bundled public key. The JSON asset then either fills the map or, when a payload
 * exists, adds only its eva_ keys. All JSON passes through putJsonEntries and putTypedValue, which
 * keep the "channel" key and "type/name" keys, converting each value to the type named by its
 * prefix. Errors are swallowed, so a broken source adds nothing.
 */
package app.eva.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import apk.payload.PayloadReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelConfigReader {

    /**
     * Linear search that returns false for a null or empty array or a null value; this covers the
     * asset listing, which stays null when list() threw.
     */
    public static boolean contains(String[] list, String value) {
        if (list == null || list.length == 0 || value == null) {
            return false;
        }
        for (String v : list) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取 appconfig
     *
     * @param context the context
     * @param apkFile the apk file
     * @return the map
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static Map<String, Object> readChannelConfig(Context context, File apkFile, boolean verifyEnabled) {
        Map<String, Object> map = new HashMap<>();
        String payload = null;
        // payload stays null when the APK can't be read; readPayload gives "" when no block is
        // found and null when reading threw, and both count as empty below.
        if (apkFile.exists() && apkFile.canRead()) {
            payload = readPayload(apkFile);
        }
        if (!TextUtils.isEmpty(payload)) {
            // With verification off, the payload is used unchecked. With it on, a missing
            // signature or key makes verify return false and the payload is dropped, yet
            // hasPayload below still treats the payload as present.
            boolean verified = !verifyEnabled || SignatureVerifier.verify(payload, readSignature(apkFile), SignatureVerifier.loadPublicKey(context));
            if (verified) {
                putJsonConfig(map, payload);
            }
        }
        String[] appConfigList = null;
        try {
            appConfigList = context.getAssets().list("channel");
        } catch (IOException ignore) {
        }
        if (contains(appConfigList, "appconfig.json")) {
            Map<String, Object> jsonMap;
            boolean hasPayload = !TextUtils.isEmpty(payload);
            // When payload text exists, the JSON goes into a scratch map and only its eva_ keys
            // are copied, overwriting payload entries with the same key; otherwise every JSON
            // entry goes straight into the result.
            if (hasPayload) {
                jsonMap = new HashMap<>();
            } else {
                jsonMap = map;
            }
            loadAppConfigJson(context, jsonMap);
            if (hasPayload) {
                // 只把 jsonMap 中名称以 eva_ 开头的项写入 map
                for (Map.Entry<String, Object> e : jsonMap.entrySet()) {
                    if (EvaInfoMap.isEvaKey(e.getKey())) {
                        map.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        // XML is read only when neither the payload nor the JSON produced any entry, for example
        // when there is no payload and no appconfig.json.
        if (map.isEmpty()) {
            // map 为空时读 xml
            if (contains(appConfigList, "appconfig.xml")) {
                loadAppConfigXml(context, map);
            }
        }
        return map;
    }

    public static String readPayload(File apkFile) {
        try {
            // The payload block is looked up by a fixed numeric ID, and its signature by the next
            // ID up.
            byte[] channel = PayloadReader.read(apkFile, 1905336632);
            // Returns "" when the reader returns no block and null only when reading threw;
            // callers treat both as no payload.
            return channel == null ? "" : new String(channel, "UTF-8");
        } catch (Exception e) {
            Log.e("Eva", "PayloadReader failed.", e);
        }
        return null;
    }

    public static byte[] readSignature(File apkFile) {
        try {
            // Returns the raw signature bytes, or null when reading throws.
            return PayloadReader.read(apkFile, 1905336633);
        } catch (Exception e) {
            Log.e("Eva", "PayloadReader Sign failed.", e);
        }
        return null;
    }

    /**
     * Null or malformed JSON leaves out unchanged.
     */
    public static void putJsonConfig(@NonNull Map<String, Object> out, @Nullable String json) {
        if (json != null) {
            try {
                putJsonEntries(out, new JSONObject(json));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * putTypedValue catches its own errors, so a bad value skips only its own key and iteration
     * continues.
     */
    public static void putJsonEntries(@NonNull Map<String, Object> out, @NonNull JSONObject json) {
        try {
            for (Iterator<?> iterator = json.keys(); iterator.hasNext(); ) {
                putTypedValue(out, iterator.next().toString(), json);
            }
        } catch (Exception ignored) {
        }
    }

    public static void loadAppConfigJson(@NonNull Context context, @NonNull Map<String, Object> config) {
        InputStreamReader channelConfigReader = null;
        try {
            InputStream is = context.getAssets().open("channel" + File.separator + "appconfig.json");
            channelConfigReader = new InputStreamReader(is, "UTF-8");
            // The lenient tokener also accepts single-quoted strings, ';' between pairs and
            // trailing commas; the whole text is parsed before anything is added, so a syntax
            // error adds nothing.
            LenientJsonTokener tokener = new LenientJsonTokener(channelConfigReader);
            JSONObject object = new JSONObject(tokener);
            putJsonEntries(config, object);
        } catch (Exception ignored) {
        } finally {
            if (channelConfigReader != null) {
                try {
                    channelConfigReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Closes the asset stream whether or not parsing succeeds; parse errors are ignored.
     */
    @NonNull
    public static void loadAppConfigXml(Context context, @NonNull Map<String, Object> config) {
        InputStream is = null;
        try {
            is = context.getAssets().open("channel" + File.separator + "appconfig.xml");
            // TimeUtil.readXml parses the stream straight into config.
            TimeUtil.readXml(is, config);
        } catch (Exception ignored) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Stores the key whole, prefix included; for example "integer/eva_x": 5 is kept under
     * "integer/eva_x" as Integer 5. Keys without '/' are dropped, and unknown prefixes fall
     * through the switch and store nothing. A value of the wrong type makes the getter throw, and
     * the outer catch skips that key.
     */
    public static void putTypedValue(Map<String, Object> config, String key, JSONObject json) {
        try {
            // "channel" is the only unprefixed key kept, always as a string.
            if ("channel".equals(key)) {
                config.put(key, json.getString(key));
                return;
            }
            int index = key.indexOf('/');
            if (index == -1) {
                return;
            }
            String type = key.substring(0, index);
            switch (type) {
                case "bool": {
                    config.put(key, json.getBoolean(key));
                    break;
                }
                case "integer": {
                    config.put(key, json.getInt(key));
                    break;
                }
                case "string": {
                    config.put(key, json.getString(key));
                    break;
                }
                case "dimen": {
                    // dimen and color values are stored as plain ints, with no unit conversion.
                    final int dimen = json.getInt(key);
                    config.put(key, dimen);
                    break;
                }
                case "fraction": {
                    // The double is narrowed to float, so 0.5 is stored as 0.5f.
                    final float dimen = (float) json.getDouble(key);
                    config.put(key, dimen);
                    break;
                }
                case "color": {
                    config.put(key, json.getInt(key));
                    break;
                }
                case "array":
                case "string-array": {
                    final JSONArray jsonArray = json.getJSONArray(key);
                    // Empty arrays are not stored, so lookups see them as absent. Elements are
                    // read with getString, so a number inside a string-array becomes its text.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final String[] arrays = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            arrays[i] = jsonArray.getString(i);
                        }
                        config.put(key, arrays);
                    }
                    break;
                }
                case "integer-array": {
                    final JSONArray jsonArray = json.getJSONArray(key);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final int[] arrays = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-numeric element throws, and the whole array is skipped.
                            arrays[i] = jsonArray.getInt(i);
                        }
                        config.put(key, arrays);
                    }
                    break;
                }
                default:
            }
        } catch (Exception ignored) {
        }
    }
}
