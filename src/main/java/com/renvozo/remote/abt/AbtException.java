package com.renvozo.remote.abt;

/** An AB-testing update could not be applied. */
public class AbtException extends Exception {
    public AbtException(String message) {
        super(message);
    }
}
