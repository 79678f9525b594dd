/*
 * Reads a local file in fixed-size blocks for chunked upload. The constructor rounds the block
 * size to a multiple of 256 KiB, and getBlockLength shortens the last block to what remains.
 * readBlock opens the file, reads the block at the given position and closes it again, so no
 * handle is held between calls.
 */
package upload.gcs;

import com.renvozo.puff.Puff.PuffResponse;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import app.upload.sdk.result.CanceledResult;
import app.puff.upload.log.Logger2;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBlockReader {
    public String path;

    public final long blockSize;
    public long totalSize;

    public RandomAccessFile file;

    public FileBlockReader(String filePath, long blockSize, long fileSize) {
        this.path = filePath;
        this.totalSize = fileSize;
        // Examples: a requested 600 KiB becomes 512 KiB, 100 KiB becomes 256 KiB, and zero or a
        // negative value gives 1 MiB.
        if (blockSize <= 0) {
            this.blockSize = 1024 * 1024L;
        } else {
            long sliceSize = 256 * 1024L;
            long remain = blockSize % sliceSize;
            if (remain == 0L) {
                this.blockSize = blockSize;
            } else if (blockSize / sliceSize > 0) {
                this.blockSize = blockSize - remain;
            } else {
                this.blockSize = sliceSize;
            }
        }
        Logger2.debug("GCS=> blockSize = %d", this.blockSize);
    }

    public long getTotalSize() {
        return totalSize;
    }


    public boolean hasMoreBlocks() {
        // blockSize 不小于 totalSize 时只需一次上传
        return blockSize < totalSize;
    }

    public long getBlockLength(long position) {
        // Example: blockSize 512, totalSize 1000 and position 512 give 488.
        return blockSize + position > totalSize ? totalSize - position : blockSize;
    }

    public byte[] readBlock(long position) throws Exception {
        if (file == null) {
            file = new RandomAccessFile(path, "r");
        }
        byte[] data = new byte[(int) getBlockLength(position)];
        try {
            file.seek(position);
            file.read(data, 0, data.length);
        } catch (IOException e) {
            // Read failures are rethrown as an UploadException that carries a failure response.
            PuffResponse errorResponse = CanceledResult.failure(e.getMessage());
            throw new UploadException(e, errorResponse);
        } finally {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            // Cleared so that the next call reopens the file.
            file = null;
        }
        return data;
    }
}
