/*
 * Encodes org.json values into the tagged binary form that BinaryJsonReader decodes: one tag byte
 * per value, big-endian numbers, bracket bytes for containers, and strings either inline or as
 * one-byte indexes into a string dictionary. encode collects up to 255 distinct keys and string
 * values from the whole tree, writes them as a dictionary right after the opening '{', then emits
 * each entry through writeKey and writeValue, which recurses into nested objects and arrays. The
 * fields state and nestingStack decide which call may come next: a key only where one is expected,
 * a value only after a key or inside an array, and each end call must match the innermost open
 * container.
 */
package abtesting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title Efficient binary encoding target for JSONObject.
 * Does a simple string table compression on all strings (keys and values), won't try any other kind of compression.
 */
public class BinaryJsonWriter {

    /**
     * Accumulates the encoded bytes that toByteArray returns; the capacity only sizes the first
     * allocation and the stream grows as needed.
     */
    public ByteArrayOutputStream out;
    // 'a'rray, 'k'ey, 'o'bject, 'd'one, 'i'nitial
    public char state = 'i';
    /**
     * Null until writeStringDict succeeds; afterwards writeKey and writeString look strings up
     * here with indexOf and write the position instead of the text.
     */
    public ArrayList<String> dictionary = null;
    /**
     * One char per open container, 'k' for an object and 'a' for an array; the char left on top
     * becomes the state again when an inner container ends.
     */
    public final StringBuilder nestingStack = new StringBuilder(4);

    public BinaryJsonWriter() {
        this(4000);
    }

    public BinaryJsonWriter(final int initialCapacity) {
        out = new ByteArrayOutputStream(initialCapacity);
    }

    /**
     * Big-endian; e.g. 300 is written as 00 00 01 2C, the order BinaryJsonReader.readInt expects.
     */
    public static void writeInt(OutputStream out, final int i) throws IOException {
        out.write((i >> 24) & 0xFF);
        out.write((i >> 16) & 0xFF);
        out.write((i >> 8) & 0xFF);
        out.write(i & 0xFF);
    }

    /**
     * Big-endian; e.g. -2 is written as FF FE.
     */
    public static void writeShort(OutputStream out, final short i) throws IOException {
        out.write((i >> 8) & 0xFF);
        out.write(i & 0xFF);
    }

    /**
     * Adds each distinct String found in the array, depth first through nested objects and arrays,
     * stopping once all holds limit entries. contains makes every addition a linear scan, and
     * elements whose get throws are printed and skipped.
     */
    public static void collectStrings(JSONArray ar, ArrayList<String> all, int limit) {
        final int len = ar.length();
        for (int i = 0; i < len && all.size() < limit; ++i) {
            Object value = null;
            try {
                value = ar.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            if (value instanceof String) {
                if (!all.contains((String)value)) {
                    all.add((String)value);
                    if (all.size() >= limit) {
                        return;
                    }
                }
                continue;
            }
            if (value instanceof JSONObject) {
                collectObjectStrings((JSONObject)value, all, limit);
                continue;
            }
            if (value instanceof JSONArray) {
                collectStrings((JSONArray)value, all, limit);
            }
        }
    }

    /**
     * Same walk for an object: each key is added before its value is examined, so the order in all
     * follows the keys iterator.
     */
    public static void collectObjectStrings(JSONObject object, ArrayList<String> all, int limit) {
        final Iterator<?> keys = object.keys();
        while (keys.hasNext() && all.size() < limit) {
            final String key = (String)keys.next();
            if (!all.contains(key)) {
                all.add(key);
                if (all.size() >= limit) {
                    return ;
                }
            }
            Object value = null;
            try {
                value = object.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            if (value instanceof String) {
                if (!all.contains((String)value)) {
                    all.add((String)value);
                    if (all.size() >= limit) {
                        return ;
                    }
                }
                continue;
            }
            if (value instanceof JSONObject) {
                collectObjectStrings((JSONObject)value, all, limit);
                continue;
            }
            if (value instanceof JSONArray) {
                collectStrings((JSONArray)value, all, limit);
            }
        }
    }

    /**
     * The limit of 0xFF matches the 255 entries writeStringDict accepts with its one-byte count,
     * so indexes 0 to 254 each fit the single index byte.
     */
    public static final byte[] encode(final JSONObject object) throws JSONException {
        final BinaryJsonWriter writer = new BinaryJsonWriter();
        final Iterator<?> keys = object.keys();
        // beginObject turns state 'i' into 'o', writes '{' and pushes 'k', one of the two states
        // writeStringDict accepts; the dictionary therefore follows the brace, where
        // BinaryJsonReader.readObject skips it.
        writer.beginObject();
        final ArrayList<String> all = new ArrayList<String>();
        collectObjectStrings(object, all, 0xFF);
        try {
            writer.writeStringDict(all);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        while (keys.hasNext()) {
            final String key = (String)keys.next();
            // Each key moves state to 'o' and each value moves it back to 'k'.
            writer.writeKey(key).writeValue(object.get(key));
        }
        writer.endObject();
        return writer.toByteArray();
    }


    /**
     * Lets an array be the outermost container by turning the initial state into 'a'; otherwise an
     * array may only open as an object value ('o') or an array element ('a').
     */
    public BinaryJsonWriter beginArray() throws JSONException {
        if (state == 'i') {
            state = 'a';
        }
        if (state != 'o' && state != 'a') {
            throw new JSONException("Misplaced array.");
        }
        return beginContainer('a', '[');
    }

    /**
     * Closes the innermost container: state must equal c ('a' or 'k') and the nesting stack is
     * popped before the bracket is written, so a mismatched end writes nothing. Exceptions leave
     * through rethrow unchecked.
     */
    public final BinaryJsonWriter endContainer(
            final char c,
            final char bracket) {
        try {
            if (state != c) {
                throw new JSONException(c == 'a' ? "Misplaced endArray." : "Misplaced endObject.");
            }
            popNesting(c);
            out.write(bracket);
            return this;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Tag 0x04 plus four bytes. Inside an object the value completes a pair, so state returns to
     * 'k'; in an array it stays 'a'.
     */
    public final BinaryJsonWriter writeIntValue(int intVal) throws JSONException {
        if (state != 'o' && state != 'a') {
            throw new JSONException("Value out of sequence.");
        }
        try {
            out.write(0x04);
            writeInt(out, intVal);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        if (state == 'o') {
            state = 'k';
        }
        return this;
    }

    /**
     * Writes the tag, then, when bytes is non-null, an optional 4-byte length and the bytes; a
     * null bytes writes the tag alone, as for null. State rules match writeIntValue.
     */
    public final BinaryJsonWriter writeTagged(
            int tag,
            final byte[] bytes,
            final boolean writeLength) throws JSONException {
        if (state != 'o' && state != 'a') {
            throw new JSONException("Value out of sequence.");
        }
        try {
            out.write(tag);
            if (bytes != null) {
                if (writeLength) {
                    writeInt(out, bytes.length);
                }
                out.write(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        if (state == 'o') {
            state = 'k';
        }
        return this;
    }

    public BinaryJsonWriter writeValue(final Object value) {
        try {
            // value.equals(null) also covers org.json's JSONObject.NULL, so both encode as tag
            // 0x0a.
            if (value == null || value.equals(null)) {
                return writeTagged(0x0a, null, false);
            } else if (value instanceof Byte) {
                return writeTagged(2, new byte[]{(Byte)value}, false);
            } else if (value instanceof Short) {
                return writeShortValue((Short)value);
            } else if (value instanceof Integer) {
                int intVal = (Integer)value;
                // Widened to long because Math.abs(Integer.MIN_VALUE) stays negative as an int.
                // The narrowest fitting form wins: 100 becomes tag 2 plus one byte, 300 becomes
                // tag 3 plus 01 2C, 40000 becomes tag 4 plus four bytes.
                if (Math.abs((long)intVal) <= 127) {
                    return writeTagged(2, new byte[]{(byte)intVal}, false);
                } else if (Math.abs((long)intVal) <= 32767) {
                    return writeShortValue((short)intVal);
                } else {
                    return writeIntValue(intVal);
                }
            } else if (value instanceof Long) {
                return writeNumber(value, Long.class, 8);
            } else if (value instanceof Float) {
                return writeNumber(value, Float.class, 4);
            } else if (value instanceof Double) {
                return writeNumber(value, Double.class, 8);
            } else if (value instanceof Character) {
                return writeNumber(value, Character.class, 2);
            } else if (value instanceof Boolean) {
                return writeBoolean((Boolean)value);
            } else if (value instanceof String) {
                return writeString((String)value);
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                Iterator<?> keys = object.keys();
                // Nested objects look their keys and values up in the same dictionary as the top
                // level.
                this.beginObject();
                while (keys.hasNext()) {
                    final String key = (String)keys.next();
                    this.writeKey(key).writeValue(object.get(key));
                }
                this.endObject();
                return this;
            } else if (value instanceof JSONArray) {
                JSONArray ar = (JSONArray) value;
                final int len = ar.length();
                this.beginArray();
                for (int i = 0; i < len; i++) {
                    this.writeValue(ar.opt(i));
                }
                this.endArray();
                return this;
            } else if (value instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) value;
                JSONObject obj = new JSONObject(map);
                return writeValue(obj);
            } else if (value instanceof Collection) {
                Collection<?> collection = (Collection<?>) value;
                JSONArray ar = new JSONArray(collection);
                return writeValue(ar);
            } else if (value.getClass().isArray()) {
                final int len = Array.getLength(value);
                ArrayList<Object> list = new ArrayList<Object>(len);
                for (int i = 0; i < len; i++) {
                    list.add(Array.get(value, i));
                }
                JSONArray ar = new JSONArray(list);
                try {
                    return writeValue(ar);
                } catch (Throwable e) {
                    throw e;
                }
            } else if (value instanceof Enum) {
                return writeString(((Enum<?>) value).name());
            }
            throw new JSONException("unsupported value class");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Serialises value into a len-byte big-endian buffer and writes it under the tag for c. len
     * must equal the size of c's type, e.g. 8 for Long.class, or the put overflows the buffer, and
     * value must be an instance of c for the cast to succeed.
     */
    public final BinaryJsonWriter writeNumber(final Object value, final Class<?> c, final int len) throws JSONException {
        int tag = 0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        if (c == Byte.class) {
            byteBuffer.put((Byte)value);
            tag = 0x2;
        } else if (c == Short.class) {
            byteBuffer.putShort((Short)value);
            tag = 0x3;
        } else if (c == Integer.class) {
            byteBuffer.putInt((Integer)value);
            tag = 0x4;
        } else if (c == Long.class) {
            byteBuffer.putLong((Long)value);
            tag = 0x5;
        } else if (c == Float.class) {
            byteBuffer.putFloat((Float)value);
            tag = 0x6;
        } else if (c == Double.class) {
            byteBuffer.putDouble((Double)value);
            tag = 0x7;
        } else if (c == Character.class) {
            byteBuffer.putChar((Character)value);
            tag = 0x8;
        } else {
            throw new JSONException("unsupported number class");
        }
        return writeTagged(tag, byteBuffer.array(), false);
    }

    public final BinaryJsonWriter writeString(final String string) throws JSONException {
        if (string == null) {
            throw new JSONException("Null pointer");
        }
        int idx = -1;
        final ArrayList<String> dict = dictionary;
        // A null dictionary, before writeStringDict or after an empty one, forces the inline form.
        if (dict != null) {
            idx = dict.indexOf(string);
        }
        if (idx > -1) {
            // Write dictionary index
            // write tag and 1 byte index
            return writeTagged(0x0e, new byte[]{(byte)idx}, false);
        } else {
            byte[] bytes;
            try {
                // Inline form: tag 0x01, a 4-byte length and the bytes in
                // BinaryJsonReader.CHARSET, matching the reader's 0x01 case.
                bytes = string.getBytes(BinaryJsonReader.CHARSET);
                return writeTagged(0x01, bytes, true);
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }
        }
    }

    /**
     * Writes the dictionary at most once per writer: tag 0x0c, a one-byte count, then each string
     * as a 4-byte length and its bytes. Allowed only where a key is expected ('k') or inside an
     * array ('a').
     */
    public BinaryJsonWriter writeStringDict(final ArrayList<String> dict) throws IOException {
        if (dictionary != null) {
            throw new IOException("string dict already settle, cannot append more");
        }
        if (state != 'k' && state != 'a') {
            throw new IOException("Misplaced string dictionary.");
        }
        int len = dict.size();
        // An empty list writes nothing and leaves dictionary null, so strings are then written
        // inline and a later call may still set a dictionary.
        if (len == 0) {
            return this;
        }
        // The count must fit its single byte.
        if (len > 255) {
            throw new IOException("string dict too large");
        }
        out.write((byte)0x0c);
        // 1 byte element count
        out.write(len & 0xFF);
        for (int i = 0; i < len; ++i) {
            String str = dict.get(i);
            byte[] bytes = str.getBytes(BinaryJsonReader.CHARSET);
            writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        dictionary = dict;
        return this;
    }

    /**
     * Tag 0x03 plus two big-endian bytes, with the same state rules as writeIntValue.
     */
    public final BinaryJsonWriter writeShortValue(final short shortVal) throws JSONException {
        if (state != 'o' && state != 'a') {
            throw new JSONException("Value out of sequence.");
        }
        try {
            out.write(0x03);
            writeShort(out, shortVal);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        if (state == 'o') {
            state = 'k';
        }
        return this;
    }

    /**
     * Tag 0x09 and one byte, 1 for true and 0 for false.
     */
    public BinaryJsonWriter writeBoolean(boolean value) throws JSONException {
        return writeTagged(0x09, new byte[]{value ? (byte)0x01 : (byte)0x00}, false);
    }

    /**
     * The top of nestingStack must be c. After popping, state becomes the enclosing container's
     * char, or 'd' once the outermost container has closed, after which further values and
     * containers are rejected.
     */
    public final void popNesting(char c) {
        try {
            if (nestingStack.length() <= 0) {
                throw new JSONException("Nesting error.");
            }
            if (nestingStack.charAt(nestingStack.length() - 1) != c) {
                throw new JSONException("Nesting error.");
            }
            nestingStack.deleteCharAt(nestingStack.length() - 1);
            state = nestingStack.length() == 0 ? 'd' : nestingStack.charAt(nestingStack.length() - 1);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public BinaryJsonWriter endArray() {
        return endContainer('a', ']');
    }

    /**
     * Writes the opening bracket and pushes c. E.g. an array as an object value: state 'o' pushes
     * 'a', and endArray pops it so state becomes the object's 'k', ready for the next key.
     */
    public final BinaryJsonWriter beginContainer(
            final char c,
            final char bracket) throws JSONException {
        assert (bracket == '{' || bracket == '[');
        if (state != 'o' && state != 'a') {
            throw new JSONException("Value out of sequence.");
        }
        out.write(bracket);
        pushNesting(c);
        return this;
    }

    /**
     * Writes a key: tag 13 (0x0d) and an index byte when the dictionary holds it, otherwise tag 11
     * (0x0b), a one-byte length and the bytes. Keys are accepted only in state 'k'.
     */
    public BinaryJsonWriter writeKey(final String key) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (state != 'k') {
            throw new JSONException("Misplaced key.");
        }
        int idx = -1;
        final ArrayList<String> dict = dictionary;
        if (dict != null) {
            idx = dict.indexOf(key);
        }
        if (idx > -1) {
            // Write dictionary index
            // write tag and key index (1 byte)
            out.write(13);
            out.write(idx);
        } else {
            byte[] bytes = key.getBytes(BinaryJsonReader.CHARSET);
            // The length is stored in one byte, so inline keys are limited to 255 encoded bytes; a
            // 300-byte key is rejected.
            if (bytes.length > 255) {
                throw new JSONException("Key too long.");
            }
            out.write(11);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        // A value must follow before the next key or endObject.
        state = 'o';
        return this;
    }

    public final void pushNesting(
            final char c) {
        assert (c == 'a' || c == 'k');
        nestingStack.append(c);
        state = c;
    }

    public BinaryJsonWriter endObject() {
        return endContainer('k', '}');
    }

    /**
     * Lets an object be the outermost container; otherwise it may open as an object value or an
     * array element.
     */
    public BinaryJsonWriter beginObject() throws JSONException {
        if (state == 'i') {
            state = 'o';
        }
        if (state != 'o' && state != 'a') {
            throw new JSONException("Misplaced object.");
        }
        return beginContainer('k', '{');
    }

    /**
     * Returns everything written so far; a complete document needs the outermost end call first.
     */
    public byte[] toByteArray() {
        return out.toByteArray();
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable be thrown without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(t), since the method
        // never returns normally.
        throw (T) thrown;
    }
}
