/*
 * Declares start and end callbacks, each naming the event as a string.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface StringEventListener extends CameraFeature {

    /**
     * 事件开始
     */
    void onStringEventStart(String event);

    /**
     * 事件结束
     */
    void onStringEventEnd(String event);
}
