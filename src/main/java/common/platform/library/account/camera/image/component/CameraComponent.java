package common.platform.library.account.camera.image.component;

import app.camera.preview.control.BaseCameraController;

/**
 * The account camera's image component, added to MTCamera.Builder like any plugin; the taken
 * picture itself reaches the screen through MTCamera.PictureCallback, so it keeps the plugin's
 * default hooks.
 */
public class CameraComponent extends BaseCameraController {
}
