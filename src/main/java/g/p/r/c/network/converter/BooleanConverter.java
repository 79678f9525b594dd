package g.p.r.c.network.converter;

import java.io.IOException;

import l.e0;

import p.f_2;

public final class BooleanConverter implements f_2<e0, Boolean> {
    public static final BooleanConverter instance = new BooleanConverter();

    @Override
    public Boolean a(e0 value) throws IOException {
        // Gives true only for "true" in any letter case. Any other text gives false.
        return Boolean.valueOf(value.H());
    }
}
