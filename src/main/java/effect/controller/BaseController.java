/*
 * Adds an empty hook, taking the render, to the inherited controller base.
 */
package effect.controller;

import app.render.mtee.MteeRender;
import app.media.camera.core.kit.render.BaseMteeController;

public class BaseController extends BaseMteeController {

    public void onMaterialLoaded(MteeRender render){

    }
}
