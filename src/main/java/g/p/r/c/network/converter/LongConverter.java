/*
 * Parses the whole response body as a decimal Long; text outside the long range or with extra
 * spaces throws NumberFormatException.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class LongConverter implements Converter<ResponseBody, Long> {
    public static final LongConverter instance = new LongConverter();

    @Override
    public Long convert(ResponseBody value) throws IOException {
        return Long.valueOf(value.string());
    }
}
