/*
 * Carries a primary prompt and a list of sub-prompts for a permission request, and can be passed
 * through a Parcel. writeToParcel, the Parcel constructor used by CREATOR, and readFromParcel all
 * use one fixed order: the prompt, then the array.
 */
package com.renvozo.finance.features.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import auth.model.EmptyResponse;

public class PermissionModel extends EmptyResponse implements Parcelable {

    private String primary_prompt;
    private String[] sub_prompts;

    public String getPrimary_prompt() {
        return primary_prompt;
    }

    public String[] getSub_prompts() {
        return sub_prompts;
    }

    public void setPrimary_prompt(String primary_prompt) {
        this.primary_prompt = primary_prompt;
    }

    public void setSub_prompts(String[] sub_prompts) {
        this.sub_prompts = sub_prompts;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel src) {
        primary_prompt = src.readString();
        sub_prompts = src.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primary_prompt);
        // writeStringArray also records a null array, and createStringArray reads that back as
        // null.
        dest.writeStringArray(sub_prompts);
    }

    /**
     * Required by Parcelable. Android uses it to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PermissionModel> CREATOR = new Creator<PermissionModel>() {
        @Override
        public PermissionModel createFromParcel(Parcel parcel) {
            return new PermissionModel(parcel);
        }

        @Override
        public PermissionModel[] newArray(int size) {
            return new PermissionModel[size];
        }
    };

    public PermissionModel(Parcel src) {
        primary_prompt = src.readString();
        sub_prompts = src.createStringArray();
    }

    public PermissionModel() {
        super();
    }
}
