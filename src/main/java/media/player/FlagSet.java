/*
 * Holds a bit field of flags and an options mask, and its mutators return this for chaining.
 * Defaults are flags 1, so only bit 0 is set, and options 3.
 */
package media.player;

public class FlagSet {
    public static final int OPTION_ANY = 3;
    public static final int OPTION_FAST_START = 1 << 2;

    public FlagSet() {
        flags = 1;
        mOptions = OPTION_ANY;
    }

    public FlagSet copyFrom(FlagSet flags) {
        this.flags = flags.flags;
        mOptions = flags.mOptions;
        return this;
    }

    /**
     * Only flags 0 to 3 are recognized; any other value yields false.
     */
    public boolean isFlagSet(int flag) {
        if (!(flag == 0 || flag == 1 || flag == 2 || flag == 3)) {
            return false;
        }
        return ((flags >> flag) & 1) == 1;
    }

    public long getOptions() {
        return mOptions;
    }

    public boolean isSeekable() {
        // Seekable needs bit 1 or bit 2, so the default flags value 1 is not seekable.
        return isFlagSet(1) || isFlagSet(2);
    }

    public FlagSet clearFlag(int flag) {
        // Bit 0 cannot be cleared; clearFlag(0) leaves flags at 1.
        if (flag == 1 || flag == 2 || flag == 3) {
            flags &= ~(1 << flag);
        }

        return this;
    }

    public FlagSet setFastStart(boolean isOptimize) {
        if (isOptimize) {
            // Fast start is bit 2 (value 4), so enabling it on the default 3 gives 7.
            mOptions |= OPTION_FAST_START;
        } else {
            mOptions &= ~OPTION_FAST_START;
        }
        return this;
    }

    public long flags;
    public int mOptions;
}
