package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class DoubleConverter implements f_2<e0, Double> {
    public static final DoubleConverter instance = new DoubleConverter();

    @Override
    public Double a(e0 value) throws IOException {
        // Text that is not a number throws NumberFormatException instead of returning null.
        return Double.valueOf(value.H());
    }
}
