/*
 * Routes gem selection actions to each observer of the node server that also implements
 * ActionListener, passing the path parsed as an integer.
 */
package effect.controller.gem;

import app.touch.ActionListener;
import effect.controller.BaseController;
import graph.nodes.NodeServer;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.CameraLog;

import java.util.ArrayList;

public class GemController extends BaseController {

    private static final String TAG = "EEGemController";

    public boolean dispatchGemSelected(String action, String path) {

        // Only actions that start with Gem and end with OnSelected are handled, and for these the
        // method returns true even when parsing or dispatch throws, because the exception is
        // logged and swallowed. For example, path "3" calls onAction(action, true, 3) and path "0"
        // calls onAction(action, false, 0).
        if (action.startsWith("Gem") && action.endsWith("OnSelected")) {
            try {
                int img = Integer.parseInt(path);
                NodeServer nodeServer = getNodeServer();
                ArrayList<CameraFeature> listeners;
                if (nodeServer == null) {
                    listeners = null;
                } else {
                    listeners = nodeServer.getObserverList();
                }
                // A missing node server or a null observer list gives zero iterations instead of
                // an error.
                int listenerCount = listeners == null ? 0 : listeners.size();
                for (int i = 0; i < listenerCount; i++) {
                    if ((listeners.get(i)) instanceof ActionListener) {
                        ((ActionListener) (listeners.get(i))).onAction(action, img != 0, img);
                    }
                }
            } catch (Exception e) {
                CameraLog.logException(TAG, e);
            }
            return true;
        }
        return false;
    }
}
