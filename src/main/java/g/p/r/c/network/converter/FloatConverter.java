package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class FloatConverter implements f_2<e0, Float> {
    public static final FloatConverter instance = new FloatConverter();

    @Override
    public Float a(e0 value) throws IOException {
        // Text that is not a number throws NumberFormatException instead of returning null.
        return Float.valueOf(value.H());
    }
}
