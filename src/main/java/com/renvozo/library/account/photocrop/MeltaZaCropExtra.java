package com.renvozo.library.account.photocrop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The crop box of the account photo crop page (an ID card or a portrait): its corner radius, the
 * margin beside it, its width-to-height ratio and its border width, in pixels.
 */
public class MeltaZaCropExtra implements Parcelable {
    public int clipBoxRadius;
    public int clipBoxPadding;
    public float clipBoxRatio = 1f;
    public int clipBoxWidth;

    public MeltaZaCropExtra() {
    }

    protected MeltaZaCropExtra(Parcel in) {
        clipBoxRadius = in.readInt();
        clipBoxPadding = in.readInt();
        clipBoxRatio = in.readFloat();
        clipBoxWidth = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clipBoxRadius);
        dest.writeInt(clipBoxPadding);
        dest.writeFloat(clipBoxRatio);
        dest.writeInt(clipBoxWidth);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeltaZaCropExtra> CREATOR = new Creator<MeltaZaCropExtra>() {
        @Override
        public MeltaZaCropExtra createFromParcel(Parcel in) {
            return new MeltaZaCropExtra(in);
        }

        @Override
        public MeltaZaCropExtra[] newArray(int size) {
            return new MeltaZaCropExtra[size];
        }
    };
}
