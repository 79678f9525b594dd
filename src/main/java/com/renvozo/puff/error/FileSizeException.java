package com.renvozo.puff.error;

/** The file changed size while it was being uploaded. */
public class FileSizeException extends Exception {
    public FileSizeException(String message) {
        super(message);
    }
}
