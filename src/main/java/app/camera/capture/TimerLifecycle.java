/*
 * Ties a Timer2 to session and event callbacks. onEventBegin starts the timer, onEventEnd pauses
 * it and onDestroy releases it, while every other lifecycle method is empty. The tag and quality
 * arguments are ignored, so the begin or end of any event toggles the timer.
 */
package app.camera.capture;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import media.camera.listener.LifecycleEventHandler;
import graph.nodes.ServerAwareNode;
import graph.nodes.EventListenerNode;

public class TimerLifecycle extends ServerAwareNode implements LifecycleEventHandler, EventListenerNode {
    public final Timer2 timer;

    public TimerLifecycle(Timer2 timer) {
        this.timer = timer;
    }

    @Override
    public void onStart(CameraSession session) {

    }

    @Override
    public void onViewCreated(CameraSession session, Bundle data) {

    }

    @Override
    public void onStop(CameraSession session) {

    }

    @Override
    public void onPause(CameraSession session) {

    }

    @Override
    public void onCreate(CameraSession session, Bundle data) {

    }

    @Override
    public void onDestroy(CameraSession session) {
        // The only lifecycle hook that acts, so pause and stop leave a running timer running.
        timer.release();
    }

    @Override
    public void onResume(CameraSession session) {

    }

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle outState) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onEventBegin(String tag, int quality) {
        timer.start();
    }

    @Override
    public void onEventEnd(String tag, int quality) {
        timer.pause();
    }
}
