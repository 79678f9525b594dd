package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class LongConverter implements f_2<e0, Long> {
    public static final LongConverter instance = new LongConverter();

    @Override
    public Long a(e0 value) throws IOException {
        // Text outside the long range or containing a decimal point throws NumberFormatException.
        return Long.valueOf(value.H());
    }
}
