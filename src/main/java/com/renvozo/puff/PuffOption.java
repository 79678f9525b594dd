/*
 * Carries per-upload settings: extra data, request params and headers, content type, user agent, a
 * cancel flag and a finish callback. Only the user agent and extra data are written to a Parcel.
 * copy round-trips through one and then sets the callback by hand, so the copy gets those three;
 * params, headers, contentType, mimeType and cancelable come back with their defaults.
 */
package com.renvozo.puff;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PuffOption implements Parcelable {

    public static final Creator<PuffOption> CREATOR = new Creator<PuffOption>() {
        @Override
        public PuffOption createFromParcel(Parcel source) {
            return new PuffOption(source);
        }

        @Override
        public PuffOption[] newArray(int size) {
            return new PuffOption[size];
        }
    };

    /**
     * These final maps are filled but never replaced; the getters hand out the live maps, so
     * changes made through them affect this option.
     */
    public final HashMap<String, Object> extraData = new HashMap<>();
    public final HashMap<String, Object> params = new HashMap<>();
    public final HashMap<String, String> headers = new HashMap<>();

    public String userAgent;
    public String contentType;
    public String mimeType = "application/octet-stream";
    public boolean cancelable = false;
    public Callback callback;

    public PuffOption() {

    }

    public PuffOption copy() {
        // Parcel.obtain is paired with recycle below, and the position must be reset to 0 before
        // reading back what was just written.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PuffOption puffOption = new PuffOption(parcel);
        parcel.recycle();
        // The callback does not go through the Parcel, so the copy shares it by reference.
        puffOption.callback = this.callback;
        return puffOption;
    }

    public Object getExtraData(String key) {
        return extraData.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void putExtraData(String key, Object data) {
        extraData.put(key, data);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setContentType(String mimeType) {
        this.contentType = mimeType;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PuffOption{" +
                "userAgent='" + userAgent + '\'' +
                ", extraData=" + extraData +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userAgent);
        // writeSerializable needs every extraData value to be Serializable, or writing fails.
        dest.writeSerializable(this.extraData);
    }

    public PuffOption(Parcel source) {
        this.userAgent = source.readString();
        // A null map from the parcel leaves extraData empty.
        HashMap<String, Object> tmpExtraData = (HashMap<String, Object>) source.readSerializable();
        if (tmpExtraData != null) {
            this.extraData.putAll(tmpExtraData);
        }
    }

    public interface Callback {

        void onFinish();

    }

}
