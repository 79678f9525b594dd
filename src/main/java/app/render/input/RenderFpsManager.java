/*
 * Counts output and input frame rates for one camera pipeline. Each FpsSampler reports through its
 * own SamplerListener, which fans the result out to a listener list that can still grow after
 * construction. Callers feed onFpsUpdate once per rendered frame and bracket input counting with
 * startInputSampling and resetInputSampling. They finish with release, which drops all listeners.
 */
package app.render.input;

import androidx.annotation.Nullable;

import com.renvozo.library.media.renderarch.arch.input.camerainput.FpsSampler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Input and output fps of a camera pipeline. Each rendered frame is sampled by onFpsUpdate; the
 * input sampler counts only between startInputSampling and resetInputSampling, and only when
 * input fps is enabled. Every closed one-second window is handed to the listeners.
 */
public class RenderFpsManager {
    public final FpsSampler outputSampler = new FpsSampler("output");
    public final FpsSampler inputSampler = new FpsSampler("input");
    public final List<FpsUpdateListener> outputListeners = new CopyOnWriteArrayList<>();
    public final List<FpsUpdateListener> inputListeners = new CopyOnWriteArrayList<>();
    /**
     * Fixed at build time; when false, the input sampler never sees a frame, whatever
     * startInputSampling does.
     */
    public final boolean inputEnabled;
    /**
     * The render fps cap handed to the renderer; -1 renders every frame.
     */
    public final int mode;
    /**
     * Volatile, so a start or reset from another thread is seen by the next onFpsUpdate.
     */
    public volatile boolean inputSampling;

    public RenderFpsManager(Builder builder) {
        inputEnabled = builder.inputEnabled;
        mode = builder.mode;
        // Only the output sampler is set up to collect reports; the input sampler is never fed
        // times anyway.
        outputSampler.setReportEnabled(builder.collectTimeEnabled);
        outputSampler.setOnFpsUpdateListener(new SamplerListener(outputSampler, outputListeners));
        inputSampler.setOnFpsUpdateListener(new SamplerListener(inputSampler, inputListeners));
        // A builder listener left null is skipped by the add methods.
        addOnOutputFpsUpdateListener(builder.outputListener);
        addInputFpsUpdateListener(builder.inputListener);
    }

    public interface FpsUpdateListener {
        void onFpsUpdate(long fps, @Nullable Map<String, FpsSampler.AnalysisEntity> analysisMap);

        /** The sampler saw a stuck frame (FpsSampler.OnFpsUpdateListener.onStuckFrame). */
        default void onStuckFrame() {
        }
    }

    public static class Builder {
        public boolean collectTimeEnabled;
        /**
         * By default input counting is allowed and mode is -1, so a bare Builder renders every
         * frame.
         */
        public boolean inputEnabled = true;
        public int mode = -1;
        public FpsUpdateListener inputListener;
        public FpsUpdateListener outputListener;

        public Builder setCollectTimeEnabled(boolean enabled) {
            this.collectTimeEnabled = enabled;
            return this;
        }

        public Builder setInputEnabled(boolean enabled) {
            this.inputEnabled = enabled;
            return this;
        }

        public Builder setInputFpsListener(FpsUpdateListener listener) {
            this.inputListener = listener;
            return this;
        }

        public Builder setOutputFpsListener(FpsUpdateListener listener) {
            this.outputListener = listener;
            return this;
        }

        public Builder setOutputListener(FpsUpdateListener listener) {
            return setOutputFpsListener(listener);
        }

        public RenderFpsManager build() {
            return new RenderFpsManager(this);
        }
    }

    public int getMode() {
        return mode;
    }

    public void addInputFpsUpdateListener(FpsUpdateListener listener) {
        // Null and duplicate listeners are ignored, so adding the same listener twice still gives
        // one report per window.
        if (listener != null && !inputListeners.contains(listener)) {
            inputListeners.add(listener);
        }
    }

    public void addOnOutputFpsUpdateListener(FpsUpdateListener listener) {
        if (listener != null && !outputListeners.contains(listener)) {
            outputListeners.add(listener);
        }
    }

    /**
     * One rendered frame: its per-step times (ms by key) and its size, e.g. "1280x720".
     */
    public void onFpsUpdate(@Nullable Map<String, Long> timeConsumingMap, String resolution) {
        outputSampler.sampleFrame(timeConsumingMap, resolution);
        // The input sampler gets no times or size, only the frame itself, so it counts frames and
        // nothing else.
        if (inputEnabled && inputSampling) {
            inputSampler.sampleFrame(null, null);
        }
    }

    public void startInputSampling() {
        // Resetting before the flag goes up makes the first sampled frame open a fresh window
        // instead of adding to old counts.
        inputSampler.reset();
        inputSampling = true;
    }

    public void resetInputSampling() {
        // The flag drops first, so a frame arriving during the reset is no longer sampled into the
        // cleared sampler.
        inputSampling = false;
        inputSampler.reset();
    }

    /**
     * Leaves the listeners and the inputSampling flag as they are.
     */
    public void reset() {
        outputSampler.reset();
        inputSampler.reset();
    }

    public void release() {
        inputSampling = false;
        outputListeners.clear();
        inputListeners.clear();
        reset();
    }

    public static final class SamplerListener implements FpsSampler.OnFpsUpdateListener {
        public final FpsSampler sampler;
        public final List<FpsUpdateListener> listeners;

        public SamplerListener(FpsSampler sampler, List<FpsUpdateListener> listeners) {
            this.sampler = sampler;
            this.listeners = listeners;
        }

        @Override
        public void onFpsUpdate(long fps, @Nullable Map<String, FpsSampler.AnalysisEntity> dataMap) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so adding or clearing listeners
            // during a report throws no ConcurrentModificationException.
            for (FpsUpdateListener listener : listeners) {
                listener.onFpsUpdate(fps, dataMap);
            }
            if (dataMap != null) {
                // The map goes back to the sampler only after every listener has run with it.
                sampler.releaseReportMap(1, dataMap);
            }
        }

        @Override
        public void onStuckFrame() {
            for (FpsUpdateListener listener : listeners) {
                listener.onStuckFrame();
            }
        }
    }
}
