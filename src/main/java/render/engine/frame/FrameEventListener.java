/*
 * Callback receiving an event string together with a tag string.
 */
package render.engine.frame;

public interface FrameEventListener {
    void onEvent(String tag, String event);
}
