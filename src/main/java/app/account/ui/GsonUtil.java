/*
 * Wraps one shared Gson instance for converting between JSON and objects. fromJson and
 * fromJsonToList catch parse errors, report them through AccountLogReport along with the raw
 * input, and return null. fromJsonStream and fromJsonType let Gson's exceptions reach the caller.
 */
package app.account.ui;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.renvozo.library.account.open.AccountLogReport;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;

public final class GsonUtil {
    public static Gson gson = new Gson();

    @Nullable
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            // The whole raw input is appended to the reported message.
            AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.INVALID_DATA, AccountLogReport.Field.ERROR_INFO, "fromJson", e.getMessage() + ", RawData:" + json);
            return null;
        }
    }

    public static <T> T fromJsonStream(InputStream inputStream, Type type) {
        // The reader uses the platform default charset.
        return gson.fromJson(new InputStreamReader(inputStream), type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> ArrayList<T> fromJsonToList(String json, Class<T> cls) {
        // A Class alone loses the element type, so an ArrayList-of-cls type is built explicitly; a
        // raw list would make Gson produce maps for object elements.
        Type newParameterizedTypeWithOwner = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, cls);
        try {
            return (ArrayList) gson.fromJson(json, newParameterizedTypeWithOwner);
        } catch (Exception e) {
            AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.INVALID_DATA, AccountLogReport.Field.ERROR_INFO, "fromJsonToList", e.getMessage() + ", RawData:" + json);
            return null;
        }
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
