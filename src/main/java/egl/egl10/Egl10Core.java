/*
 * Sets up EGL through the javax EGL10 interface. The constructor gets and initializes the default
 * display, picks an RGB888 config with a 16-bit depth buffer, and creates a GLES3 context when
 * flag bit 2 is set; if that bit is clear or the attempt fails, it creates a GLES2 context,
 * optionally sharing another core's context. Window surfaces are created with that config and
 * wrapped in Egl10Surface, and the EglCore overrides unwrap them to make current, query, swap or
 * destroy them against the held display and context. release tears everything down and resets the
 * fields, which finalize only checks to log a leak warning.
 */
package egl.egl10;

import android.util.Log;

import com.renvozo.library.deviceinfo.gles.exception.MTEglCheckRuntimeException;

import app.player.system.PlayerLog;
import app.player.media.core.egl.EglCore;
import app.player.media.core.egl.EglHolder;
import app.player.media.core.egl.EglSurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class Egl10Core extends EglCore {

    private static final String TAG = "EglCore10Impl";

    /**
     * The EGL10 object
     */
    public EGL10 egl;

    /**
     * The EGL10 display
     */
    public EGLDisplay display;

    /**
     * The EGL10 context
     */
    public Egl10ContextHolder contextHolder;

    /**
     * The EGL10 config
     */
    public EGLConfig config;

    /**
     * Sizes requested by the last chooseConfig call; findMatchingConfig reads them, so it gives
     * meaningful results only after chooseConfig has set them.
     */
    public int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;
    /**
     * One-slot out buffer reused by every getConfigAttrib call, so each call overwrites the
     * previous value.
     */
    public int[] configValue = new int[1];

    public Egl10Core(EglHolder sharedHolder, int flags) {
        // A null holder means no sharing; a non-null holder must be an Egl10ContextHolder or the
        // cast throws ClassCastException.
        this(sharedHolder == null ? null : ((Egl10ContextHolder) sharedHolder).getContext(), flags);
    }

    public Egl10Core(EGLContext sharedContext, int flags) {
        display = EGL10.EGL_NO_DISPLAY;
        contextHolder = new Egl10ContextHolder();
        if (display != EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        // EGL_NO_CONTEXT as the share argument creates an unshared context.
        if (sharedContext == null) {
            sharedContext = EGL10.EGL_NO_CONTEXT;
        }

        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Initialization must succeed before any config query or context creation on this display.
        if (!egl.eglInitialize(display, version)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flags & 2) != 0) {
            EGLConfig config = this.chooseConfig(egl, display, true, 3);
            if (config != null) {
                // 12440 is EGL_CONTEXT_CLIENT_VERSION
                int[] attrib_list = { 12440, 3, EGL10.EGL_NONE };
                EGLContext context = egl.eglCreateContext(display, config, sharedContext, attrib_list);
                // Success is judged by eglGetError rather than by the returned context; on any
                // error the holder stays EGL_NO_CONTEXT, so the GLES2 path below runs.
                if (egl.eglGetError() == EGL10.EGL_SUCCESS) {
                    this.config = config;
                    contextHolder.setContext(context);
                }
            }
        }
        // Reached when flag bit 2 is clear or the GLES3 attempt stored no context.
        if (contextHolder.isContextNull()) {
            EGLConfig config = this.chooseConfig(egl, display, true, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            // Same client-version attribute as above, now asking for version 2.
            int[] attrib_list = { 12440, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, config, sharedContext, attrib_list);
            // checkEglError throws only for EGL_BAD_CONFIG; any other error is only logged, and
            // the returned context is stored anyway.
            checkEglError("eglCreateContext");
            this.config = config;
            contextHolder.setContext(context);
        }
        int[] values = new int[1];
        // Reads back the client version actually granted, used here only for the debug log.
        egl.eglQueryContext(display, contextHolder.getContext(), 12440, values);
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged(TAG, "EGLContext created, client version " + values[0]);
        }
    }

    /**
     * For KECV 2, copies the spec without its final EGL_NONE and appends EGL_RENDERABLE_TYPE, the
     * ES2 bit and a new EGL_NONE. The 13-entry spec from chooseConfig therefore becomes 15
     * entries, with the pair at indexes 12 and 13 and EGL_NONE at 14. Any other KECV returns the
     * same array unchanged. The input must end with EGL_NONE, because its last slot is dropped.
     */
    public final int[] addRenderableType(int[] configSpec, int KECV) {
        int[] newConfigSpec;
        int renderableTypeIndex;
        switch (KECV) {
            case 2:
                newConfigSpec = new int[configSpec.length + 2];
                renderableTypeIndex = configSpec.length - 1;
                System.arraycopy(configSpec, 0, newConfigSpec, 0, renderableTypeIndex);
                newConfigSpec[renderableTypeIndex] = EGL10.EGL_RENDERABLE_TYPE;
                // 4 is EGL_OPENGL_ES2_BIT
                newConfigSpec[renderableTypeIndex + 1] = 4;
                newConfigSpec[renderableTypeIndex + 2] = EGL10.EGL_NONE;
                break;
            default:
                newConfigSpec = configSpec;
        }

        return newConfigSpec;
    }

    /**
     * Returns the attribute through the shared configValue buffer, or defaultValue when the query
     * fails.
     */
    public final int getConfigAttrib(EGL10 egl, EGLDisplay display,
                                EGLConfig config, int attribute, int defaultValue) {

        if (egl.eglGetConfigAttrib(display, config, attribute, configValue)) {
            return configValue[0];
        }
        return defaultValue;
    }

    /**
     * Stores the requested sizes in the fields first, builds an attribute list from them, then
     * calls eglChooseConfig twice: once with no array to learn the match count, then with an array
     * of that size. Failures and zero matches throw IllegalArgumentException instead of returning
     * null. doDepth false requests depth 0.
     */
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, boolean doDepth, int KECV) {
        redSize = 8;
        greenSize = 8;
        blueSize = 8;
        alphaSize = 0;
        depthSize = doDepth ? 16 : 0;
        stencilSize = 0;

        int[] configSpec = {
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_ALPHA_SIZE, alphaSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
        };

        // Only KECV 2 adds a renderable-type entry; KECV 3 keeps the list as built.
        configSpec = addRenderableType(configSpec, KECV);

        int[] num_config = new int[1];
        if (!egl.eglChooseConfig(display, configSpec, null, 0,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException(
                    "No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        // eglChooseConfig treats these sizes as minimums, so the list can hold larger colour
        // formats; the exact filter narrows it.
        EGLConfig config = findMatchingConfig(egl, display, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }

    /**
     * Returns the first config, in the order EGL listed them, whose depth and stencil are at least
     * the requested sizes and whose red, green, blue and alpha sizes equal them exactly. For the
     * requested 8/8/8/0 with depth 16, an RGBA8888 config fails on alpha 8, while RGB888 with
     * depth 24 passes. Attributes that cannot be read count as 0. Returns null if nothing fits.
     */
    public final EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) {
                    return config;
                }
            }
        }
        return null;
    }

    public boolean swapSurfaceBuffers(EGLSurface eglSurface) {
        return egl.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Binds the same surface for drawing and reading with this core's context. With no display it
     * only logs, then still makes the call and returns its result.
     */
    public boolean makeSurfaceCurrent(EGLSurface eglSurface) {
        if (display == EGL10.EGL_NO_DISPLAY) {
            // called makeCurrent() before create?
            if (PlayerLog.isEnabled()) {
                PlayerLog.debugTagged(TAG, "NOTE: makeCurrent w/o display");
            }
        }

        return egl.eglMakeCurrent(display, eglSurface, eglSurface, contextHolder.getContext());
    }

    public EGLSurface createWindowSurface(Object surface) {
        // Uses the config chosen in the constructor, so the surface format matches the context;
        // the null attribute list adds no extra attributes.
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
        checkEglError("eglCreateWindowSurface");
        // Needed because checkEglError returns instead of throwing for errors other than
        // EGL_BAD_CONFIG.
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    public int querySurfaceAttrib(EGLSurface eglSurface, int attrib) {
        int[] value = new int[1];
        egl.eglQuerySurface(display, eglSurface, attrib, value);
        return value[0];
    }

    @Override
    public void release() {

        if (PlayerLog.isEnabled()) {
            PlayerLog.warn(TAG, "[EGLLifecycle] EglCore release:" + this);
        }

        if (display != EGL10.EGL_NO_DISPLAY) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (!egl.eglDestroyContext(display, contextHolder.getContext())) {
                if (PlayerLog.isEnabled()) {
                    PlayerLog.errorTagged(TAG, "display:" + display + " context: " + contextHolder + " tid=" + Long.toString(Thread.currentThread().getId()));
                }
            }
            egl.eglTerminate(display);
        }
        display = EGL10.EGL_NO_DISPLAY;
        contextHolder.resetContext();
        config = null;
    }

    public boolean destroyEglSurface(EGLSurface eglSurface) {
        return egl.eglDestroySurface(display, eglSurface);
    }

    /**
     * Logs the error for the last EGL call and throws if it is EGL_BAD_CONFIG.
     *
     * @return the error code if no throw.
     */
    @Override
    public int checkEglError(String msg) {
        int error;
        // Reading eglGetError also resets the thread's pending error to EGL_SUCCESS, so each error
        // is reported once.
        if ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            if (error == EGL10.EGL_BAD_CONFIG) {
                MTEglCheckRuntimeException e = new MTEglCheckRuntimeException(error, msg + ": EGL error: 0x" + Integer.toHexString(error));
                throw e;
            } else {
                Log.e(TAG, "checkEglError:" + error + " msg:" + msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }
        // Returns EGL_SUCCESS when there was no error, otherwise the logged code.
        return error;
    }

    @Override
    public EglSurfaceHolder createSurfaceWrapper(Object surface) {
        // Holders passed to the overrides below must be Egl10Surface instances such as this one,
        // or their casts fail.
        return new Egl10Surface(createWindowSurface(surface));
    }

    @Override
    public boolean makeCurrent(EglSurfaceHolder surface) {
        return makeSurfaceCurrent(((Egl10Surface) surface).getSurface());
    }

    @Override
    public int querySurface(EglSurfaceHolder surface, int attrib) {
        return querySurfaceAttrib(((Egl10Surface) surface).getSurface(), attrib);
    }

    @Override
    public boolean destroySurface(EglSurfaceHolder surface) {
        return destroyEglSurface(((Egl10Surface) surface).getSurface());
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (display != EGL10.EGL_NO_DISPLAY) {
                // We're limited here -- finalizers don't run on the thread that holds
                // the EGL state, so if a surface or context is still current on another
                // thread we can't fully release it here.
                if (PlayerLog.isEnabled()) {
                    PlayerLog.warn(TAG, "[EGLLifecycle] EglCore WARNING: EglCore was not explicitly released -- state may be leaked:" + this);
                }
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public boolean swapBuffers(EglSurfaceHolder surface) {
        return swapSurfaceBuffers(((Egl10Surface) surface).getSurface());
    }
}
