/*
 * Maps an engine type to a name: 1 gives "ar_core", while 0 and every other value give "camera".
 */
package app.camera.util;

public class EngineNames {
    public static String nameOf(int engineType) {
        switch (engineType) {
            case 0:
                return "camera";
            case 1:
                return "ar_core";
            default:
                return "camera";
        }
    }
}
