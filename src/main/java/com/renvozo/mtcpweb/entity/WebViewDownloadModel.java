/*
 * Carries one downloadable app's URL, package name, version code, display name, silent flag and
 * extra key-value map, all fixed at construction because there are no setters. It is Serializable,
 * and so are String and HashMap, so the model can travel as an intent or bundle extra when the
 * map's contents allow.
 */
package com.renvozo.mtcpweb.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An app that a web page offers for download.
 */
public class WebViewDownloadModel implements Serializable {

    private String downloadUrl;
    private String pkgName;
    private int versionCode;
    private String gameName;
    private boolean silent;
    private HashMap<String, String> extraMap;

    public WebViewDownloadModel(String downloadUrl, String pkgName, int versionCode, String gameName,
                                boolean silent, HashMap<String, String> extraMap) {
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.versionCode = versionCode;
        this.gameName = gameName;
        this.silent = silent;
        // Stored as passed, so the caller's map is shared and may be null.
        this.extraMap = extraMap;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isSilent() {
        return silent;
    }

    public HashMap<String, String> getExtraMap() {
        return extraMap;
    }
}
