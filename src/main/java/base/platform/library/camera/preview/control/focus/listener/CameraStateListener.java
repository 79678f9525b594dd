package base.platform.library.camera.preview.control.focus.listener;

/**
 * Told by the focus manager when its camera host starts and stops.
 */
public interface CameraStateListener {

    void onStart();

    void onStop();
}
