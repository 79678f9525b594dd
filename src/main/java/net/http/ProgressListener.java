package net.http;

/** Told how many bytes of a request's body have been sent, of how many. */
public interface ProgressListener {
    void onProgress(long totalBytesSent, long totalBytesExpectedToSend);
}
