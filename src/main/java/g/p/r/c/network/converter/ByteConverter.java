package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class ByteConverter implements f_2<e0, Byte> {
    public static final ByteConverter instance = new ByteConverter();

    @Override
    public Byte a(e0 value) throws IOException {
        // Text outside -128..127, or text that is not a number, throws NumberFormatException.
        return Byte.valueOf(value.H());
    }
}
