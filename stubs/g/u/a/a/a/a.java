// Stand-in for the Xiaomi push SDK's logger interface (obfuscated name): the app hands one in to see the SDK's log.
package g.u.a.a.a;

public interface a {
    void log(String message, Throwable throwable);

    void log(String message);
}
