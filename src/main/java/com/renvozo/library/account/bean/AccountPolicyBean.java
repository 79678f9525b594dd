/*
 * Parcelable model of one policy link: a display name given either as text or as a string resource
 * id, plus a URL and a label. Gson fills it from JSON keyed either url and name or value and key,
 * and getDisplayName resolves which name form to show. Parcel writing and reading follow the same
 * field order: name, nameId, url, label.
 */
package com.renvozo.library.account.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;

public class AccountPolicyBean implements Parcelable {
    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Creator<AccountPolicyBean> CREATOR = new Creator<AccountPolicyBean>() {
        @Override
        public AccountPolicyBean createFromParcel(Parcel in) {
            return new AccountPolicyBean(in);
        }

        @Override
        public AccountPolicyBean[] newArray(int size) {
            return new AccountPolicyBean[size];
        }
    };

    /**
     * Gson accepts either key for the URL, and likewise name or key for the text name below.
     */
    @SerializedName(value = "url", alternate = {"value"})
    private String url;

    @SerializedName(value = "name", alternate = {"key"})
    private String name;

    /**
     * Zero means no resource id; Gson leaves it zero when nameId is absent, and the text
     * constructor never sets it.
     */
    @StringRes
    @SerializedName("nameId")
    private int nameId;

    @SerializedName("label")
    private String label;

    public AccountPolicyBean(String name, String url, String label) {
        this.name = name;
        this.url = url;
        this.label = label;
    }

    /**
     * Resource variant: name stays null, so the display name depends on nameId being nonzero.
     */
    public AccountPolicyBean(@StringRes int nameId, String url, String label) {
        this.nameId = nameId;
        this.url = url;
        this.label = label;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other
     * corrupts every field after the change.
     */
    public AccountPolicyBean(Parcel in) {
        name = in.readString();
        nameId = in.readInt();
        url = in.readString();
        label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName(Context context) {
        // A nonzero nameId wins over name: with nameId 0 and name "Terms", "Terms" is returned
        // without touching the context.
        return nameId != 0 ? context.getString(nameId) : name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(nameId);
        dest.writeString(url);
        dest.writeString(label);
    }
}
