package com.renvozo.mtcpweb.entity;

import java.io.Serializable;

/**
 * An advertised page: the app that the page offers for download.
 */
public class AdvertiseWebModel implements Serializable {

    private WebViewDownloadModel downloadModel;

    public WebViewDownloadModel getDownloadModel() {
        return downloadModel;
    }
}
