/*
 * OkHttp callback that streams an image response body into the MediaStore images collection and
 * reports the outcome through three abstract hooks. Subclasses also supply onFailure, which
 * Callback requires. onResponse rejects failed responses, missing bodies and unusable lengths,
 * takes the expected size from Content-Range or Content-Length, and then calls saveImage.
 * saveImage detects the image type from the first chunk, inserts a MediaStore row and copies the
 * stream. It deletes the row when the byte count differs from either expected length, then calls
 * at most one of onError or onSuccess after onStart.
 */
package app.webbridge.download;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import app.image.util.ImageTypes;
import app.image.util.SdkLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public abstract class ImageSaveCallback implements Callback {

    private static final String TAG = "DownloadCallback";

    /**
     * 下载图片地址
     */
    public String url;

    public ImageSaveCallback(String url) {
        this.url = url;
    }

    /**
     * Called at the start of saveImage only, so responses rejected earlier in onResponse get
     * onError without onStart.
     */
    public abstract void onStart();
    /**
     * errorCode is the HTTP status when onResponse rejects a response. From saveImage it is -1 (no
     * output stream), -2 (no MediaStore row) or -3 (write exception or length mismatch).
     */
    public abstract void onError(int errorCode, Exception exception);
    public abstract void onSuccess();

    /**
     * Returns false for null or empty input; otherwise gives the same result as str.indexOf(c) >=
     * 0.
     */
    public final boolean containsChar(String str, char c) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (char ch : str.toCharArray()) {
            if (c == ch) {
                return true;
            }
        }
        return false;
    }

    /**
     * A lenient conversion: null, non-numeric text and other types all become 0. For example,
     * "1024" gives 1024 and "12a" gives 0.
     */
    public final long toLong(Object obj) {
        if (obj == null) {
            return 0;
        } else if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof CharSequence) {
            try {
                return Long.parseLong(obj.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public final long getContentLength(Call call, Response response) {
        long contentLength;
        if (!TextUtils.isEmpty(call.request().header("Range"))) {
            String range = response.header("Content-Range");
            if (!TextUtils.isEmpty(range) && containsChar(range, '/')) {
                contentLength = toLong(getRangeTotal(range));
            } else {
                contentLength = -1;
            }
        } else {
            contentLength = toLong(response.header("Content-Length"));
        }
        return contentLength;
    }

    /**
     * Returns the part of a Content-Range value after the '/'.
     */
    public final Object getRangeTotal(String range) {
        return range.substring(range.indexOf("/") + 1);
    }

    public final void saveImage(ResponseBody responseBody, long contentLength, long responseLength) {
        OutputStream os = null;
        Uri uri = null;
        int totalLength = 0;
        // cleared by every error branch; checked once the streams are closed
        boolean finished = true;
        onStart();
        // The first read, up to 4096 bytes, is both the sample for ImageTypes.detectImageType and
        // the first chunk written.
        byte[] buf = new byte[4 * 1024];
        int currentWriteLength;
        final BufferedSource source = responseBody.source();
        try {
            currentWriteLength = source.read(buf);
            String extension = ImageTypes.detectImageType(buf);
            if (TextUtils.isEmpty(extension)) {
                // An unknown type falls back to jpeg for both the file extension and the MIME type
                // image/jpeg.
                extension = "jpeg";
            }
            String fileName = ImageTypes.digestWithDate(url) + "." + extension;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // Android 10 (Q) and later place the file by a relative path under Pictures. Older
            // versions need the absolute file path in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                values.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + fileName);
            }
            String type = "image/" + extension;
            values.put(MediaStore.Images.Media.MIME_TYPE, type);
            uri = BaseApplication.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                os = BaseApplication.getApplication().getContentResolver().openOutputStream(uri);
                if (os != null) {
                    // The do-while writes the first chunk before reading more, and stops when read
                    // returns -1 at end of stream, or 0. Example: a 10000-byte body read as 4096 +
                    // 4096 + 1808 leaves totalLength at 10000.
                    do {
                        totalLength += currentWriteLength;
                        os.write(buf, 0, currentWriteLength);
                        currentWriteLength = source.read(buf);
                    } while (currentWriteLength > 0);
                    os.flush();
                } else {
                    finished = false;
                    onError(-1, new Exception("outputStream is null!"));
                    SdkLog.debug(TAG, "[downloadMaterial] outputStream uri is null!");
                }
            } else {
                SdkLog.debug(TAG, "[downloadMaterial] saveImage uri is null!");
                finished = false;
                onError(-2, new Exception("Uri is null!"));
            }
        } catch (Exception e) {
            SdkLog.debug(TAG, "[downloadMaterial] saveImage exception:" + e.getMessage());
            finished = false;
            onError(-3, e);
        } finally {
            // Runs on every path, including after errors: both streams are closed before the
            // length check.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The written total must equal both expected lengths. An earlier failure usually
            // arrives here with a short total too, so its partial row is deleted. onError(-3) is
            // sent only when no error has been reported yet, so no run reports twice.
            if (totalLength != responseLength || totalLength != contentLength) {
                SdkLog.debug(TAG, "[downloadMaterial] [download] writeToFile fileSize:" + responseLength + "  contentLength=" + contentLength + "  write=" + totalLength);
                if (uri != null) {
                    BaseApplication.getApplication().getContentResolver().delete(uri, null, null);
                }
                if (finished) {
                    finished = false;
                    onError(-3, new Exception("written length mismatch!"));
                }
            }
            if (finished) {
                SdkLog.debug(TAG, "[downloadMaterial] saveImage onWriteFinish url: " + url);
                onSuccess();
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        int code = response.code();
        try {
            if (!response.isSuccessful()) {
                SdkLog.debug(TAG, "[downloadMaterial] onHandleResponse  response.isSuccessful() false");
                onError(code, new Exception("message is " + response.message()));
                return;
            }
            final ResponseBody body = response.body();
            if (body == null) {
                SdkLog.debug(TAG, "[downloadMaterial] onHandleResponse responseBody is null true");
                onError(code, new Exception("message is " + response.message()));
                return;
            }
            long responseLength = getContentLength(call, response);
            // responseLength comes from the headers and contentLength from OkHttp's body; -1 from
            // the body means the length is unknown.
            long contentLength = body.contentLength();
            SdkLog.debug(TAG, "[downloadMaterial] onHandleResponse fileSize : " + responseLength + "  contentLength : " + contentLength);
            // A zero header length or an unknown body length is rejected before any MediaStore row
            // is created.
            if (responseLength == 0 || contentLength == -1) {
                onError(code, new Exception("message is " + response.message()));
                return;
            }
            saveImage(body, responseLength, contentLength);
        } catch (Exception e) {
            SdkLog.error(TAG, e.getMessage());
            onError(code, e);
        } finally {
            // The response is closed on every path, including after saveImage has already closed
            // the body source.
            response.close();
        }
    }
}
