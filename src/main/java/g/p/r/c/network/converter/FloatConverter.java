/*
 * Parses the whole response body as a Float with Float.valueOf; non-numeric text throws
 * NumberFormatException.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class FloatConverter implements Converter<ResponseBody, Float> {
    public static final FloatConverter instance = new FloatConverter();

    @Override
    public Float convert(ResponseBody value) throws IOException {
        return Float.valueOf(value.string());
    }
}
