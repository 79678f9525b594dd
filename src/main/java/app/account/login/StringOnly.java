package app.account.login;

/**
 * Holds no state; its only member is a constructor taking a string value.
 */
public class StringOnly {
    public StringOnly(String value) {
    }
}
