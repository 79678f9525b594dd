// Stand-in for the YY login SDK (com.unionyy.mobile.magnet, not on Maven Central). There is no YY
// app or account here: the options are kept, authorization and login start nothing, and no YY
// user is signed in.
package com.unionyy.mobile.magnet.southpole;

import com.unionyy.mobile.magnet.core.init.MagnetOption;
import com.unionyy.mobile.magnet.core.login.AuthCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Magnet {
    private static MagnetOption option;

    public static void init(Function1<? super MagnetOption, Unit> builder) {
        MagnetOption configured = new MagnetOption();
        builder.invoke(configured);
        option = configured;
    }

    public static void authorizedLogin(AuthCallback callback) {
    }

    public static void login(String openId, String accessToken, AuthCallback callback) {
    }

    public static void logout() {
    }

    public static String getWebToken() {
        return "";
    }

    public static long getUid() {
        return 0;
    }
}
