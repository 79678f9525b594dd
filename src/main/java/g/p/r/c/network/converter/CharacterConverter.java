package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class CharacterConverter implements f_2<e0, Character> {
    public static final CharacterConverter instance = new CharacterConverter();

    @Override
    public Character a(e0 value) throws IOException {
        String str = value.H();
        // Exactly one character is required. An empty or longer body raises IOException stating
        // the actual length.
        if (str.length() != 1) {
            throw new IOException(
                    "Expected body of length 1 for Character conversion but was " + str.length());
        }
        return str.charAt(0);
    }
}
