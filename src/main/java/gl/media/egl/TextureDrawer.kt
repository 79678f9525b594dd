/*
 * Compiles a single program lazily on the first draw, using an external OES sampler or a sampler2D
 * depending on the target. Each draw binds the texture to unit 0, sets mvp and texMatrix, and
 * draws a four-vertex strip. release deletes the program so the next draw rebuilds it.
 */
package gl.media.egl

import android.opengl.GLES20
import java.nio.FloatBuffer

/** Draws a texture over the viewport with a position and a texture matrix. */
class TextureDrawer(private val flags: Int) {
    private var program = 0

    /**
     * The first call fixes the sampler type, and later calls reuse the cached program whatever
     * external is, so one drawer serves one kind of target.
     */
    private fun program(external: Boolean): Int {
        if (program != 0) return program
        // An external texture requires the extension directive first and a samplerExternalOES
        // uniform.
        val sampler = if (external) "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES tex;\n"
        else "precision mediump float;\nuniform sampler2D tex;\n"
        program = GLES20.glCreateProgram().also { p ->
            val vertexShader = shader(GLES20.GL_VERTEX_SHADER, VERTEX)
            val fragmentShader = shader(GLES20.GL_FRAGMENT_SHADER, sampler + FRAGMENT)
            GLES20.glAttachShader(p, vertexShader)
            GLES20.glAttachShader(p, fragmentShader)
            GLES20.glLinkProgram(p)
            // Shaders deleted after linking stay alive until the program itself is deleted.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
        }
        return program
    }

    private fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
        GLES20.glShaderSource(it, source)
        GLES20.glCompileShader(it)
    }

    fun draw(
        vertices: FloatBuffer, texCoords: FloatBuffer, textureIds: IntArray, target: Int,
        index: Int, mvp: FloatArray, texMatrix: FloatArray
    ) {
        // Any target other than GL_TEXTURE_2D, such as GL_TEXTURE_EXTERNAL_OES, takes the
        // external-sampler path.
        val p = program(target != GLES20.GL_TEXTURE_2D)
        GLES20.glUseProgram(p)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(target, textureIds[index])
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(p, "mvp"), 1, false, mvp, 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(p, "texMatrix"), 1, false, texMatrix, 0)
        val position = GLES20.glGetAttribLocation(p, "position")
        val coord = GLES20.glGetAttribLocation(p, "coord")
        GLES20.glEnableVertexAttribArray(position)
        // A stride of 8 bytes means two 4-byte floats per vertex, read from each buffer's current
        // position.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices)
        GLES20.glEnableVertexAttribArray(coord)
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoords)
        // Four strip vertices give two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(coord)
        // Unbinding leaves texture unit 0 clear for other code.
        GLES20.glBindTexture(target, 0)
    }

    fun release() {
        if (program != 0) GLES20.glDeleteProgram(program)
        // Resetting to 0 makes the next draw compile a fresh program; this must run on a thread
        // with the context current.
        program = 0
    }

    private companion object {
        const val VERTEX = "uniform mat4 mvp;\nuniform mat4 texMatrix;\nattribute vec4 position;\nattribute vec4 coord;\n" +
            "varying vec2 uv;\nvoid main() {\n  gl_Position = mvp * position;\n  uv = (texMatrix * coord).xy;\n}\n"
        const val FRAGMENT = "varying vec2 uv;\nvoid main() {\n  gl_FragColor = texture2D(tex, uv);\n}\n"
    }
}
