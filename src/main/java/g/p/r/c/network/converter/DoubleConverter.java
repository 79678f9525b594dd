/*
 * Parses the whole response body as a Double. Double.valueOf trims surrounding whitespace, so "
 * 3.5 " gives 3.5, while non-numeric text throws NumberFormatException.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class DoubleConverter implements Converter<ResponseBody, Double> {
    public static final DoubleConverter instance = new DoubleConverter();

    @Override
    public Double convert(ResponseBody value) throws IOException {
        return Double.valueOf(value.string());
    }
}
