package g.p.r.c.network.converter;

import java.io.IOException;

import l.c0;
import l.y;

import p.f_2;

/**
 * 转换输入的参数
 */
public final class PlainTextConverter<T> implements f_2<T, c0> {
    public static final PlainTextConverter<Object> instance = new PlainTextConverter<>();
    public static final y mediaType = y.g("text/plain; charset=UTF-8");

    @Override
    public c0 a(T value) throws IOException {
        // Every value is sent as UTF-8 plain text. String.valueOf turns a null value into the text
        // "null".
        return c0.d(mediaType, String.valueOf(value));
    }
}
