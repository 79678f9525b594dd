/*
 * Holds one trace message for an upload record and replaces a null or empty message with
 * "unknown".
 */
package puff.upload;

import android.text.TextUtils;

public class TraceNote {

    public final String message;

    public TraceNote(String message) {
        this.message = TextUtils.isEmpty(message) ? "unknown" : message;
    }

    public String getMessage() {
        return message;
    }
}
