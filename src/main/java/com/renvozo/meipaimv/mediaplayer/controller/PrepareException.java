package com.renvozo.meipaimv.mediaplayer.controller;

/** A player was asked to prepare without a source it can play. */
public class PrepareException extends Exception {
    public PrepareException(String message) {
        super(message);
    }
}
