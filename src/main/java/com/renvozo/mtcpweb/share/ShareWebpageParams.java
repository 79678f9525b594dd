/*
 * A share request for a web page, written to and read from a Parcel on top of the fields of
 * ShareParams. writeToParcel lets the superclass write its part first, then writes four strings in
 * the order title, link, image, snapshot. The Parcel constructor reads them back in the same
 * order. Any new field must therefore sit at the same position in both methods.
 */
package com.renvozo.mtcpweb.share;

import android.os.Parcel;

import androidx.annotation.NonNull;

/**
 * A web page to share: its title, address, cover image and the short text shown under it.
 */
public class ShareWebpageParams extends ShareParams {

    public String title;
    public String link;
    public String image;
    public String snapshot;

    public ShareWebpageParams(ShareTypePlatform shareType, SharePlatform platform, String title, String link,
                              String image, String snapshot) {
        super(shareType, platform);
        this.title = title;
        this.link = link;
        this.image = image;
        this.snapshot = snapshot;
    }

    public ShareWebpageParams(Parcel parcel) {
        // The superclass must read its part first so that the parcel is positioned at this class's
        // strings.
        super(parcel);
        title = parcel.readString();
        link = parcel.readString();
        image = parcel.readString();
        snapshot = parcel.readString();
    }

    /**
     * Lets a Parcel rebuild this exact subtype rather than a plain ShareParams.
     */
    public static final Creator<ShareWebpageParams> CREATOR = new Creator<ShareWebpageParams>() {
        @Override
        public ShareWebpageParams createFromParcel(Parcel parcel) {
            return new ShareWebpageParams(parcel);
        }

        @Override
        public ShareWebpageParams[] newArray(int size) {
            return new ShareWebpageParams[size];
        }
    };

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(title);
        parcel.writeString(link);
        parcel.writeString(image);
        parcel.writeString(snapshot);
    }
}
