package app.account.login;

/**
 * Holds no state; its only member is a constructor taking a string key.
 */
public class StringKey {

    public StringKey(String key) {
    }

}
