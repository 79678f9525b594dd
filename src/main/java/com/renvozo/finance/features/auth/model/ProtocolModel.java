/*
 * Describes one protocol link with its name, URL and a force flag, and can be written to and
 * rebuilt from a Parcel.
 */
package com.renvozo.finance.features.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import auth.model.EmptyResponse;

public class ProtocolModel extends EmptyResponse implements Parcelable {
    private String name;
    private String url;
    private boolean force;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel src) {
        name = src.readString();
        url = src.readString();
        // The read order name, url, force must match writeToParcel. Force is stored as a byte, and
        // any nonzero value means true.
        force = src.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeByte((byte) (force ? 1 : 0));
    }

    /**
     * Used by Parcelable readers, including PhoneTemplateModel's createTypedArrayList call, to
     * rebuild each entry.
     */
    public static final Creator<ProtocolModel> CREATOR = new Creator<ProtocolModel>() {
        @Override
        public ProtocolModel createFromParcel(Parcel in) {
            return new ProtocolModel(in);
        }

        @Override
        public ProtocolModel[] newArray(int size) {
            return new ProtocolModel[size];
        }
    };

    public ProtocolModel(Parcel in) {
        super();
        name = in.readString();
        url = in.readString();
        force = in.readByte() != 0;
    }

    /**
     * The no-arg constructor lets JSON deserialization create an empty instance before filling its
     * fields.
     */
    public ProtocolModel() {
    }
}
