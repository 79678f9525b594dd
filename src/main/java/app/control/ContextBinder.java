/*
 * Stores a TeemoContext through attach and returns it from getContext.
 */
package app.control;

/**
 * 用于保存{@link TeemoContext}实例的对象
 */
public interface ContextBinder {
    /**
     * 保存一个新的上下文
     */
    void attach(TeemoContext context);

    TeemoContext getContext();
}
