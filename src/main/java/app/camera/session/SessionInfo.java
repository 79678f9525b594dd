/*
 * A session value whose constructor takes an integer id, a timestamp and a domain string.
 */
package app.camera.session;

public class SessionInfo {

    public SessionInfo(int sessionId, long timestamp, String domain) {

    }
}
