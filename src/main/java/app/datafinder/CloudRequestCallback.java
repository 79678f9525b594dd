/*
 * Receives each CloudRequest that DataFinder's case-failure reports hand over.
 */
package app.datafinder;

public abstract class CloudRequestCallback {
    public abstract void handle(CloudRequest task);
}
