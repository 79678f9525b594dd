/*
 * Plain data holder for one A/B configuration that also serves as a DirectController. Its ids are
 * the buckets, its version as text is the group key and its status as text is the suffix. It
 * supplies no callbacks.
 */
package ab.testing;

/**
 * The configuration of ABTesting
 */
public final class ABTestingConfig implements DirectController {
    public int status;
    public int version;
    public Switches[] switches;
    public int[] ids;

    public final int getStatus() {
        return this.status;
    }

    public final int getVersion() {
        return this.version;
    }

    public final Switches[] getSwitches() {
        return this.switches;
    }

    public final int[] getIds() {
        return this.ids;
    }

    /** The listed ids are the hash slots that take part. */
    @Override
    public int[] buckets() {
        return ids;
    }

    @Override
    public BucketCallback[] callbacks() {
        // Returns null rather than an empty array, so callers must null-check.
        return null;
    }

    @Override
    public String groupKey() {
        return String.valueOf(version);
    }

    @Override
    public String suffix() {
        return String.valueOf(status);
    }
}
