package com.renvozo.puff.uploader.library.dynamic;

import com.renvozo.puff.Puff;

/**
 * A failed upload step that already carries the response to report.
 */
public class UploadException extends Exception {
    public final Puff.PuffResponse response;

    public UploadException(Throwable cause, Puff.PuffResponse response) {
        super(cause);
        this.response = response;
    }
}
