/*
 * OpenGL ES 2.0 helpers for creating textures, compiling and linking shader programs, and packing
 * float arrays for GL. Every GL call acts on the context current on the calling thread, so these
 * methods must run where one is bound. The texture helpers share genTextures, which fills the
 * given array with new names and sets clamp-to-edge wrapping and linear filtering, leaving the
 * last texture bound.
 */
package render.util;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.camera.util2.CameraLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTextureUtils {

    public static void genTexture2D(int[] textures) {
        genTextures(textures, GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    public static void allocateRgbaTextures(int[] textures, int width, int height) {
        allocateTextures(textures, width, height, GLES20.GL_RGBA);
    }

    public static void allocateTextures(int[] textures, int width, int height, int pixelFormat) {
        genTexture2D(textures);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            if (pixelFormat == GLES20.GL_LUMINANCE) {
                // Single-byte luminance rows need not be a multiple of four bytes long, so unpack
                // alignment drops to 1 for the upload and is then set back to 4, the GL default.
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            }
            // Null data allocates storage of the given size without filling it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, pixelFormat, width, height, 0, pixelFormat, GLES20.GL_UNSIGNED_BYTE, null);
            if (pixelFormat == GLES20.GL_LUMINANCE) {
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 4);
            }
        }
    }

    public static void genExternalTextures(int[] textures) {
        genTextures(textures, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    public static FloatBuffer toFloatBuffer(float[] data) {

        // Four bytes per float in native byte order, as GL expects; 8 floats give a 32-byte
        // buffer, rewound so reading starts at index 0.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = buffer.asFloatBuffer();
        result.put(data);
        result.position(0);

        return result;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program;

        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // compileShader returns 0 on failure, and 0 is passed on to the caller.
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            // The vertex shader is deleted so that a failed fragment compile leaves nothing
            // behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        program = GLES20.glCreateProgram();
        if (program == 0) {
            CameraLog.logInfo("MTGLUtils", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the info log is written and the program deleted, so 0 is returned.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            CameraLog.logInfo("MTGLUtils", "Could not link program: ");
            CameraLog.logInfo("MTGLUtils", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }


        // Shaders still attached to a program are only flagged for deletion here and are freed
        // along with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);

        return program;
    }

    public static void genTextures(int[] textures, int target, int wrap, int filter) {
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(target, textures[i]);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        }
    }

    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // A status of 0 means compilation failed: the info log is written and the shader deleted
        // before 0 is returned.
        if (compileStatus[0] == 0) {
            CameraLog.logInfo("MTGLUtils", "Could not compile shader " + shaderType + ":");
            CameraLog.logInfo("MTGLUtils", " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }
}
