/*
 * Wraps one camera2 capture session and the Handler its callbacks run on. Each method turns a
 * CaptureRequestConfig chain into a built request for either a one-shot capture or the repeating
 * request. Every request is submitted with that config's getCaptureCallback().
 */
package app.camera.capture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

/**
 * All calls serialize on lock, and requests are built inside it. Once session is null after close
 * or clearSession, capture throws IllegalStateException, as a closed camera session does, so no
 * caller waits for callbacks that never come; every other call does nothing.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class CaptureSession {

    public CameraCaptureSession session;

    public final Object lock = new Object();

    /**
     * Passed to every capture and setRepeatingRequest call, so all request callbacks for this
     * wrapper run on its thread.
     */
    public Handler handler;

    public CaptureSession(Handler handler, CameraCaptureSession session){
        this.handler = handler;
        this.session = session;
    }


    public void abortCaptures(){
        synchronized (lock){
            if (session != null){
                try {
                    // Failures here are printed and swallowed, unlike stopRepeating, whose
                    // CameraAccessException reaches the caller.
                    session.abortCaptures();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void capture(int template, CaptureRequestConfig config) throws CameraAccessException {
        synchronized (lock){
            if (session != null){
                CaptureRequest request = config.buildRequest(template).build();
                session.capture(request, config.getCaptureCallback(), handler);
            } else {
                throw new IllegalStateException("capture session is closed");
            }

        }
    }


    public void close() {
        synchronized (lock){
            if(null != session){
                session.close();
            }

            // Cleared even when already null, so close can be called more than once.
            session = null;
        }
    }


    public void setRepeating(int template, CaptureRequestConfig config) throws CameraAccessException {
        synchronized (lock){
            if (session != null){
                CaptureRequest request = config.buildRequest(template).build();
                // Replaces whatever repeating request the camera session was running.
                session.setRepeatingRequest(request, config.getCaptureCallback(), handler);
            }
        }
    }

    public void clearSession(){
        synchronized (lock){
            // Drops the reference without calling close on the camera session.
            session = null;
        }
    }


    public void stopRepeating() throws CameraAccessException {

        synchronized (lock){
            if (session != null) session.stopRepeating();
        }

    }





}
