package app.render.hook;

/**
 * 渲染节点 Key 定义
 */
public class RenderKeys {
    // === Detect 节点 (02) ===
    /** Detect 数据 */
    public static String detectDataKey = "02_render_detect_data";

    // === Render 节点 (03) ===
    /** 渲染输入源 */
    public static String inputSrcKey = "03_render_input_src";
    /** 渲染输出 */
    public static String outputKey = "03_render_output";
    /** 渲染额外数据 */
    public static String extraDataKey = "03_render_extra_data";
    /** 渲染应用数据 */
    public static String applyDataKey = "03_render_apply_data";
}
