/*
 * Creates OpenGL framebuffer objects, either bare or with a 2D colour texture attached. createFbo
 * generates one framebuffer name under GlLock.LOCK and wraps it. The texture variants either wrap
 * a given texture id as RGBA or allocate a new texture through TextureFactory, then attach that
 * texture to a new framebuffer.
 */
package app.gl.pool;

import android.opengl.GLES20;

import app.camera.util2.CameraLog;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.GlLock;
import g.p.g.p.t.buffer.state.Texture;

public class FboFactory {

    public static Framebuffer createFbo() {
        CameraLog.logVerbose("MTFboFactory", "create");
        int[] id = new int[1];
        // GL name generation takes the shared lock that TextureFactory also holds while allocating
        // textures.
        synchronized (GlLock.LOCK) {
            GLES20.glGenFramebuffers(1, id, 0);
        }
        CameraLog.logVerbose("MTFboFactory", "createFbo id:" + id[0]);
        return new Framebuffer(id[0]);
    }

    /**
     * 创建 fbo，附带一个2D 纹理
     */
    public static Framebuffer createFboWithTexture(int width, int height) {
        return createFboWithTextureId(width, height, null);
    }

    /**
     * 创建 fbo，附带一个2D 纹理
     */
    public static Framebuffer createFboWithTextureId(int width, int height, Integer texId) {

        // A caller-supplied id is wrapped as it is, with RGBA format and the given size, and no GL
        // allocation is made for it.
        Texture texture = texId == null ? TextureFactory.createTexture(width, height) : new Texture(texId, width, height, GLES20.GL_RGBA);

        Framebuffer fbo = FboFactory.createFbo();

        // If attaching fails, one more attempt is made with a freshly allocated texture of the
        // same size, and the fbo is returned whatever that attempt yields.
        if (!fbo.attachTexture(texture)) {
            CameraLog.logInfo("MTFboFactory", "attachTexture failed, try again");
            fbo.attachTexture(TextureFactory.createTexture(width, height));
        }
        return fbo;
    }
}
