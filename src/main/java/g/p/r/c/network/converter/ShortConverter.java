package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class ShortConverter implements f_2<e0, Short> {
    public static final ShortConverter instance = new ShortConverter();

    @Override
    public Short a(e0 value) throws IOException {
        // Text outside -32768..32767, or text that is not a number, throws NumberFormatException.
        return Short.valueOf(value.H());
    }
}
