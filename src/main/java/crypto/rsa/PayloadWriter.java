package crypto.rsa;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the analytics payloads in their positional binary form: a tag or flag is one byte, a
 * number is big-endian (int 4, long 8, double 8 bytes), a text is its UTF-8 length as an int and
 * its bytes (length -1 for null), and arrays, maps and items are framed by one marker byte each
 * ('[' ']', '{' '}', ',') with the element count after the opening marker.
 */
public class PayloadWriter {

    public static final int ARRAY_BEGIN = '[';
    public static final int ARRAY_END = ']';
    public static final int OBJECT_BEGIN = '{';
    public static final int OBJECT_END = '}';
    public static final int ITEM = ',';

    private final DataOutputStream out;

    public PayloadWriter(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void writeTag(int tag) {
        writeByte(tag);
    }

    public void writeFlag(int flag) {
        writeByte(flag);
    }

    public void writeType(int type) {
        writeByte(type);
    }

    public void writeCount(int count) {
        writeInt(count);
    }

    public void writeSize(int size) {
        writeInt(size);
    }

    public void writeString(String value) {
        try {
            if (value == null) {
                out.writeInt(-1);
            } else {
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeCharSequence(CharSequence value) {
        writeString(value == null ? null : value.toString());
    }

    /** Any other value as its text. */
    public void writeObject(Object value) {
        writeString(value == null ? null : String.valueOf(value));
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeDouble(double value) {
        try {
            out.writeDouble(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void beginArray() {
        writeByte(ARRAY_BEGIN);
    }

    public void endArray() {
        writeByte(ARRAY_END);
    }

    public void beginList() {
        beginArray();
    }

    public void endList() {
        endArray();
    }

    public void beginObject() {
        writeByte(OBJECT_BEGIN);
    }

    public void endObject() {
        writeByte(OBJECT_END);
    }

    public void beginMap() {
        beginObject();
    }

    public void endMap() {
        endObject();
    }

    public void beginItem() {
        writeByte(ITEM);
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeByte(int value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
