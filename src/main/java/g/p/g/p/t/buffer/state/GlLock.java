package g.p.g.p.t.buffer.state;

/**
 * Shared monitor that Framebuffer and Texture hold around their GL bind, attach and delete calls.
 */
public class GlLock {

    public static final Object LOCK = new Object();
}
