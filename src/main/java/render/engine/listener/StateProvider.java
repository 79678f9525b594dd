/*
 * Read-only state queries; handleFrameAvailable requires isReady.
 */
package render.engine.listener;

public interface StateProvider {
    String getStateName();

    boolean isStarted();

    boolean isReady();
}
