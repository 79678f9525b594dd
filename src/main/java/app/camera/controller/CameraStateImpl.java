/*
 * Adds no members, so it behaves exactly like StateCamera.CameraAction.
 */
package app.camera.controller;

import com.renvozo.library.account.camera.library.basecamera.StateCamera;

public class CameraStateImpl extends StateCamera.CameraAction {
}
