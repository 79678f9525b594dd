// Stand-in for Huawei AGConnect's options (obfuscated name): reads the values of agconnect-services.json; none ships here.
package g.l.a;

public final class d {
    private static final d INSTANCE = new d();

    public static d c() {
        return INSTANCE;
    }

    public d d() {
        return this;
    }

    /** The value under a path such as "client/app_id"; empty when the config holds none. */
    public String b(String path) {
        return "";
    }
}
