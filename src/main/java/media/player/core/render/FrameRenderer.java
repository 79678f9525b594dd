/*
 * Setters only store the viewport, video size, rotation, flips, padding and texture matrix, and
 * each draw reads them afresh, so a change shows on the next frame. initTexture must run first on
 * a thread with a current GL context; until it sets a program and a texture id, draw does nothing.
 * A lookup table travels from setLutImage to draw through the pending bitmap, guarded by the
 * object's lock, and is uploaded inside draw. release frees the program and the lookup texture,
 * after which draw returns early again.
 */
package media.player.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the video's external (OES) texture into the viewport, fitted to the video's size and
 * rotation, flipped and inset by the padding, with an optional colour lookup table (a 512x512
 * image of 8x8 tiles) mixed in by its percent. Every call comes from the GL thread.
 */
public class FrameRenderer {
    /**
     * Positions go through mvp (fit, flip and rotation), while texture coordinates go through
     * texMatrix, which chooses the part of the video texture that is sampled.
     */
    private static final String VERTEX = "uniform mat4 mvp;\nuniform mat4 texMatrix;\n"
            + "attribute vec4 position;\nattribute vec4 coord;\nvarying vec2 uv;\n"
            + "void main() {\n  gl_Position = mvp * position;\n  uv = (texMatrix * coord).xy;\n}\n";
    /**
     * The lookup spreads the colour's blue over the 64 tiles of the 8x8 grid, samples the two
     * tiles either side of it at the red/green spot, and mixes them by the fraction of blue
     * between; with lutPercent 0 the video colour passes unchanged.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 uv;\nuniform samplerExternalOES tex;\n"
            + "uniform sampler2D lut;\nuniform float lutPercent;\n"
            + "vec4 lookup(vec4 c) {\n"
            + "  float b = c.b * 63.0;\n"
            + "  vec2 q1 = vec2(floor(mod(floor(b), 8.0)), floor(floor(b) / 8.0));\n"
            + "  vec2 q2 = vec2(floor(mod(ceil(b), 8.0)), floor(ceil(b) / 8.0));\n"
            + "  vec2 p = vec2(0.125 * c.r * 0.984375 + 0.0009765625, 0.125 * c.g * 0.984375 + 0.0009765625);\n"
            + "  vec4 n1 = texture2D(lut, q1 * 0.125 + p);\n"
            + "  vec4 n2 = texture2D(lut, q2 * 0.125 + p);\n"
            + "  return mix(n1, n2, fract(b));\n"
            + "}\n"
            + "void main() {\n  vec4 c = texture2D(tex, uv);\n"
            + "  gl_FragColor = lutPercent > 0.0 ? vec4(mix(c.rgb, lookup(c).rgb, lutPercent), c.a) : c;\n}\n";

    /**
     * The four corners of the whole clip space in triangle-strip order, two floats each.
     */
    private final FloatBuffer vertices = buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    /**
     * Texture coordinates for the same corners, so the full 0..1 texture spans the quad before
     * texMatrix is applied.
     */
    private final FloatBuffer coords = buffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    private final float[] mvp = new float[16];
    /**
     * Starts as identity; setTransformMatrix keeps the caller's own array rather than a copy, so
     * later writes into it reach the next draw.
     */
    private float[] transform = new float[16];
    private int program;
    /**
     * -1 means no video texture yet, and draw skips while it stays negative.
     */
    private int textureId = -1;
    /**
     * 0 means no lookup texture; draw then passes lutPercent 0 so the shader ignores the lut
     * sampler.
     */
    private int lutTexture;
    /**
     * The bitmap awaiting upload, set under the lock by setLutImage and taken by uploadLut on the
     * next draw.
     */
    private Bitmap pendingLut;
    private float lutPercent = 1f;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private boolean flipX;
    private boolean flipY;
    private int paddingWidth;
    private int paddingHeight;

    public FrameRenderer() {
        Matrix.setIdentityM(transform, 0);
    }

    private static FloatBuffer buffer(float... values) {
        // A direct buffer in native byte order, 4 bytes per float, which GL can read from; the
        // position is reset to 0 so reading starts at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /** Creates the OES texture the video decodes into (or uses [textureId] when it is one) and the program. */
    public int initTexture(int textureId, Context context) {
        // A negative id asks for a new external texture; any other id is used as given, with its
        // parameters left alone.
        if (textureId < 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        this.textureId = textureId;
        program = GLES20.glCreateProgram();
        int vertexShader = shader(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragmentShader = shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Attached shaders live on with the linked program; deleting them here only lets them be
        // freed together with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        // Returns the id in use, so a caller passing -1 learns the generated one.
        return textureId;
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public void setViewportSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setTransformMatrix(float[] matrix) {
        transform = matrix;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setRotation(int degrees) {
        rotation = degrees;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public void setPadding(int width, int height) {
        paddingWidth = width;
        paddingHeight = height;
    }

    /** The lookup table to mix in; null removes it. Uploaded on the next draw. */
    public synchronized void setLutImage(Bitmap lut) {
        pendingLut = lut;
        // Removing the table deletes its texture at once; a new bitmap keeps the old texture until
        // uploadLut replaces its contents.
        if (lut == null && lutTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
    }

    public void setLutPercent(float percent) {
        lutPercent = percent;
    }

    public void draw() {
        if (program == 0 || textureId < 0) {
            return;
        }
        // Uploaded first so a table set since the last frame already applies to this one.
        uploadLut();
        // Padding comes off both sides, never below 0: a 1080x1920 view with padding 40x100 gives
        // a 1000x1720 viewport at (40, 100).
        int width = Math.max(0, viewWidth - 2 * paddingWidth);
        int height = Math.max(0, viewHeight - 2 * paddingHeight);
        GLES20.glViewport(paddingWidth, paddingHeight, width, height);
        // glClear ignores the viewport, so the whole surface, padding included, is cleared to
        // black before the quad is drawn.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        fit(width, height);
        GLES20.glUseProgram(program);
        // Video on texture unit 0 and lookup table on unit 1, matching the sampler values set
        // after each bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "tex"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "lut"), 1);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "lutPercent"), lutTexture == 0 ? 0f : lutPercent);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "mvp"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, transform, 0);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "coord");
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two floats of 4 bytes per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, coords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    /** Scales the quad so the (rotated) video keeps its aspect ratio inside the viewport. */
    private void fit(int width, int height) {
        Matrix.setIdentityM(mvp, 0);
        // A quarter turn (90 or 270, or their negatives) swaps the video's width and height for
        // the fit.
        boolean quarter = rotation % 180 != 0;
        float videoW = quarter ? videoHeight : videoWidth;
        float videoH = quarter ? videoWidth : videoHeight;
        float sx = 1f;
        float sy = 1f;
        // Any zero size leaves both scales at 1, stretching the quad over the viewport.
        if (videoW > 0 && videoH > 0 && width > 0 && height > 0) {
            float video = videoW / videoH;
            float view = (float) width / height;
            // The relatively wider side stays full and the other shrinks: a 1920x1080 video at
            // rotation 90 counts as 1080x1920 (0.5625); in a 1000x1720 viewport (about 0.581) it
            // is narrower, so sx = 0.5625 / 0.581 ≈ 0.968 and sy stays 1.
            if (video > view) {
                sy = view / video;
            } else {
                sx = video / view;
            }
        }
        // scaleM then rotateM multiply on the right, so each vertex is rotated first and then
        // scaled and flipped along the viewport's axes.
        Matrix.scaleM(mvp, 0, flipX ? -sx : sx, flipY ? -sy : sy, 1f);
        Matrix.rotateM(mvp, 0, -rotation, 0f, 0f, 1f);
    }

    private synchronized void uploadLut() {
        Bitmap lut = pendingLut;
        // A recycled bitmap is not uploaded and stays pending, checked again on each draw.
        if (lut == null || lut.isRecycled()) {
            return;
        }
        // Cleared before the upload so the same bitmap is not sent again on later frames.
        pendingLut = null;
        // An existing lookup texture is reused and only its contents replaced.
        if (lutTexture == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            lutTexture = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lut, 0);
    }

    public void release() {
        // Only the program and lookup texture are freed and reset to 0; the video texture id is
        // left as it is.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (lutTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
    }
}
