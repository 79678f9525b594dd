package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class IntegerConverter implements f_2<e0, Integer> {
    public static final IntegerConverter instance = new IntegerConverter();

    @Override
    public Integer a(e0 value) throws IOException {
        // Text outside the int range or containing a decimal point throws NumberFormatException.
        return Integer.valueOf(value.H());
    }
}
