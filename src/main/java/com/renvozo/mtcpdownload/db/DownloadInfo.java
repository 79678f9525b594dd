package com.renvozo.mtcpdownload.db;

/**
 * The recorded state of a download: status, extra status and progress.
 */
public class DownloadInfo {

    private final int status;
    private final int extrStatus;
    private final int progress;

    public DownloadInfo(int status, int extrStatus, int progress) {
        this.status = status;
        this.extrStatus = extrStatus;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public int getExtrStatus() {
        return extrStatus;
    }

    public int getProgress() {
        return progress;
    }
}
