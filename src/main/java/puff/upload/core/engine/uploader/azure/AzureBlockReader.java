/*
 * Splits a file into blocks for appending and reads one block at a time by offset. The constructor
 * normalizes the block size to a multiple of 256 KiB. Each read opens and closes the file itself,
 * so no handle stays open between blocks.
 */
package puff.upload.core.engine.uploader.azure;

import com.renvozo.puff.Puff;
import com.renvozo.puff.uploader.library.dynamic.UploadException;

import app.upload.sdk.result.CanceledResult;
import app.puff.upload.log.Logger2;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AzureBlockReader {
    public final long blockSize;
    public long totalSize;
    public String path;
    public RandomAccessFile file;

    public AzureBlockReader(String path, long blockSize, long totalSize) {
        this.path = path;
        this.totalSize = totalSize;
        if (blockSize <= 0) {
            this.blockSize = 1024 * 1024;
        } else {
            // Sizes are rounded down to a multiple of 256 KiB, with 256 KiB as the floor: 700 KiB
            // becomes 512 KiB, and 100000 bytes becomes 262144.
            long remain = blockSize % (1024 * 256);
            if (remain == 0) {
                this.blockSize = blockSize;
            } else if (blockSize / (1024 * 256) > 0) {
                this.blockSize = blockSize - remain;
            } else {
                this.blockSize = 1024 * 256;
            }
        }
        Logger2.debugFormat("Azure=> blockSize = %d", this.blockSize);
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean hasMoreBlocks() {
        // True only when the file is larger than one block; a file exactly one block long takes
        // the single-request path.
        return blockSize < totalSize;
    }

    public long getBlockLength(long offset) {
        // The last block is shortened to what remains: total 600 KiB, block 256 KiB and offset 512
        // KiB give 88 KiB, and an offset equal to the total gives 0.
        return (offset + blockSize) > totalSize ? (totalSize - offset) : blockSize;
    }

    /**
     * 读一段数据
     *
     * @param offset : 已上传的数据大小
     * @return byte[]
     */
    public byte[] readBlock(long offset) throws Exception {
        // The file is opened for each read and closed after it.
        if (file == null) {
            file = new RandomAccessFile(path, "r");
        }
        long remain = getBlockLength(offset);
        int len = ( int ) remain;
        byte[] data = new byte[len];
        try {
            file.seek(offset); //从文件指定的offset处读取len长度
            file.read(data, 0, len);
            return data;
        } catch (IOException e) {
            Puff.PuffResponse response = CanceledResult.responseFromMessage(e.getMessage());
            throw new UploadException(e, response);
        } finally {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
