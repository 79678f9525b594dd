/*
 * Declares the operations a render controller offers: applying, adding and clearing materials with
 * an optional listener, overlay, output and makeup callbacks, AI engine and effect params, enable
 * state, and engine callbacks. editAiEngineParams is marked for the main thread, while editParams
 * may be called from any thread.
 */
package app.render.mtee;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.renvozo.mtee.callback.MTEECallback;

import app.ar.callback.DataRequireCallback;
import app.ar.callback.EffectParamsCallback;
import app.ar.callback.MaleMakeupCallback;
import app.ar.callback.OptionParamsCallback;
import app.ar.listener.ArDataListener;
import app.input.source.SourceAttribute;
import effect.params.EngineParams;
import effect.params.MaterialConfig;

public interface Controller extends SourceAttribute {

    boolean setConfig(@NonNull MaleMakeupCallback config);

    @MainThread
    boolean editAiEngineParams(EngineParams params);

    @AnyThread
    void editParams(@NonNull EffectParamsCallback callback);

    boolean applyMaterial(MaterialConfig config, ArDataListener listener);

    boolean addMaterial(MaterialConfig config, ArDataListener listener);

    boolean applyMaterial(MaterialConfig config);

    boolean clearMaterial(MaterialConfig config, ArDataListener listener);

    boolean setOverlay(@NonNull OptionParamsCallback overlay);

    boolean clearAll();

    void setEnabled(boolean enabled);

    EngineParams getEffectParams();

    void setCallback(MTEECallback callback);

    boolean setOutput(@NonNull DataRequireCallback output);

}
