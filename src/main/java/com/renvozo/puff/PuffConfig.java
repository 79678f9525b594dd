/*
 * Holds the upload client's settings, with defaults in field initializers and a Builder that
 * changes some of them. The Builder creates the config up front and its constructor initialises
 * the library with the Context, so PuffInitializer always runs before any setter. apiEnv and
 * logEnabled are static and shared by every config in the process. writeToParcel covers eight
 * fields; the others come back from a Parcel with their initializer values.
 */
package com.renvozo.puff;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

import lib.mobile.puff.PuffInitializer;

public class PuffConfig implements Parcelable {
    public static final Parcelable.Creator<PuffConfig> CREATOR = new Parcelable.Creator<PuffConfig>() {
        @Override
        public PuffConfig createFromParcel(Parcel source) {
            return new PuffConfig(source);
        }

        @Override
        public PuffConfig[] newArray(int size) {
            return new PuffConfig[size];
        }
    };

    public static PuffConfig$Constant$ApiEnv apiEnv = PuffConfig$Constant$ApiEnv.Normal;
    public static boolean logEnabled = true;

    /**
     * RestrictTo(LIBRARY) marks these fields for use inside the library only, and lint flags
     * access from outside it.
     */
    @RestrictTo(LIBRARY)
    public boolean preferQuic = false;
    public boolean trackingEnabled;
    public boolean cacheEnabled;
    public boolean flagEnabled;
    public boolean extraFlagEnabled = false;
    public boolean parallelEnabled = false;
    public boolean resumeEnabled = false;
    /** Chunk sizes follow the measured speed (ChunkSizeAdapter) instead of the server's fixed size. */
    public boolean printLog = false;
    @RestrictTo(LIBRARY)
    public int threadCount = 1;
    @RestrictTo(LIBRARY)
    public int maxRetryTimes = 10;
    /**
     * Timeout defaults are 60 s read, 10 s connect and 30 s write.
     */
    public long readTimeoutMillis = 60 * 1000;
    @RestrictTo(LIBRARY)
    public long connectTimeoutMillis = 10000L;
    @RestrictTo(LIBRARY)
    public long writeTimeoutMillis = 30000L;

    @RestrictTo(LIBRARY)
    public PuffOption defaultOption = new PuffOption();
    @RestrictTo(LIBRARY)
    public boolean bypassCache = false;

    public boolean getTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public PuffConfig() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; any field not read here keeps its
     * initializer value.
     */
    public PuffConfig(Parcel source) {
        this.threadCount = source.readInt();
        this.connectTimeoutMillis = source.readLong();
        this.writeTimeoutMillis = source.readLong();
        this.maxRetryTimes = source.readInt();
        this.bypassCache = source.readByte() != 0;
        this.defaultOption = source.readParcelable(PuffOption.class.getClassLoader());
        this.preferQuic = source.readByte() != 0;
        this.trackingEnabled = source.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.threadCount);
        dest.writeLong(this.connectTimeoutMillis);
        dest.writeLong(this.writeTimeoutMillis);
        dest.writeInt(this.maxRetryTimes);
        dest.writeByte(this.bypassCache ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.defaultOption, flags);
        dest.writeByte(this.preferQuic ? (byte) 1 : (byte) 0);
        dest.writeByte(trackingEnabled ? (byte) 1 : (byte) 0);
    }

    public static class Builder {

        /**
         * build returns this same object, so building twice yields one shared config and later
         * setter calls still change it.
         */
        public final PuffConfig config = new PuffConfig();

        public Builder(Context app) {
            // Initialisation runs as soon as a Builder is created, before any setter.
            PuffInitializer.init(app);
        }

        public PuffConfig build() {
            return config;
        }

        public Builder setParallelEnabled(boolean parallelEnabled) {
            config.parallelEnabled = parallelEnabled;
            return this;
        }

        public Builder setBypassCache(boolean flag) {
            config.bypassCache = flag;
            return this;
        }

        /**
         * A zero or negative timeout keeps the current value; for example setTimeouts(0, 45000)
         * keeps the 10000 ms connect timeout and sets the write timeout to 45000 ms.
         */
        public Builder setTimeouts(long connectTimeoutInMillis, long writeTimeoutInMillis) {
            config.connectTimeoutMillis = orDefault(connectTimeoutInMillis, config.connectTimeoutMillis);
            config.writeTimeoutMillis = orDefault(writeTimeoutInMillis, config.writeTimeoutMillis);
            return this;
        }

        public final long orDefault(long value, long defValue) {
            return value > 0 ? value : defValue;
        }


    }
}
