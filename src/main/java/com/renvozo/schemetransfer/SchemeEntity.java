/*
 * Splits a uri into scheme, host, port and query fields and carries them, together with the
 * untouched original, across Parcel boundaries. The Uri constructor derives every field from the
 * result of UriUtils.normalize. The Parcel constructor restores the fields in exactly the order
 * writeToParcel wrote them.
 */
package com.renvozo.schemetransfer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.lib.scheme.util.UriUtils;

/**
 * Scheme实体类
 */
public class SchemeEntity implements Parcelable {

    /**
     * 经过转换的Uri
     */
    public Uri uri;
    /**
     * 未做任何修改的原始Uri
     */
    public Uri originalUri;
    /**
     * scheme
     */
    public String scheme;
    /**
     * host
     */
    public String host;
    /**
     * 端口号
     */
    public int port;
    public String hostAlt;
    /**
     * scheme的请求参数
     */
    public String query;

    public SchemeEntity(Uri mOriginalUri) {
        this.originalUri = mOriginalUri;
        // Assigned first so that a null input leaves uri null as well, with scheme, host, hostAlt
        // and query null and port 0.
        this.uri = originalUri;
        if (originalUri != null) {
            this.uri = UriUtils.normalize(originalUri);
            // These fields come from the normalized uri, not the original, so they may differ from
            // originalUri. android.net.Uri reports port -1 when the uri names no port.
            this.scheme = uri.getScheme();
            this.host = uri.getHost();
            this.port = uri.getPort();
            // Holds the same host value as host at construction.
            this.hostAlt = uri.getHost();
            this.query = uri.getQuery();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in SchemeEntity(Parcel). A new field has to be
        // added at the same position in both methods.
        dest.writeParcelable(this.uri, flags);
        dest.writeParcelable(this.originalUri, flags);
        dest.writeString(this.scheme);
        dest.writeString(this.host);
        dest.writeInt(this.port);
        dest.writeString(this.hostAlt);
        dest.writeString(this.query);
    }

    public SchemeEntity(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.originalUri = in.readParcelable(Uri.class.getClassLoader());
        this.scheme = in.readString();
        this.host = in.readString();
        this.port = in.readInt();
        this.hostAlt = in.readString();
        this.query = in.readString();
    }

    public static final Parcelable.Creator<SchemeEntity> CREATOR = new Parcelable.Creator<SchemeEntity>() {
        @Override
        public SchemeEntity createFromParcel(Parcel source) {
            return new SchemeEntity(source);
        }

        @Override
        public SchemeEntity[] newArray(int size) {
            return new SchemeEntity[size];
        }
    };
}
