/*
 * Parcelable holder for a country code and a phone number, which may each be null, so the pair can
 * be written into and rebuilt from a Parcel. writeToParcel writes countryCode then phoneNumber,
 * and the Parcel constructor reads them back in that same order. Swapping either order would
 * exchange the two values.
 */
package com.renvozo.library.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MeltaZaPhoneExtra implements Parcelable {

    @Nullable
    public final String countryCode;
    /**
     * Unlike countryCode it is not final, so code holding the object can replace it after
     * construction.
     */
    @Nullable
    public String phoneNumber;

    public MeltaZaPhoneExtra(@Nullable String countryCode, @Nullable String phoneNumber) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    @Nullable
    public String getCountryCode() {
        return countryCode;
    }

    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.countryCode);
        dest.writeString(this.phoneNumber);
    }

    /**
     * Copies both values from the bean, which must be non-null.
     */
    public MeltaZaPhoneExtra(@NonNull MeltaZaVerifyPhoneDataBean verifyPhoneDataBean) {
        this(verifyPhoneDataBean.getPhoneCC(), verifyPhoneDataBean.getPhoneNum());
    }

    public MeltaZaPhoneExtra(Parcel in) {
        this(in.readString(), in.readString());
    }

    /**
     * Android looks this field up by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<MeltaZaPhoneExtra> CREATOR = new Parcelable.Creator<MeltaZaPhoneExtra>() {
        @Override
        public MeltaZaPhoneExtra createFromParcel(Parcel in) {
            return new MeltaZaPhoneExtra(in);
        }

        @Override
        public MeltaZaPhoneExtra[] newArray(int size) {
            return new MeltaZaPhoneExtra[size];
        }
    };

}
