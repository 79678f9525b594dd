package app.camera.dispatch;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvozo.library.media.camera.MTCameraLayout;

/**
 * The screen that hosts a camera: its context and activity, its view and the camera layout in it.
 */
public interface CameraSession {

    Context getContext();

    /** The host activity while it is alive, else null. */
    @Nullable
    Activity getSafeActivity();

    @Nullable
    MTCameraLayout getCameraLayout();

    boolean isAttached();

    @Nullable
    View getView();
}
