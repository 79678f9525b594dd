/*
 * Names a category of upload file by a tag and the suffix used for the stored file name, with
 * three shared constants for video, audio and photo. fromFilePath chooses among those constants
 * from the end of a path. The type goes into a Parcel as its two strings and is read back in the
 * same order.
 */
package com.renvozo.puff;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.puff.upload.log.Logger2;

public class PuffFileType implements Parcelable {
    static {
        new PuffFileType("avatar", "jpg");
    }
    /**
     * fromFilePath returns these instances themselves, so its results can be compared by
     * reference.
     */
    public static final PuffFileType VIDEO = new PuffFileType("video", "mp4");
    public static final PuffFileType AUDIO = new PuffFileType("audio", "mp3");
    public static final PuffFileType PHOTO = new PuffFileType("photo", "jpg");
    static {
        new PuffFileType("video-chunk", "video");
    }
    public static final Creator<PuffFileType> CREATOR = new Creator<PuffFileType>() {
        @Override
        public PuffFileType createFromParcel(Parcel source) {
            return new PuffFileType(source);
        }

        @Override
        public PuffFileType[] newArray(int size) {
            return new PuffFileType[size];
        }
    };
    public String tag;
    public String fileSuffix;

    /**
     * 自定义上传文件类型
     *
     * @param tag        文件分组标示
     * @param fileSuffix 上传存储文件名后缀
     */
    public PuffFileType(String tag, String fileSuffix) {
        // A null or empty tag or suffix is logged and stored as an empty string, so neither field
        // is null after this constructor.
        if (TextUtils.isEmpty(tag)) {
            Logger2.log("PuffFileType tag is empty");
            tag = "";
        }
        if (TextUtils.isEmpty(fileSuffix)) {
            Logger2.log("PuffFileType fileSuffix is empty");
            fileSuffix = "";
        }
        this.tag = tag;
        this.fileSuffix = fileSuffix;
    }

    /**
     * 依据文件路径类型自动归类为视频还是照片类型
     *
     * @param path 本地文件路径
     * @return 文件类型
     */
    public static PuffFileType fromFilePath(String path) {
        // A null or empty path returns null rather than a default type.
        PuffFileType type = null;
        if (!TextUtils.isEmpty(path)) {
            path = path.toLowerCase();
            // Matching is case-insensitive and only checks the end, so "clip.MOV" is video and a
            // name merely ending in "mp4" counts too; anything not video or audio becomes photo.
            if (path.endsWith("mp4") || path.endsWith("mov") || path.endsWith("3gp")) {
                type = VIDEO;
            } else if (path.endsWith("mp3")) {
                type = AUDIO;
            } else {
                type = PHOTO;
            }
        }
        return type;
    }

    /**
     * 获取上传文件后缀
     *
     * @return 文件后缀
     */
    public String getFileSuffix() {
        return fileSuffix;
    }

    /**
     * 获取文件类型标示(头像或照片上传或视频上传)
     *
     * @return 文件类型
     */
    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Tag and suffix are written; the Parcel constructor must stay in step with this.
        dest.writeString(this.tag);
        dest.writeString(this.fileSuffix);
    }

    /**
     * This constructor skips the empty checks, so a null written string comes back as null.
     */
    public PuffFileType(Parcel source) {
        this.tag = source.readString();
        this.fileSuffix = source.readString();
    }
}
