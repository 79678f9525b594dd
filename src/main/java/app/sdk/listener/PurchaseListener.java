/*
 * Declares no methods; it is only passed through the purchase calls to the callback.
 */
package app.sdk.listener;

public interface PurchaseListener {
}
