// Stand-in for AndroidVideoCache's exception (com.danikula:videocache, not served by a registry):
// the cached source no longer matches the origin's.
package com.danikula.videocache;

public class SourceChangedException extends Exception {
    public SourceChangedException(String message) {
        super(message);
    }
}
