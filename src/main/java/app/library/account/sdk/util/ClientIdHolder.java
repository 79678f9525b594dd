package app.library.account.sdk.util;

/** The client id that the account SDK was initialised with, for code that has no session at hand. */
public class ClientIdHolder {
    private static volatile String clientId;

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientId() {
        return clientId;
    }
}
