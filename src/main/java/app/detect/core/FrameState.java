/*
 * Exposes whether a frame state is available, plus a text description.
 */
package app.detect.core;

public interface FrameState {
    boolean isAvailable();

    String getDescription();
}
