/*
 * Wraps one file on disk: creates it and its parent directory if absent, reads or writes its whole
 * text, copies another ObservedFile into it, and reports outside changes. watch starts a
 * FileObserver whose events post a delayed check onto MainTaskQueue. The check compares the file's
 * modification time with lastModified and calls the listener when they differ. Writes and copies
 * made here refresh lastModified, so their own changes usually compare equal and go unreported.
 */
package analytics.location;

import android.os.FileObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.log.Logger2;
import app.device.info.FileUtils;
import app.thread.MainTaskQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

@WorkerThread
public class ObservedFile {
    public final File file;
    public FileObserver observer;
    /**
     * Read in the observer callback and set by the writes and by the check task, hence volatile.
     */
    public volatile long lastModified;

    public ChangeListener listener;

    /**
     * Runs only with a listener set, and refreshes lastModified before calling it so that one
     * change is reported once.
     */
    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            ChangeListener listener = ObservedFile.this.listener;
            if (listener != null) {
                if (file.lastModified() != lastModified) {
                    lastModified = file.lastModified();
                    listener.onFileChanged(ObservedFile.this);
                }
            }
        }
    };

    public ObservedFile(@NonNull File file, @NonNull String child) {
        this(new File(file, child));
    }

    public ObservedFile(@NonNull File file) {
        this.file = file;
        // Creation failures are only logged; the object is still built, and lastModified reads 0
        // for a file that still does not exist.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                Logger2.d("FileHelper", "Failed mkdirs:" + parent.getAbsolutePath());
            }
            try {
                if (!file.createNewFile()) {
                    Logger2.d("FileHelper", "Failed createNewFile:" + file.getAbsolutePath());
                }
            } catch (IOException e) {
                Logger2.e("FileHelper", "Failed createNewFile io error:%s %s", file.getAbsolutePath(), e.getMessage());
            }
        }
        lastModified = file.lastModified();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Reads in 4096-char chunks until the reader returns -1 and leaves closing to the caller.
     */
    public final String readAll(Reader reader) throws IOException {
        char[] tmp = new char[4096];
        int read = 0;
        StringBuilder builder = new StringBuilder();
        while ((read = reader.read(tmp)) != -1) {
            builder.append(tmp, 0, read);
        }
        return builder.toString();
    }

    public String read(String charset) throws IOException {
        // charset is a name such as UTF-8, and the reader is closed even when reading fails.
        return readAndClose(new InputStreamReader(new FileInputStream(file), charset));
    }

    public final String readAndClose(Reader reader) throws IOException {
        try {
            return readAll(reader);
        } finally {
            FileUtils.close(reader);
        }
    }

    public String readText() throws IOException {
        return read("UTF-8");
    }

    public void watch(ChangeListener listener) {
        // Only the first call installs an observer; later calls return at once and keep the first
        // listener.
        if (observer != null) {
            return;
        }
        this.listener = listener;
        FileObserver observer = new FileObserver(file.getAbsolutePath(),
                FileObserver.MODIFY) {
            @Override
            public void onEvent(int event, @Nullable String path) {
                // Each qualifying event cancels the pending check and reschedules it 3000 ms out,
                // so a burst of writes yields one check 3 s after the last event.
                if (lastModified != file.lastModified()) {
                    MainTaskQueue.getInstance().removeCallbacks(checkTask);
                    MainTaskQueue.getInstance().postDelayed(checkTask, 3000);
                }
            }
        };
        observer.startWatching();
        this.observer = observer;
    }

    public final void writeAndClose(Writer writer,CharSequence text) throws IOException{
        try {
            writer.append(text);
        }finally {
            FileUtils.close(writer);
        }
    }

    public void write(CharSequence text) throws IOException {
        write("UTF-8",text,false);
    }

    public void write(String charset,CharSequence text,boolean append) throws IOException {
        try {
            // With append false the file is truncated first, and lastModified is refreshed even
            // when writing throws.
            writeAndClose(new OutputStreamWriter(new FileOutputStream(file,append),charset),text);
        }finally {
            lastModified = file.lastModified();
        }
    }

    /**
     * Overwrites this file with the other file's bytes; lastModified is updated only if the copy
     * finishes, and both streams are closed either way.
     */
    public void copyFrom(ObservedFile file) throws IOException {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(file.file);
            output = new FileOutputStream(this.file);
            FileUtils.copy(input, output);
            lastModified = this.file.lastModified();
        } finally {
            FileUtils.closeAll(input, output);
        }
    }


    public interface ChangeListener {
        void onFileChanged(ObservedFile file);
    }
}
