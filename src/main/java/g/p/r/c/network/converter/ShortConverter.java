/*
 * Parses the whole response body as a decimal Short; text outside -32768..32767, such as "40000",
 * throws NumberFormatException.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class ShortConverter implements Converter<ResponseBody, Short> {
    public static final ShortConverter instance = new ShortConverter();

    @Override
    public Short convert(ResponseBody value) throws IOException {
        return Short.valueOf(value.string());
    }
}
