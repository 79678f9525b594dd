/*
 * Holds the current session id as a shared static, null until assigned.
 */
package app.datafinder;

public final class SessionInfo {
    public static String sessionId;
}
