package app.upload.service;

import com.renvozo.puff.Puff;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import puff.upload.TraceNote;

/**
 * Record of one upload: what was sent, where, how long it took and how it ended. The call fills
 * it as the interceptor chain runs and hands it to the listener with the result.
 */
public class UploadStatistics {
    public String filePath;
    public long fileSize;
    public String fileType;
    public String module;
    public String fileKey;
    public String networkType;
    public String server;
    public String errorMessage;
    public int statusCode;
    public boolean success;
    public boolean canceled;
    public int uploadMode = 1;
    public int threadCount = 1;
    public long startTime = -1;
    public long endTime = -1;
    public long sentBytes;
    public long uploadedSize;
    public long bytesWritten;
    public JSONObject detailJson;
    public JSONObject extraInfo;
    public String recordId;
    public String[] cronetLogs;
    public final List<String> requestIds = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();
    public final List<String> requestUrls = new ArrayList<>();
    /** False once a QUIC attempt failed; later attempts go over HTTP. */
    public boolean quicAvailable = true;
    public boolean quicMatched;
    public boolean logEnabled;
    public final List<String> signedUrls = new ArrayList<>();
    public final List<TraceNote> notes = new ArrayList<>();
    public transient Puff.PuffListener callback;

    public final QuicReporter quicReporter = new QuicReporter();

    public QuicReporter getQuicReporter() {
        return quicReporter;
    }

    /** Counts the attempts that failed on a QUIC address and notes them in the trace. */
    public final class QuicReporter {
        public int quicFailures;

        public void reportQuicFail(boolean quicUrl, Puff.PuffResponse response, String serverName) {
            if (!quicUrl) {
                return;
            }
            quicFailures++;
            addNote(new TraceNote("quic fail(" + serverName + "," + (response != null ? response.statusCode : "null") + ")"));
        }
    }

    public synchronized void addNote(TraceNote note) {
        notes.add(note);
    }

    public void addTrace(TraceNote note) {
        addNote(note);
    }

    public void addStartNote(TraceNote note) {
        addNote(note);
    }

    public void recordTrace(TraceNote note) {
        addNote(note);
    }

    public void recordTiming(TraceNote note) {
        addNote(note);
    }

    public void markCanceled() {
        canceled = true;
    }

    public void setCallback(Puff.PuffListener callback) {
        this.callback = callback;
    }

    /** Keeps the outcome of the call and the name of the server that gave it. */
    public void setResult(Puff.PuffResponse response, String serverName) {
        this.server = serverName;
        if (response != null) {
            this.statusCode = response.statusCode;
            this.success = response.isSuccessful();
            if (response.requestId != null && !requestIds.contains(response.requestId)) {
                requestIds.add(response.requestId);
            }
        }
    }
}
