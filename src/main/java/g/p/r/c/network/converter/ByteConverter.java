/*
 * Parses the whole response body as a decimal Byte; text outside -128..127, such as "200", or
 * non-numeric text throws NumberFormatException.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class ByteConverter implements Converter<ResponseBody, Byte> {
    public static final ByteConverter instance = new ByteConverter();

    @Override
    public Byte convert(ResponseBody value) throws IOException {
        return Byte.valueOf(value.string());
    }
}
