/*
 * Holds one security or permission-manager app on a device, with its launch intent, version and
 * identifying names, and can be passed between Android components as a Parcelable. getVendorKey
 * turns the brand or the package name into a short key. equals treats two entries as the same app
 * when they share any one of package name, process name or brand. writeToParcel and the Parcel
 * constructor must write and read fields in the same order for a copy to rebuild correctly.
 */
package com.renvozo.library.media.camera.common;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SecurityProgram implements Parcelable {
    public Intent intent;
    @Nullable
    public String name;
    @Nullable
    public String versionName;
    public int versionCode;
    @Nullable
    public String packageName;
    @Nullable
    public String processName;
    @Nullable
    public String className;
    @Nullable
    public String brand;
    @Nullable
    public String extra;

    /**
     * Argument order differs from field order: brand comes before className, so swapping those two
     * strings at a call site still compiles but stores each in the other's field.
     */
    public SecurityProgram(@Nullable String name, Intent intent, int versionCode, @Nullable String versionName, @Nullable String packageName,
                           @Nullable String processName, @Nullable String brand, @Nullable String className, @Nullable String extra) {
        this.name = name;
        this.intent = intent;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.processName = processName;
        this.className = className;
        this.brand = brand;
        this.extra = extra;
    }

    /**
     * Short key for the brand or, without a brand, for the security app package; null if unknown.
     */
    @Nullable
    public String getVendorKey() {
        // Brand takes precedence over package name. A non-empty brand that matches no case returns
        // null without the package name being checked, so brand "Oppo" with package
        // com.coloros.safecenter gives null, while a null brand with that package gives "oppo".
        if (!TextUtils.isEmpty(brand)) {
            // Brand matching ignores case, so "Samsung" and "SAMSUNG" both give "samsung".
            switch (brand.toLowerCase()) {
                case "huawei":
                    return "huawei";
                case "xiaomi":
                    return "xiaomi";
                case "htc":
                    return "htc";
                case "meitu":
                    return "meitu";
                case "samsung":
                    return "samsung";
                case "meizu":
                    return "meizu";
            }
        } else if (!TextUtils.isEmpty(packageName)) {
            // Package names are matched exactly and case-sensitively, and several packages share a
            // key: both com.yulong packages give "kgj" and both com.qihoo packages give "qihoo".
            switch (packageName) {
                case "com.yulong.android.security":
                    return "kgj";
                case "com.iqoo.secure":
                    return "igj";
                case "com.lbe.security":
                    return "lbe";
                case "com.tencent.qqpimsecure":
                    return "sjgj";
                case "com.kingroot.master":
                    return "jhds";
                case "com.zte.heartyservice":
                    return "zxgj";
                case "com.yulong.android.seccenter":
                    return "kgj";
                case "com.coloros.safecenter":
                    return "oppo";
                case "com.qihoo.antivirus":
                    return "qihoo";
                case "com.lenovo.safecenter":
                    return "laq";
                case "com.qihoo360.mobilesafe":
                    return "qihoo";
            }
        }
        return null;
    }

    @Nullable
    public String getClassName() {
        return className;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SecurityProgram that = (SecurityProgram) o;

        // A match on any one non-null field is enough. A field that is null on either side is
        // skipped rather than counted as a mismatch, so two distinct entries with all three fields
        // null are never equal.
        if (packageName != null && that.packageName != null && packageName.equals(that.packageName)) {
            return true;
        }
        if (processName != null && that.processName != null && processName.equals(that.processName)) {
            return true;
        }
        if (brand != null && that.brand != null && brand.equals(that.brand)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals matches on any one of packageName, processName or brand, so two equal programs
        // may differ in every field; only one shared hash code keeps them together.
        return 0;
    }

    public static final Creator<SecurityProgram> CREATOR = new Creator<SecurityProgram>() {
        @Override
        public SecurityProgram createFromParcel(Parcel in) {
            return new SecurityProgram(in);
        }

        @Override
        public SecurityProgram[] newArray(int size) {
            return new SecurityProgram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order of these writes is the wire format, and the Parcel constructor reads the same
        // fields in the same sequence; extra is not written, so a copy rebuilt from a Parcel has
        // extra null.
        parcel.writeString(this.name);
        parcel.writeString(this.packageName);
        parcel.writeString(this.versionName);
        parcel.writeInt(this.versionCode);
        parcel.writeParcelable(this.intent, 0);
        parcel.writeString(this.className);
        parcel.writeString(this.processName);
        parcel.writeString(this.brand);
    }

    public SecurityProgram(Parcel in) {
        this.name = in.readString();
        this.packageName = in.readString();
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.className = in.readString();
        this.processName = in.readString();
        this.brand = in.readString();
    }

    @Override
    public String toString() {
        return "SecurityProgram{" +
                "mPackageName='" + packageName + '\'' +
                ", mIntent=" + intent +
                ", mName='" + name + '\'' +
                ", mVersionName='" + versionName + '\'' +
                ", mVersionCode=" + versionCode +
                '}';
    }
}
