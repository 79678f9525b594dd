package media.camera.listener;

import androidx.annotation.RestrictTo;

import com.renvozo.library.media.camera.MTCameraLayout;
import com.renvozo.library.media.camera.component.preview.MTSurfaceView;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 布局提供接口
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LayoutProvider extends CameraFeature {
    /**
     * 创建 layout
     */
    MTCameraLayout createLayout(MTSurfaceView surfaceView);
}
