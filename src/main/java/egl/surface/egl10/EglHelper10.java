/*
 * Sets up OpenGL ES rendering through the javax EGL10 API; EglFactory.Builder picks this class
 * below API 17 and passes its version field as flag. The constructor initializes the default
 * display, tries a GLES3 context when flag has the 2 bit, and otherwise creates a GLES2 context,
 * storing the chosen config and context. Every surface method then uses that same display, config
 * and context, wrapping handles in EglSurface10 and unwrapping them by cast. chooseConfig writes
 * the wanted channel sizes into fields that chooseMatchingConfig reads, so the two must run in
 * that order.
 */
package egl.surface.egl10;

import app.gl.config.ContextBase;
import app.gl.config.EglFactory;
import app.gl.config.RenderSurface;

import com.renvozo.library.deviceinfo.gles.exception.MTEglCheckRuntimeException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglHelper10 extends EglFactory {
    public EGL10 egl;
    public EGLDisplay display;
    public EGLConfig config;
    public EglContextHolder10 contextHolder;

    /**
     * A shared context must come from another EglHelper10, since the cast throws
     * ClassCastException for any other ContextBase; null means no sharing.
     */
    public EglHelper10(ContextBase sharedContext, int flag) {
        this(sharedContext == null ? null : ((EglContextHolder10) sharedContext).getEglContext(), flag);
    }

    @Override
    public ContextBase getSurface() {
        return contextHolder;
    }

    @Override
    public RenderSurface createSurface(int width, int height) {
        // Builds an offscreen pbuffer of width by height on the stored config; EGL failures arrive
        // as exceptions from createPbufferSurface.
        return new EglSurface10(createPbufferSurface(width, height));
    }

    @Override
    public boolean makeCurrent(RenderSurface surface) {
        // A surface made by another helper type fails this cast.
        return makeSurfaceCurrent(((EglSurface10) surface).getEglSurface());
    }

    @Override
    public void terminate() {
        // Unbinds first so the context is not current when destroyed, then destroys it and
        // terminates the display; when display is already EGL_NO_DISPLAY only the fields are
        // reset, so a second call makes no EGL calls.
        if (display != EGL10.EGL_NO_DISPLAY) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, contextHolder.getEglContext());
            egl.eglTerminate(display);
        }
        display = EGL10.EGL_NO_DISPLAY;
        contextHolder.clear();
        config = null;
    }

    @Override
    public RenderSurface createWindowSurface(Object nativeWindow) {
        // The attribute list holds only EGL_NONE, so the surface takes its defaults; checkEglError
        // runs before the null check so an EGL failure reports its error code.
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, nativeWindow,
            new int[]{EGL10.EGL_NONE});
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return new EglSurface10(eglSurface);
    }

    @Override
    public boolean swapBuffers(RenderSurface surface) {
        return egl.eglSwapBuffers(display, ((EglSurface10) surface).getEglSurface());
    }

    @Override
    public int querySurface(RenderSurface surface, int what) {
        // The boolean from eglQuerySurface is ignored, so a failed query returns the array's
        // initial 0.
        int[] value = new int[1];
        egl.eglQuerySurface(display, ((EglSurface10) surface).getEglSurface(), what, value);
        return value[0];
    }

    @Override
    public boolean destroySurface(RenderSurface surface) {
        return destroyEglSurface(((EglSurface10) surface).getEglSurface());
    }

    /**
     * Checks for EGL errors. Throws an exception if an error has been raised.
     */
    public final void checkEglError(String msg) {
        int error;
        // Reading the error also resets it to EGL_SUCCESS for this thread; a code of 12297, for
        // example, appears in the message as 0x3009.
        if ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            throw new MTEglCheckRuntimeException(error,
                msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Returns the first config, in EGL's order, whose depth and stencil are at least the requested
     * sizes and whose red, green, blue and alpha match exactly; an unreadable attribute counts as
     * 0. With depthSize 16, an 8/8/8/0 config with depth 24 and stencil 8 is taken, while 8/8/8/8
     * is skipped because alpha 8 is not 0. Returns null when none fits.
     */
    public final EGLConfig chooseMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        EGLConfig[] candidates = configs;
        int count = configs.length;

        for (int index = 0; index < count; ++index) {
            EGLConfig config = candidates[index];
            int d = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            // Colour sizes are queried only for configs that pass the depth and stencil test.
            if (d >= this.depthSize && s >= this.stencilSize) {
                int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if (r == this.redSize && g == this.greenSize && b == this.blueSize
                    && a == this.alphaSize) {
                    return config;
                }
            }
        }

        return null;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public EGLSurface createPbufferSurface(int width, int height) {
        int[] surfaceAttribs = new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        EGLSurface eglSurface = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        } else {
            return eglSurface;
        }
    }

    /**
     * Applies only when glVersion is 2. The last entry is replaced by one more attribute pair
     * followed by EGL_NONE. For example, a 13-entry list grows to 15, with the new pair at indexes 12
     * and 13.
     */
    public final int[] addRenderableTypeAttribute(int[] attributes, int glVersion) {
        if (glVersion != 2) {
            return attributes;
        }
        int len = attributes.length;
        int[] newAttributes = new int[len + 2];
        // Copies all but the last entry, dropping the old EGL_NONE so the new pair takes its
        // place; an empty array would make this length -1 copy throw.
        System.arraycopy(attributes, 0, newAttributes, 0, len - 1);

        newAttributes[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
        newAttributes[len] = 4;
        newAttributes[len + 1] = EGL10.EGL_NONE;
        return newAttributes;
    }

    /**
     * Scratch output slot reused by every getConfigAttrib call rather than allocating one per
     * query.
     */
    public int[] attribValue = new int[1];

    public final int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute,
        int defaultValue) {
        // Falls back to defaultValue when EGL cannot read the attribute.
        return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0]
            : defaultValue;
    }

    /**
     * Target sizes set by chooseConfig and compared by chooseMatchingConfig: colour channels must
     * match exactly, depth and stencil are minimums.
     */
    public int redSize;
    public int greenSize;
    public int blueSize;
    public int alphaSize;
    public int depthSize;
    public int stencilSize;

    /**
     * Asks for 8/8/8 RGB with no alpha or stencil, plus 16-bit depth when hasDepth is set, counts
     * the matches, fetches them all and filters them with chooseMatchingConfig; each failed step
     * throws IllegalArgumentException rather than returning null.
     */
    public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, boolean hasDepth, int glVersion) {
        redSize = 8;
        greenSize = 8;
        blueSize = 8;
        alphaSize = 0;
        stencilSize = 0;
        depthSize = hasDepth ? 16 : 0;
        int[] configAttrib = new int[]{EGL10.EGL_RED_SIZE, 8,
            EGL10.EGL_GREEN_SIZE, 8,
            EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_ALPHA_SIZE, 0,
            EGL10.EGL_DEPTH_SIZE, depthSize,
            EGL10.EGL_STENCIL_SIZE, 0,
            EGL10.EGL_NONE};
        // Only glVersion 2 adds a renderable-type restriction; the GLES3 request keeps the plain
        // colour, depth and stencil list.
        configAttrib = addRenderableTypeAttribute(configAttrib, glVersion);

        int[] numConfig = new int[1];
        // first call only queries the number of matching configs
        if (!egl.eglChooseConfig(display, configAttrib, null, 0, numConfig)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        } else if (numConfig[0] <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        } else {
            // Sized from the count returned by the first pass, so the second pass can fill every
            // match.
            EGLConfig[] configs = new EGLConfig[numConfig[0]];
            if (!egl.eglChooseConfig(display, configAttrib, configs, numConfig[0], numConfig)) {
                throw new IllegalArgumentException("eglChooseConfig#2 failed");
            } else {
                EGLConfig config = chooseMatchingConfig(egl, display, configs);
                if (config == null) {
                    throw new IllegalArgumentException("No config chosen");
                } else {
                    return config;
                }
            }
        }
    }

    public boolean makeSurfaceCurrent(EGLSurface draw) {
        return egl.eglMakeCurrent(display, draw, draw, contextHolder.getEglContext());
    }

    public boolean destroyEglSurface(EGLSurface surface) {
        return egl.eglDestroySurface(display, surface);
    }

    /**
     * The steps below must run in order: config choice needs an initialized display, and the GLES2
     * step checks whether the GLES3 step filled the holder.
     */
    public EglHelper10(EGLContext shareEglContext, int flag) {
        display = EGL10.EGL_NO_DISPLAY;
        contextHolder = new EglContextHolder10();

        if (display != EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL already set up");
        }

        if (shareEglContext == null) {
            // Replaces null with EGL_NO_CONTEXT so eglCreateContext makes an unshared context.
            shareEglContext = (EGLContext) EGL10.EGL_NO_CONTEXT;
        }

        egl = (EGL10) EGLContext.getEGL();

        display = egl.eglGetDisplay(
            EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Try to get a GLES3 context, if requested.
        if ((flag & 2) != 0) {
            // Asks for a config with 16-bit depth; the context is kept only when eglGetError
            // reports success right after eglCreateContext, otherwise the holder stays empty and
            // the GLES2 step below runs.
            EGLConfig config = chooseConfig(egl, display, true, 3);
            if (config != null) {
                EGLContext context = egl.eglCreateContext(display, config,
                    shareEglContext, new int[]{12440,
                        3, EGL10.EGL_NONE});
                if (egl.eglGetError() == EGL10.EGL_SUCCESS) {
                    this.config = config;
                    contextHolder.setEglContext(context);
                }
            }
        }

        // Try to get a GLES2 context, if we didn't get a GLES3 context.
        if (contextHolder.isNoContext()) {
            // Reached when flag lacks the 2 bit or the GLES3 attempt did not succeed; here a
            // failed eglCreateContext throws MTEglCheckRuntimeException instead of falling back
            // again.
            EGLConfig config = chooseConfig(egl, display, true, 2);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            EGLContext context = egl.eglCreateContext(display, config,
                shareEglContext, new int[]{12440,
                    2, EGL10.EGL_NONE});
            checkEglError("eglCreateContext");
            this.config = config;
            contextHolder.setEglContext(context);
        }

        // Confirm with query.
        int[] values = new int[1];
        egl.eglQueryContext(display, contextHolder.getEglContext(),
            12440, values);
    }
}
