/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package app.camera.listener2;

public abstract class CameraBase {

}
