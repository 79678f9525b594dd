// Stand-in for the Xiaomi push SDK's client (obfuscated name): this is no Xiaomi device, so no
// registration id ever arrives; register/unregister only record the request.
package g.u.c.a;

import android.content.Context;

public final class m_2 {
    static boolean registered;

    /** Whether the device runs Xiaomi's push service. */
    public static boolean c0(Context context) {
        return false;
    }

    /** Unregisters. */
    public static void r(Context context) {
        registered = false;
    }

    /** The registration id held, empty when none. */
    public static String C(Context context) {
        return "";
    }

    /** Registers with app id and key. */
    public static void I(Context context, String appId, String appKey) {
        registered = appId != null && appKey != null;
    }

    /** Resumes push. */
    public static void s(Context context) {
    }

    /** Clears the notifications shown. */
    public static void o(Context context) {
    }
}
