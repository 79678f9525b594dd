package com.renvozo.mtcpweb.entity;

/**
 * What the container knows about a page's address: whether it may be shared and may offer
 * downloads, the address it is redirected to when banned, and a tip shown over it.
 */
public class URLBean {

    private String url;
    private boolean shareable;
    private boolean downloadable;
    private String banned_redirect;
    private String tip;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public String getBanned_redirect() {
        return banned_redirect;
    }

    public String getTip() {
        return tip;
    }
}
