/*
 * Returns the whole response body as one String, read fully into memory by ResponseBody.string().
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class StringConverter implements Converter<ResponseBody, String> {
    public static final StringConverter instance = new StringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
