package app.puff.upload.record;

/**
 * One block of a chunked upload as stored for resuming: its range in the file and whether the
 * server has all of it (state 1).
 */
public class UploadRecord {
    public long id;
    public String filePath;
    public String cacheKey;
    public int blockIndex;
    public long startOffset;
    public long endOffset;
    public int state;
    public long createdAt;

    public static long now() {
        return System.currentTimeMillis();
    }
}
