/*
 * Turns a response body of exactly one character into a Character.
 */
package g.p.r.c.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class CharacterConverter implements Converter<ResponseBody, Character> {
    public static final CharacterConverter instance = new CharacterConverter();

    @Override
    public Character convert(ResponseBody value) throws IOException {
        String body = value.string();
        // Any other length fails with an IOException; for example, "ab" reports length 2 and an
        // empty body reports length 0.
        if (body.length() != 1) {
            throw new IOException(
                    "Expected body of length 1 for Character conversion but was " + body.length());
        }
        return body.charAt(0);
    }
}
