// Stand-in for the Honor push SDK's client (obfuscated name): no Honor services on this device, so a
// token request fails with the SDK's "not available" answer.
package g.k.a.a;

import android.content.Context;

public final class l_2 {
    private static final l_2 INSTANCE = new l_2();

    public static l_2 b() {
        return INSTANCE;
    }

    /** Turns notifications off. */
    public void a(k_2<Void> callback) {
        callback.onSuccess(null);
    }

    /** Init, with or without auto-init. */
    public void d(Context context, boolean autoInit) {
    }

    /** Requests the push token. */
    public void c(k_2<String> callback) {
        callback.onFailure(8001002, "honor push service not available");
    }
}
