package account.api;

/**
 * Set with MeltaZa.setOnWebAccountListener. The getter may return null.
 */
public abstract class WebAccountListener {
    public abstract void onLogin();
    /** After onLogin, for an account that signed in as it was. */
    public abstract void onSignIn();
    /** After onLogin, for an account that this login registered. */
    public abstract void onRegister();
}
