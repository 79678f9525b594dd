/*
 * Holds the camera-related listener callbacks that other components fetch through the getters.
 * Each setter replaces the one stored listener, so there is no list of subscribers, and a later
 * set overwrites an earlier one. The fields are public, so they can also be assigned directly,
 * bypassing the setters. A getter returns null until its listener has been assigned.
 */
package app.camera.preview;

import app.camera.encode.AudioProcessor;
import app.camera.encode.VideoRecorder;
import camera.feature.PinchZoomer;
import app.camera.shutter.CaptureCallback;
import render.engine.frame.RenderContract;
import app.render.input.RenderFpsManager;
import media.camera.listener.CameraActionListener;

public class CameraListeners {

    public AudioProcessor.PermissionCallback audioPermissionDeniedListener;
    public AudioProcessor.AudioRecordListener audioRecordListener;
    /**
     * Receives capture results from the render contract.
     */
    public RenderContract.ResultCallback capturedListener;
    /**
     * Camera status events; the only listener that has a setter placed before the frame-data
     * methods.
     */
    public CameraActionListener statusListener;
    /**
     * Receives output fps updates from the fps manager.
     */
    public RenderFpsManager.FpsUpdateListener outputFpsUpdateListener;
    public PinchZoomer.ZoomListener pinchZoomListener;
    /**
     * Notified when the shutter frame is captured.
     */
    public CaptureCallback shutterFrameCapturedListener;
    public VideoRecorder.AbstractRecordCallback frameDataListener;

    public AudioProcessor.PermissionCallback getAudioPermissionDeniedListener() {
        return audioPermissionDeniedListener;
    }

    public AudioProcessor.AudioRecordListener getAudioRecordListener() {
        return audioRecordListener;
    }

    public RenderContract.ResultCallback getCapturedListener() {
        return capturedListener;
    }

    public CameraActionListener getStatusListener() {
        return statusListener;
    }

    public RenderFpsManager.FpsUpdateListener getOutputFpsUpdateListener() {
        return outputFpsUpdateListener;
    }

    public PinchZoomer.ZoomListener getPinchZoomListener() {
        return pinchZoomListener;
    }

    public CaptureCallback getShutterFrameCapturedListener() {
        return shutterFrameCapturedListener;
    }

    public VideoRecorder.AbstractRecordCallback getFrameDataListener() {
        return frameDataListener;
    }

    public void setStatusListener(CameraActionListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setFrameDataListener(VideoRecorder.AbstractRecordCallback callback) {

    }

    public void setAudioPermissionDeniedListener(AudioProcessor.PermissionCallback audioPermissionDeniedListener) {
        this.audioPermissionDeniedListener = audioPermissionDeniedListener;
    }

    public void setAudioRecordListener(AudioProcessor.AudioRecordListener listener) {
        this.audioRecordListener = listener;
    }

    public void setCapturedListener(RenderContract.ResultCallback capturedListener) {
        this.capturedListener = capturedListener;
    }

    public void setOutputFpsUpdateListener(RenderFpsManager.FpsUpdateListener outputFpsUpdateListener) {
        this.outputFpsUpdateListener = outputFpsUpdateListener;
    }

    public void setPinchZoomListener(PinchZoomer.ZoomListener pinchZoomListener) {
        this.pinchZoomListener = pinchZoomListener;
    }

    public void setShutterFrameCapturedListener(CaptureCallback shutterFrameCapturedListener) {
        this.shutterFrameCapturedListener = shutterFrameCapturedListener;
    }

}
