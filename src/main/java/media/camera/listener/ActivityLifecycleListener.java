package media.camera.listener;

import android.app.Activity;
import android.os.Bundle;

import graph.nodes.NodeServer;
import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * A camera node that hears its host activity being created and destroyed (the lifecycle provider
 * tells its observers after the nodes). Subclasses override the callbacks they need and call
 * super; like the fragment observer, it keeps no server.
 */
public abstract class ActivityLifecycleListener implements CameraFeature {
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void setServer(NodeServer server) {
    }
}
