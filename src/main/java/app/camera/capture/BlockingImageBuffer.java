/*
 * Queues camera Images between a producer calling addImage and consumers that block in nextImage
 * until an image their matcher accepts arrives. One fair ReentrantLock guards the queue, the
 * timestamps list and the closed flag. The imageAvailable condition wakes waiters on every add and
 * on close. After close, every call to addImage or nextImage throws BufferClosedException.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.ImageBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.camera.util2.CameraLog;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class BlockingImageBuffer implements ImageBuffer {
    public Condition imageAvailable;
    public ReentrantLock lock;
    public LinkedList<Image> images;
    public LinkedList<Long> timestamps;
    public boolean closed;

    public BlockingImageBuffer() {
        // A fair lock grants the lock to waiting threads in the order they arrived.
        lock = new ReentrantLock(true);
        imageAvailable = lock.newCondition();
        images = new LinkedList<>();
        timestamps = new LinkedList<>();
        closed = false;
    }

    @Override
    public void addImage(Image image) {
        lock.lock();
        try {
            // Adding after close throws, and the image is never queued.
            if (closed) throw new ImageBuffer.BufferClosedException();

            //判断image是否在废弃列表中，如果是则不添加到队列
            for (Long l : timestamps) {
                // An image whose timestamp is in the list is dropped instead of queued. The Long
                // is unboxed, so values are compared, not references, and each listed timestamp
                // drops at most one image.
                if (l == image.getTimestamp()) {
                    // Removing during the for-each loop is possible only because the method
                    // returns straight after.
                    timestamps.remove(l);
                    CameraLog.logWarn("BlockingImageBuffer", "abandon image: " + l);
                    return;
                }
            }
            CameraLog.logVerbose("BlockingImageBuffer", "Update image: " + image.getTimestamp());
            images.addLast(image);
            // signalAll rather than signal, because each waiter has its own matcher and all of
            // them must recheck the queue.
            imageAvailable.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Image nextImage(CaptureResult result, ImageBuffer.ImageMatcher matcher) {
        lock.lock();
        try {
            while (true) {
                if (closed) throw new ImageBuffer.BufferClosedException();

                // Scans from oldest to newest and removes only the first image the matcher
                // accepts; images nobody matches stay queued.
                for (Iterator<Image> it = images.iterator(); it.hasNext(); ) {
                    Image image = it.next();
                    if (matcher.matches(result, image)) {
                        it.remove();
                        return image;
                    }
                }

                try {
                    // The lock is released while waiting, and every wakeup loops back to check
                    // closed and rescan the queue.
                    imageAvailable.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and reports the interruption the same way as a
                    // closed buffer.
                    Thread.currentThread().interrupt();
                    throw new ImageBuffer.BufferClosedException();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            if (!closed) {
                closed = true;
                // Only queued images are closed here; images already returned by nextImage belong
                // to their consumers.
                for (Image image : images) {
                    image.close();
                }
                images.clear();
                // Wakes blocked nextImage calls so they throw instead of waiting forever.
                imageAvailable.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

}
