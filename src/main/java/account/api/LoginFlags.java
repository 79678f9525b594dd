package account.api;

/**
 * Process-wide flags that start false on each launch and are not persisted. They are read and
 * written through MeltaZa.
 */
public class LoginFlags {
    public static boolean privacyChecked = false;
    public static boolean agreementChecked = false;
}
