/*
 * Holds one file to upload. Its type is mapped by LogUploader to an upload file type, name labels
 * failures, and cached enables reuse of a stored server answer.
 */
package app.upload.task;

import java.io.File;

public class UploadItem {
    public File file;
    public String type;
    public String name;
    public boolean cached = false;
    public boolean flagged = false;
    public long length = 0;
    public String extraTokenUrl;

    public UploadItem(String type, File file) {
        this.file = file;
        this.type = type;
    }

    /**
     * 上传特殊文件所需要的额外Url
     */
    public String getExtraTokenUrl() {
        return extraTokenUrl;
    }

    public File getFile() {
        return file;
    }

    public long getLength() {
        return length;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
