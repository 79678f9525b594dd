/*
 * Defines the camera-side operations that focus controllers drive: applying focus and metering
 * areas with an optional focus-mode switch, cancelling triggers and auto focus, AE/AF locking, and
 * a one-shot completion callback for a triggered focus.
 */
package camera.focus;

import app.camera.base.impl.CameraApi.AutoFocusListener;
import camera.params.ViewportInfo;

import java.util.List;

/**
 * <p>
 * 用于计算曝光，对焦相关信息时的回调
 */
public interface FocusExposureHost {

    /**
     * Controllers read this once in onFocusAreaUpdated and keep the result.
     */
    AutoFocusListener getFocusManager();

    /**
     * 更新当前的Focus area与Metering area
     * @return 是否成功应用参数
     */
    boolean applyFocusParameters(boolean needTriggerFocus, boolean hasFocusAreas,
                                 List<ViewportInfo> focusAreas,
                                 boolean hasMeteringAreas,
                                 List<ViewportInfo> meteringAreas,
                                 boolean switchFocusMode, String focusMode);


    void cancelFocusTrigger();

    void cancelAutoFocus();

    void setFocusCallback(FocusCallback focusCallback);

    void lockAeAf(boolean lock);

    /**
     * ManualFocusExposure uses success to choose between the success and failure signals to the
     * focus manager before restoring the previous focus mode.
     */
    interface FocusCallback {
        void onFocusComplete(boolean success);
    }
}
