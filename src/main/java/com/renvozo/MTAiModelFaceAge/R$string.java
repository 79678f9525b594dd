/*
 * Holds the app name string resource id; instantiation is blocked.
 */
package com.renvozo.MTAiModelFaceAge;

public final class R$string {

    public static final int app_name = 2131755489;

    private R$string() {
    }
}
