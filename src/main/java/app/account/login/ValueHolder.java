package app.account.login;

/**
 * Wraps one string in a final field, exposed directly and through getValue; null is accepted.
 */
public class ValueHolder {
    public final String value;
    public ValueHolder(String value) { this.value = value; }
    public String getValue() { return value; }
}
