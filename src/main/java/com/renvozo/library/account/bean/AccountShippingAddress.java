/*
 * Carries one shipping address between the H5 bridge and app screens in two forms. As a
 * MeltaZaBaseBean it is Serializable and read from JSON by field name; as a Parcelable it can be
 * put into an Intent. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.renvozo.library.account.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address the account H5 page hands back to the app (code 5008): the receiver, the
 * phone and the address lines, read from its JSON by name.
 */
public class AccountShippingAddress extends MeltaZaBaseBean implements Parcelable {
    public String id;
    public String name;
    public String phone;
    public String phone_cc;
    public String country;
    public String province;
    public String city;
    public String district;
    public String address;
    public String zip_code;

    public AccountShippingAddress() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; adding or moving a field on one side
     * only shifts every later value. Null strings come back as null, since readString returns what
     * writeString stored.
     */
    protected AccountShippingAddress(Parcel in) {
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        phone_cc = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        zip_code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(phone_cc);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        dest.writeString(zip_code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances; newArray returns an
     * array of nulls of the given size.
     */
    public static final Creator<AccountShippingAddress> CREATOR = new Creator<AccountShippingAddress>() {
        @Override
        public AccountShippingAddress createFromParcel(Parcel in) {
            return new AccountShippingAddress(in);
        }

        @Override
        public AccountShippingAddress[] newArray(int size) {
            return new AccountShippingAddress[size];
        }
    };
}
