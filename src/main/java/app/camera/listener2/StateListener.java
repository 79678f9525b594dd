/*
 * Single callback telling whether the observed component became active or inactive.
 */
package app.camera.listener2;

public interface StateListener {

    void onStateChanged(boolean active);

}
