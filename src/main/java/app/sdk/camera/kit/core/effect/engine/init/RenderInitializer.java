package app.sdk.camera.kit.core.effect.engine.init;

/**
 * 渲染组件初始化器
 *
 */
public interface RenderInitializer {

}
