/*
 * Queue of server URLs in retry order, whose own accessors are synchronized; the inherited
 * ArrayDeque methods are not.
 */
package com.renvozo.puff;

import app.puff.upload.log.Logger2;

import java.util.ArrayDeque;

public class PuffUrlDeque<T> extends ArrayDeque<T> {

    public PuffUrlDeque(int numElements) {
        super(numElements);
    }

    public synchronized T peekServerUrl() {
        return peek();
    }

    public synchronized T nextServerUrl() {
        // The head is removed inside the log call; the new head is returned, or null once the
        // deque is empty.
        Logger2.logFormat("pollServerUrl===%s", poll());
        return peek();
    }

    public synchronized Boolean hasAvailableBackupUrl() {
        return size() > 1;
    }
}
