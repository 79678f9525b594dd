package media.camera.listener;

import android.app.Activity;
import android.os.Bundle;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * A camera node that hears its host activity being created and destroyed (the lifecycle provider
 * tells its observers after the nodes).
 */
public interface ActivityLifecycleListener extends CameraFeature {
    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityDestroyed(Activity activity);
}
