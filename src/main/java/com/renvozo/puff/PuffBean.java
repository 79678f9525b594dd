/*
 * Describes one file to upload, with its module, path, type and size plus the options for the
 * call, and tracks how many bytes have been sent. Type and size are fixed when the bean is built,
 * with the type guessed from the path when none is given. uploadedBytes is changed through
 * synchronized methods, so the upload can update it while other threads read progress. Only the
 * fixed fields and the option go into a Parcel; progress is not written and a rebuilt bean starts
 * at 0.
 */
package com.renvozo.puff;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.upload.service.CallTracker;
import puff.upload.core.engine.uploader.ConfigurableUploader;

public class PuffBean implements Parcelable {
    public static final Parcelable.Creator<PuffBean> CREATOR = new Parcelable.Creator<PuffBean>() {
        @Override
        public PuffBean createFromParcel(Parcel source) {
            return new PuffBean(source);
        }

        @Override
        public PuffBean[] newArray(int size) {
            return new PuffBean[size];
        }
    };

    public final PuffFileType fileType;
    public final String filePath;
    public final String module;
    public final long fileSize;
    public PuffOption puffOption;

    /**
     * Left out of writeToParcel; always read and written under the bean's monitor by the
     * synchronized methods.
     */
    public transient long uploadedBytes = 0;

    public PuffBean(String module, String filePath, PuffOption puffOption) {
        this(module, filePath, null, puffOption);
    }

    public PuffBean(String module, String filePath, PuffFileType puffFileType, PuffOption puffOption) {
        this.module = module;
        this.filePath = filePath;
        // fromFilePath returns null for an empty path, so a bean built with neither a type nor a
        // path has a null fileType.
        this.fileType = puffFileType != null
                ? puffFileType
                : PuffFileType.fromFilePath(filePath);
        // The size is read once here; later changes to the file are not reflected.
        this.fileSize = CallTracker.getFileSize(filePath);
        this.puffOption = puffOption;
    }

    public PuffBean(Parcel source) {
        this.fileType = source.readParcelable(PuffFileType.class.getClassLoader());
        this.filePath = source.readString();
        this.module = source.readString();
        this.fileSize = source.readLong();
        this.puffOption = source.readParcelable(PuffOption.class.getClassLoader());
    }

    public Class<? extends ConfigurableUploader> getTaskClass() {
        return null;
    }

    /**
     * A negative size rolls progress back and the total is floored at 0; for example 100 plus -150
     * gives 0.
     */
    public synchronized void addProgress(long size) {
        this.uploadedBytes = Math.max(0, uploadedBytes + size);
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileExtension() {
        String extension = null;
        if (getPuffOption().isCancelable() && !TextUtils.isEmpty(filePath)) {
            int lastIndexOf = filePath.lastIndexOf('.');
            // A dot at index 0, as in ".jpg", is not taken as an extension separator.
            if (lastIndexOf > 0) {
                extension = filePath.substring(lastIndexOf + 1);
            }
        }
        // Falls back to the file type's suffix when no extension was found, such as for a path
        // with no dot.
        return TextUtils.isEmpty(extension) ? fileType.getFileSuffix() : extension;
    }

    public String getModule() {
        return module;
    }

    /**
     * An empty file reports 0 and the ratio is capped at 1.0; for example 750 of 500 bytes reports
     * 1.0.
     */
    public synchronized double getProgress() {
        return fileSize == 0 ? 0 : Math.min((uploadedBytes / (double) fileSize), 1.0);
    }

    public PuffFileType getFileType() {
        return fileType;
    }

    public PuffOption getPuffOption() {
        return puffOption;
    }

    public synchronized long getUploadedBytes() {
        return uploadedBytes;
    }

    /**
     * An empty file counts as complete at once, since 0 >= 0.
     */
    public synchronized boolean isCompleted() {
        return uploadedBytes >= fileSize;
    }

    /**
     * 重置已上传文件字节数为0
     */
    public synchronized void resetProgress() {
        this.uploadedBytes = 0;
    }

    public boolean supportsResume() {
        return true;
    }

    @Override
    public String toString() {
        return "PuffBean{" +
                "puffFileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", module='" + module + '\'' +
                ", fileSize=" + fileSize +
                ", puffOption=" + puffOption +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the Parcel constructor field for field.
        dest.writeParcelable(this.fileType, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.module);
        dest.writeLong(this.fileSize);
        dest.writeParcelable(this.puffOption, flags);
    }
}
