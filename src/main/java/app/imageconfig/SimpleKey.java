/*
 * Two-part ConfigKey tagged simpleKey, used as the key of parsed size maps.
 */
package app.imageconfig;

public class SimpleKey extends ConfigKey {

    static {
        new SimpleKey();
    }

    public SimpleKey() {
        super("simpleKey");
    }

    public SimpleKey(String fitMode, String space) {
        super("simpleKey", fitMode, space);
    }
}
