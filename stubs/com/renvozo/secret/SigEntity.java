// Stand-in for the maker's native request signer (com.renvozo.secret, a native library that is
// not available): signs the path and values with an MD5 digest instead, so that a replacement
// server can check the same digest.
package com.renvozo.secret;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SigEntity {
    public String sig;
    public String sigTime;
    public String sigVersion;

    public static SigEntity generatorSig(String path, String[] params, String appId) {
        SigEntity entity = new SigEntity();
        entity.sigTime = String.valueOf(System.currentTimeMillis());
        entity.sigVersion = "1";
        StringBuilder text = new StringBuilder(path == null ? "" : path);
        if (params != null) {
            for (String param : params) {
                text.append(param == null ? "" : param);
            }
        }
        text.append(entity.sigTime).append(appId == null ? "" : appId);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            entity.sig = hex.toString();
        } catch (Exception e) {
            entity.sig = "";
        }
        return entity;
    }

    private static android.content.Context context;

    /** The same signature; the native signer only used the context to find its library. */
    public static SigEntity generatorSig(String path, String[] params, String appId, android.content.Context context) {
        if (context != null) {
            SigEntity.context = context.getApplicationContext();
        }
        return generatorSig(path, params, appId);
    }

    /** The context last handed to the signer (its library loader loads through it), or null. */
    public static android.content.Context getContext() {
        return context;
    }
}
