package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class StringConverter implements f_2<e0, String> {
    public static final StringConverter instance = new StringConverter();

    @Override
    public String a(e0 value) throws IOException {
        // The body text is returned as is. No JSON decoding is applied, so a quoted value keeps
        // its quotes.
        return value.H();
    }
}
