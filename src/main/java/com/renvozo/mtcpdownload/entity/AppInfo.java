package com.renvozo.mtcpdownload.entity;

/**
 * An app that a page downloads: its download status (see H5DownloadManager), the extra status
 * shown with it (3: mobile data in use) and the progress in percent.
 */
public class AppInfo {

    private final String url;
    private final String packageName;
    private int status;
    private int extrStatus;
    private int progress;

    public AppInfo(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getExtrStatus() {
        return extrStatus;
    }

    public void setExtrStatus(int extrStatus) {
        this.extrStatus = extrStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
