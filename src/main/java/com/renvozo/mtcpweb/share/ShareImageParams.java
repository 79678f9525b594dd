/*
 * Share parameters for an image, adding a title, an image string and an int type to the base share
 * type and platform. Parceling writes the base fields first, then title, image and type. The
 * parcel constructor reads them back in the same sequence.
 */
package com.renvozo.mtcpweb.share;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * 分享依赖参数对象
 */

public class ShareImageParams extends ShareParams {

    public String title;
    public String image;
    public int type;

    public ShareImageParams(ShareTypePlatform shareTypePlatform, SharePlatform sharePlatform, String title, String image, int type) {
        super(shareTypePlatform, sharePlatform);
        this.title = title;
        this.image = image;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ShareWebpageParams{ " + "platform=" + platform + ", shareType=" + shareType + ", title='" + title + '\'' + ", image='" + image + '\'' + ", type=" + type + '}';
    }

    /**
     * This CREATOR hides the parent's, so unparceling through this class yields image params, not
     * plain ShareParams.
     */
    public static final Creator<ShareImageParams> CREATOR = new Creator<ShareImageParams>() {

        @Override
        public ShareImageParams createFromParcel(Parcel parcel) {
            return new ShareImageParams(parcel);
        }

        @Override
        public ShareImageParams[] newArray(int size) {
            return new ShareImageParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The parent writes two ints first; reads must follow the same order, or title and image
        // pick up the wrong data.
        super.writeToParcel(parcel,flags);
        parcel.writeString(title);
        parcel.writeString(image);
        parcel.writeInt(type);
    }

    /**
     * Mirror of writeToParcel; any added field must be written and read at the same position.
     */
    public ShareImageParams(Parcel parcel) {
        super(parcel);
        title = parcel.readString();
        image = parcel.readString();
        type = parcel.readInt();
    }
}
