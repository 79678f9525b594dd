/*
 * Turns any request value into a text/plain UTF-8 body holding its String.valueOf text.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Converter;

/**
 * 转换输入的参数
 */
public final class PlainTextConverter<T> implements Converter<T, RequestBody> {
    public static final PlainTextConverter<Object> instance = new PlainTextConverter<>();
    public static final MediaType mediaType = MediaType.parse("text/plain; charset=UTF-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        // For example, the int 42 becomes the body "42" and the boolean true becomes "true".
        return RequestBody.create(mediaType, String.valueOf(value));
    }
}
