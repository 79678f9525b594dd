package ab.testing;

/**
 * A predefined split: the hash slots (0..99) that take part, the callbacks told which variant the
 * device falls in, and the group key and suffix that seed the two hashes.
 */
public interface DirectController {
    int[] buckets();

    BucketCallback[] callbacks();

    String groupKey();

    String suffix();

    interface BucketCallback {
        void onBucket(int index);
    }
}
