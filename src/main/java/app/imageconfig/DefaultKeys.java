/*
 * Names the default values for the two key parts; the checks call equals on the constant, so a
 * null argument returns false instead of throwing.
 */
package app.imageconfig;

public class DefaultKeys {
    private static final String SDEF = "sDef";
    private static final String TDEF = "tDef";

    public static boolean isFirstDefault(String key) {
        return SDEF.equals(key);
    }

    public static boolean isSecondDefault(String key) {
        return TDEF.equals(key);
    }

    public static String getFirstDefault() {
        return SDEF;
    }

    public static String getSecondDefault() {
        return TDEF;
    }
}
