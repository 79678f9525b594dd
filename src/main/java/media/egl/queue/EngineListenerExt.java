/*
 * Adds callbacks for handler readiness, prepare, pause, resume, released and quit; GlEngineThread
 * sends these only to listeners of this type.
 */
package media.egl.queue;

import android.os.Handler;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface EngineListenerExt extends EngineListener {


    void onHandlerReady(Handler handler);

    void onPrepare();

    void onReleased();

    void onResume();

    void onQuit();

    void onPause();
}
