package com.renvozo.puff.error;

/** The server answered 614: a file with this key already exists. */
public class FileExistsException extends Exception {
    public FileExistsException() {
        super("file exists");
    }
}
