/*
 * Share parameters naming a share type and a target platform, parceled as their enum ordinals.
 */
package com.renvozo.mtcpweb.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享依赖参数对象
 */

public class ShareParams implements Parcelable {

    public ShareTypePlatform shareType;
    public SharePlatform platform;

    public ShareParams(ShareTypePlatform shareType, SharePlatform platform) {
        this.shareType = shareType;
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "ShareParams{ " + "platform=" + platform + ", " + "shareType=" + shareType + '}';
    }

    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {

        @Override
        public ShareParams createFromParcel(Parcel source) {
            return new ShareParams(source);
        }

        @Override
        public ShareParams[] newArray(int size) {
            return new ShareParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields must be non-null here. Ordinals mean that reordering either enum changes
        // what a parcel decodes to; for example, ordinal 2 is read back as values()[2].
        dest.writeInt(shareType.ordinal());
        dest.writeInt(platform.ordinal());
    }

    public ShareParams(Parcel source) {
        // Reads in the write order: type first, then platform. An ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        shareType = ShareTypePlatform.values()[source.readInt()];
        platform = SharePlatform.values()[source.readInt()];
    }
}
