/*
 * The GL program is compiled inside the first draw and kept in programId until release deletes it,
 * after which the next draw builds it again. Each draw binds the target framebuffer, the texture
 * on unit 0 and both matrices, and feeds two-float positions and texture coordinates. It then
 * resets the texture and framebuffer bindings to zero. All calls must run on the thread where the
 * GL context is current.
 */
package render.engine;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import render.util.GlTextureUtils;

/**
 * A GL program that draws textures onto a framebuffer through a vertex and a texture matrix. Type 0
 * samples an external (camera OES) texture, every other type a 2D texture. The program is built on
 * the first draw, on the GL thread.
 */
public class DetectParams {

    /**
     * Positions go through the MVP matrix, while texture coordinates go through uTexMatrix with
     * only xy kept, so a crop or rotation can be applied through the texture matrix alone.
     */
    public static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";

    public static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * The extension directive has to come before any other shader code for the external sampler
     * type to compile.
     */
    public static final String FRAGMENT_EXTERNAL = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    public final int type;
    /**
     * Zero means the program is not built; draw checks for zero to compile on first use.
     */
    public int programId;

    public DetectParams(int type) {
        this.type = type;
    }

    public boolean isExternal() {
        return type == 0;
    }

    /**
     * Draws the first texture of textureIds as a triangle strip into the framebuffer fbo (0 is the
     * current surface).
     */
    public void draw(FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int[] textureIds, int textureTarget,
                     int fbo, float[] mvpMatrix, float[] texMatrix) {
        if (programId == 0) {
            programId = GlTextureUtils.createProgram(VERTEX_SHADER, isExternal() ? FRAGMENT_EXTERNAL : FRAGMENT_2D);
        }
        // For type 0 the textureTarget argument is ignored and the OES target is bound instead.
        int target = isExternal() ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : textureTarget;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureIds[0]);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(programId, "aPosition");
        int coord = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        vertexBuffer.position(0);
        textureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // An 8-byte stride is two floats per vertex, which matches the two-component attribute;
        // the buffers must hold tightly packed x,y pairs.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        // The vertex count is half the buffer limit. For example, the 8-float full-screen quad
        // gives 4 vertices, which the strip draws as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexBuffer.limit() / 2);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        // Binding zero afterwards leaves GL on the default framebuffer, so later drawing is not
        // written into fbo.
        GLES20.glBindTexture(target, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Zeroing programId makes a second call do nothing and lets a later draw rebuild the program.
     */
    public void release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }
    }
}
