// Stand-in for AndroidVideoCache's exception (com.danikula:videocache, not served by a registry):
// the proxy found no stream of the requested bitrate.
package com.danikula.videocache;

public class BitrateNotFoundException extends Exception {
    public BitrateNotFoundException(String message) {
        super(message);
    }
}
