/*
 * Receives a non-null controller together with an optional single material config and an optional
 * list of configs.
 */
package app.ar.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.render.mtee.Controller;
import effect.params.MaterialConfig;

import java.util.List;

public interface ArDataListener {

    void onArDataReady(@NonNull Controller arController,
                       @Nullable MaterialConfig arConfig,
                       @Nullable List<MaterialConfig> arConfigs);
}
