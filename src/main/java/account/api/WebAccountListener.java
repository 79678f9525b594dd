package account.api;

/**
 * Set with MeltaZa.setOnWebAccountListener. The getter may return null.
 */
public abstract class WebAccountListener {
    public abstract void onLogin();
    public abstract void onLogout();
    public abstract void onCancel();
}
