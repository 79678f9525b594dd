/*
 * Decodes a tagged binary JSON stream into org.json values, the format BinaryJsonWriter produces.
 * read builds a reader and pulls one value through readValue, which must be a JSONObject.
 * readValue reads a one-byte tag and dispatches to the fixed-width, string, object and array
 * readers; the object and array readers call back into readValue for nested values. Two pieces of
 * state last for the whole call: the string dictionary set by a 0x0c tag, which later 0x0d and
 * 0x0e tags index into, and a cache of decoded strings. Containers end when readValue reports the
 * ']' or '}' tag through its one-element tagResult array.
 */
package abtesting;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryJsonReader {

    /**
     * Pairs the raw bytes of a decoded string with its String, so readString can return the same
     * String instance when identical bytes appear again.
     */
    public static class DictEntry {
        public String string;
        public byte[] bytes;

        public DictEntry(final byte[] b, final String s) {
            bytes = b;
            string = s;
        }

        /**
         * Length check first, then byte-by-byte equality; e.g. {0x61} against {0x61, 0x62} fails
         * on length alone.
         */
        public boolean matches(final byte[] by) {
            if (bytes.length != by.length) {
                return false;
            }
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] != by[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Per-read options; read falls back to these defaults when it is given null.
     */
    public static class ReaderConfig {
        /**
         * Upper bound, in bytes, for any string readString accepts; larger lengths are rejected
         * before any array is allocated.
         */
        public int maxStringLength = 65535;
        /**
         * When true, read closes the input stream in its finally block, even if decoding threw.
         */
        public boolean closeStream = true;
    }

    /**
     * Platform default charset, used both for decoding here and for encoding in BinaryJsonWriter.
     */
    public static final Charset CHARSET = Charset.defaultCharset();

    /**
     * Scratch buffer for fixed-size primitive values.
     */
    public byte[] buffer = new byte[8];

    /**
     * Wraps buffer, so the bytes readFixed copies into buffer are what the get calls decode, in
     * ByteBuffer's default big-endian order.
     */
    public ByteBuffer byteBuffer;
    /**
     * Set by the first 0x0c tag; a second 0x0c is rejected, and a 0x0d or 0x0e tag before it fails
     * with "misplaced key".
     */
    public String[] dictionary = null;
    public ReaderConfig config;
    /**
     * Cache of strings decoded so far, searched linearly by readString; reset empties it.
     */
    public ArrayList<DictEntry> dictEntries = new ArrayList<DictEntry>();

    public BinaryJsonReader(final ReaderConfig config_)  {
        byteBuffer = ByteBuffer.wrap(buffer);
        config = config_ != null ? config_ : new ReaderConfig();
    }

    /**
     * The stream is closed before the type check, so a top-level array or scalar still closes it
     * and then fails with a JSONException.
     */
    public static JSONObject read(final InputStream input, final ReaderConfig conf) throws JSONException {
        final BinaryJsonReader reader = new BinaryJsonReader(conf);
        Object value;
        try {
            value = reader.readValue(input, null);
        } finally {
            if (reader.config.closeStream) {
                try {
                    input.close();
                } catch (IOException e) { /* ignore */}
            }
        }
        // Runs only when readValue returned normally. reset nulls config, so the closeStream check
        // in the finally block must come before it.
        reader.reset();
        if (!(value instanceof JSONObject)) {
            throw new JSONException(value + " is not a JSONObject");
        }
        return (JSONObject) value;
    }

    /**
     * Reads exactly byteCount bytes into the 8-byte scratch buffer, looping because one read may
     * return fewer, then decodes them as type c; byteCount must fit in buffer and match the size
     * of c. Classes not listed yield null, and any failure, including a stream that ends early,
     * becomes a JSONException built by error.
     */
    public final Object readFixed(final InputStream input, final Class<?> c, final int byteCount) throws JSONException {
        try {
            int offset = 0;
            while (offset < byteCount) {
                final int count = input.read(buffer, offset, byteCount - offset);
                if (count <= 0) {
                    throw error("End of input");
                }
                offset += count;
            }
            ((Buffer) byteBuffer).rewind();
            if (c == Byte.class) {
                return byteBuffer.get();
            } else if (c == Short.class) {
                return byteBuffer.getShort();
            } else if (c == Integer.class) {
                return byteBuffer.getInt();
            } else if (c == Long.class) {
                return byteBuffer.getLong();
            } else if (c == Float.class) {
                return byteBuffer.getFloat();
            } else if (c == Double.class) {
                return byteBuffer.getDouble();
            } else if (c == Character.class) {
                return byteBuffer.getChar();
            } else if (c == Boolean.class) {
                // Any non-zero byte reads as true.
                return byteBuffer.get() != 0;
            }
            return null;
        } catch (Exception e) {
            throw error(e.getMessage());
        }
    }

    /**
     * Reads one tag byte and the payload it announces. If tagResult is given, its first slot
     * receives the tag, except that 0x0e is reported as 0x01 and 0x0d as 0x0b, so callers see
     * dictionary references as plain string values or keys.
     */
    public Object readValue(final InputStream input, final int[] tagResult) throws JSONException {
        final int tag = readByte(input);
        if (tagResult != null) {
            tagResult[0] = tag;
        }
        // readByte maps both end of stream and an IOException to -1.
        if (tag == -1) {
            throw error("End of input");
        }
        switch (tag) {
            case 0x04: {
                // integer
                return readInt(input);
            }
            case 0x0c: {
                // string dict
                if (dictionary != null) {
                    throw new JSONException("duplicated string dict");
                }
                try {
                    // The entry count is one byte, so at most 255 entries; each entry is a 4-byte
                    // length followed by that many bytes.
                    int len = input.read();
                    if (len > -1) {
                        dictionary = new String[len];
                    }
                    for (int i = 0; i < len; i++) {
                        // Entries are decoded with allowDict false, so each is decoded and
                        // appended to dictEntries even if equal bytes were seen before.
                        dictionary[i] = readString(input, readInt(input), false);
                    }
                    // string dictionary is not considered as value nor key
                    // return null as a no value value (the consumer should ignore that value)
                    return null;
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            // Dictionary-indexed string value: one index byte into dictionary.
            case 0x0e: {
                if (dictionary == null) {
                    throw new JSONException("misplaced key, no dict available");
                }
                if (tagResult != null) {
                    tagResult[0] = 0x01;
                }
                try {
                    return dictionaryEntry(input.read());
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            // Inline key: a one-byte length, 0 to 255, then the bytes.
            case 0x0b: {
                try {
                    return readString(input, input.read(), true);
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            // Inline string value: a 4-byte big-endian length read by readInt, then the bytes.
            case 0x01: {
                // string
                return readString(input, readInt(input), true);
            }
            // Dictionary-indexed key: one index byte; -1 from end of input is rejected by
            // dictionaryEntry.
            case 0x0d: {
                if (dictionary == null) {
                    throw new JSONException("misplaced key, no dict available");
                }
                int index;
                try {
                    index = input.read();
                    if (tagResult != null) {
                        tagResult[0] = 0x0b;
                    }
                    return dictionaryEntry(index);
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            case 0x03: {
                return readShort(input);
            }
            // Single-byte value; read() yields it unsigned, 0 to 255, boxed as an Integer.
            case 0x02: {
                try {
                    return input.read();
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
            case 0x05: {
                return this.readFixed(input, Long.class, 8);
            }
            case 0x06: {
                return this.readFixed(input, Float.class, 4);
            }
            case 0x07: {
                return this.readFixed(input, Double.class, 8);
            }
            case 0x08: {
                return this.readFixed(input, Character.class, 2);
            }
            case 0x09: {
                return this.readFixed(input, Boolean.class, 1);
            }
            case 0x0a: {
                return null;
            }
            case 0x7b: {
                // object
                return readObject(input);
            }
            case 0x5b: {
                // array
                return readArray(input);
            }
        }
        // Reached for ']' (0x5d), '}' (0x7d) and any other tag without a case; no payload is
        // consumed, and only tagResult distinguishes these from an explicit 0x0a null.
        return null;
    }

    /**
     * Reads expectedLength bytes and returns their String. With allowDict set it first looks in
     * dictEntries for an earlier string with the same bytes and returns that instance; otherwise
     * it decodes with CHARSET and appends a new entry. Negative lengths and lengths above
     * config.maxStringLength are rejected first, e.g. 70000 fails under the default 65535.
     */
    public final String readString(InputStream in, final int expectedLength, final boolean allowDict) throws JSONException {
        String result = null;
        if (expectedLength < 0) {
            throw error("invalid string bytes length " + expectedLength);
        }
        if (expectedLength > config.maxStringLength) {
            throw new JSONException("string bytes length " + expectedLength + " exceeded configured value " + config.maxStringLength);
        }
        byte[] bytes = null;
        int offset = 0;
        try {
            bytes = new byte[expectedLength];
            offset = 0;
            int count = 0;
            // One read may deliver fewer bytes than asked, so reading continues from offset.
            while (offset < expectedLength) {
                count = in.read(bytes, offset, expectedLength - offset);
                if (count <= 0) {
                    break;
                }
                offset += count;
            }
            if (allowDict) {
                final int len = dictEntries.size();
                for (int i = 0; i < len; i++) {
                    if (dictEntries.get(i).matches(bytes)) {
                        result = dictEntries.get(i).string;
                        break;
                    }
                }
            }

            if (result == null) {
                result = new String(bytes, 0, expectedLength, CHARSET);
                dictEntries.add(new DictEntry(bytes, result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw error(e.getMessage());
        }
        return result;
    }

    /**
     * Collects values until readValue reports the ']' tag; null elements, from 0x0a or from tags
     * without a case, are kept in the array.
     */
    public final JSONArray readArray(final InputStream input) throws JSONException {
        final ArrayList<Object> array = new ArrayList<Object>();
        final int[] tagResult = new int[1];
        while (true) {
            Object value = readValue(input, tagResult);
            if (tagResult[0] == 0x5d) {
                break;
            }
            array.add(value);
        }
        return new JSONArray(array);
    }

    /**
     * Builds a JSONException whose message is msg followed by this reader's toString().
     */
    public JSONException error(String msg) {
        return new JSONException(msg + this);
    }

    /**
     * Valid indexes run from 0 to dictionary.length - 1; both callers have already checked that
     * dictionary is set.
     */
    private String dictionaryEntry(final int index) throws JSONException {
        if (index < 0 || index >= dictionary.length) {
            throw error("dictionary index " + index + " out of range");
        }
        return dictionary[index];
    }

    /**
     * Drops per-document state. config becomes null as well, so this instance needs a new config
     * before readString runs again.
     */
    public void reset() {
        this.dictEntries.clear();
        this.dictionary = null;
        this.config = null;
    }

    /**
     * Four unsigned bytes, most significant first; e.g. 00 00 01 2C gives 256 + 44 = 300, and FF
     * FF FF FE fills the sign bit and gives -2.
     */
    public final int readInt(final InputStream input) throws JSONException {
        try {
            return (((((input.read() << 8) | input.read()) << 8) | input.read()) << 8) | input.read();
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Reads key/value pairs until the '}' tag. Each key comes through readValue and must report
     * tag 0x0b, which covers inline keys and 0x0d dictionary keys; a 0x0c dictionary in key
     * position is consumed and skipped, and any other tag is an error.
     */
    public final JSONObject readObject(final InputStream input) throws JSONException {
        final Map<String, Object> object = new HashMap<String, Object>();
        final int[] tagResult = new int[1];
        int rawValueType;
        while (true) {
            Object rawName = readValue(input, tagResult);
            rawValueType = tagResult[0];
            if (rawValueType == 0x7d) {
                break;
            }
            // BinaryJsonWriter.encode writes the dictionary right after '{', so it arrives here
            // where a key is expected.
            if (rawValueType == 0x0c) {
                continue;
            }
            if (rawValueType != 0x0b) {
                if (rawName == null) {
                    throw error("Names cannot be null");
                }
                throw error(
                        "Names must be strings, but " + rawName + " is of type " + rawName.getClass().getName()
                );
            }
            // The value reuses tagResult, but its tag is not checked.
            object.put((String)rawName, readValue(input, tagResult));
        }
        return new JSONObject(object);
    }

    /**
     * Two bytes, most significant first, narrowed to short; e.g. 01 2C gives 300, and FF FE gives
     * 65534, which narrows to -2.
     */
    public final short readShort(final InputStream input) throws JSONException {
        try {
            return (short)(((short)(input.read()) << 8) | input.read());
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Returns the next byte, 0 to 255, or -1 at end of stream; an IOException is printed and also
     * turned into -1.
     */
    public final int readByte(InputStream input) {
        try {
            return input.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

}
