/*
 * Declares one callback that gives a StatisticsFacade together with a tag and its value.
 */
package media.camera.listener;

import app.camera.diagnostics.api.StatisticsFacade;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * Tag callbacks.
 */
public interface TagListener extends CameraFeature {
    void onTagChanged(StatisticsFacade facade, String tag, String value);
}
