/*
 * Converts the whole response body to a Boolean: "true" in any letter case gives true, and any
 * other text, empty included, gives false.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class BooleanConverter implements Converter<ResponseBody, Boolean> {
    public static final BooleanConverter instance = new BooleanConverter();

    @Override
    public Boolean convert(ResponseBody value) throws IOException {
        return Boolean.valueOf(value.string());
    }
}
