/*
 * Holds direct, native-order buffers that GL reads through pointers, plus an identity MVP. The
 * objects are shared, so a caller that moves a buffer's position affects every other user.
 */
package gl.media.egl

import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/** A full-screen quad (triangle strip), its texture coordinates and the identity matrix. */
object GlConstants {
    /**
     * Each float takes 4 bytes; the position is reset so GL reads from the first value.
     */
    private fun buffer(vararg values: Float): FloatBuffer =
        ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
            put(values)
            position(0)
        }

    @JvmField
    val VERTEX_BUFFER: FloatBuffer = buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

    @JvmField
    val TEXTURE_COORD_BUFFER: FloatBuffer = buffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

    @JvmField
    val MVP_MATRIX: FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
}
