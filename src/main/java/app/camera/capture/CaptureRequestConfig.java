/*
 * Builds camera2 capture requests from a chain of configs. The root holds the CameraDevice and
 * creates the builder from a template. Each child layer then adds its builder hook, parameters and
 * output surfaces on top of its parent's. Callers add parameters, callbacks and surfaces before
 * buildRequest, and each config hands out one capture callback built over its own callback set.
 */
package app.camera.capture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CaptureRequestConfig {

    /**
     * Set only on a root config; child configs leave it null and reach the device through parent.
     */
    public CameraDevice cameraDevice;
    public CaptureRequestConfig parent;

    public CallbackDispatcher dispatcher;
    public List<Surface> surfaces = new ArrayList<Surface>();
    public Set<CaptureCallback> callbacks = new HashSet<CaptureCallback>();
    public final List<ParameterEntry<?>> parameters = new ArrayList<>();


    public CaptureRequestConfig(CameraDevice device){
        cameraDevice = device;
        dispatcher =new CallbackDispatcher(callbacks);
    }

    public CaptureRequestConfig(CaptureRequestConfig parentConfig){
        parent = parentConfig;
        dispatcher =new CallbackDispatcher(callbacks);
    }

    public CaptureCallback getCaptureCallback(){
        return dispatcher;
    }


    /**
     * Recurses to the root first, so layers apply from the root down to this one. Because
     * builder.set overwrites, a child's value for a key wins: a parent with AF trigger IDLE and a
     * child with START yields START.
     */
    public CaptureRequest.Builder buildRequest(int template) throws CameraAccessException {

        CaptureRequest.Builder builder;

        if (parent != null){
            builder = parent.buildRequest(template);
            // Adds the parent's callback to this config's set on every build; the set keeps the
            // same object only once.
            addCallback(parent.getCaptureCallback());
        }else{
            builder = cameraDevice.createCaptureRequest(template);
        }

        // The subclass hook runs before this layer's parameters, so an explicit parameter for the
        // same key overrides it.
        configureBuilder(builder);

        // Applied in insertion order, so a key set twice on one config keeps the later value.
        for (ParameterEntry<?> parameter : parameters) {
            parameter.applyTo(builder);
        }

        for ( Surface surface : surfaces){
            builder.addTarget(surface);
        }

        return builder;
    }


    public <T> CaptureRequestConfig setParameter(CaptureRequest.Key<T> key, T value) {
        parameters.add(new ParameterEntry<>(key, value));
        return this;
    }


    public void addCallback(CaptureCallback callback){
        callbacks.add(callback);
    }

    public void configureBuilder(CaptureRequest.Builder builder){

    }

    public void addSurface(Surface surface){
        surfaces.add(surface);
    }


    public static class ParameterEntry<T> {
         public final CaptureRequest.Key<T> key;
         public final T value;

        public ParameterEntry(CaptureRequest.Key<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public void applyTo(CaptureRequest.Builder builder) {
            builder.set(key, value);
        }
    }



}
