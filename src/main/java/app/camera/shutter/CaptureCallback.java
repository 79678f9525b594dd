/*
 * Declares no methods; addCaptureCallback in ShutterCaptureManager takes it as its parameter type.
 */
package app.camera.shutter;

public interface CaptureCallback {

}
