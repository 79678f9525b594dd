/*
 * Declares two callbacks: one signals that a security check has started, and one passes the loaded
 * SecurityProgram list, marked non-null.
 */
package media.camera.listener;

import androidx.annotation.NonNull;

import com.renvozo.library.media.camera.common.SecurityProgram;

import java.util.List;

import g.p.g.p.g.r.o.callback.CameraFeature;

/**
 * 安全程序接口
 */
public interface SecurityListener extends CameraFeature {

    void onSecurityCheckStart();

    void onSecurityProgramsLoaded(@NonNull List<SecurityProgram> programs);
}
