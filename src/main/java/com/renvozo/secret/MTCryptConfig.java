package com.renvozo.secret;

import android.content.Context;

/** The crypto library's settings: the context through which its native library is loaded. */
public final class MTCryptConfig {

    public static Context mContext;

    private MTCryptConfig() {
    }
}
