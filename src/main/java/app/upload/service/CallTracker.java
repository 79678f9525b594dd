package app.upload.service;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import puff.upload.UploadCall;

/**
 * Small helpers shared by the upload calls: JSON, file size and digests.
 */
public final class CallTracker {
    private static final Gson GSON = new Gson();

    private CallTracker() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /** Size of the file at path, 0 when it is missing or not a file. */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** Name of the server of the call's current token, or "null" when it has none. */
    public static String serverNameOf(UploadCall call) {
        com.renvozo.puff.Puff.PuffToken token = call.currentResponse();
        return token != null && token.server != null ? token.server.name : "null";
    }

    /** Hex MD5 of the file's content, or "" when it can't be read. */
    public static String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Key of a file for resume records: its path, size and modification time. */
    public static String buildKey(String path) {
        File file = new File(path);
        return path + "_" + file.length() + "_" + file.lastModified();
    }

    /** Quotes and line breaks are dropped so the text fits into a JSON string. */
    public static String escape(String text) {
        return text == null ? "" : text.replace("\"", "'").replace("\n", " ").replace("\r", " ");
    }
}
