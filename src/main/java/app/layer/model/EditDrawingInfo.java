/*
 * Mutable record of an in-progress text drawing: the owning sticker, a first-selection flag, the
 * chosen control point, the control points and the selected text-box vertices.
 */
package app.layer.model;

import android.graphics.PointF;

import java.util.Arrays;

public class EditDrawingInfo {
    //当前绘制文字所属的贴纸
    public LayerContainer selectedTag = null;
    //记录是否是第一次选择贴纸
    public boolean firstSelected = false;
    //记录当前绘制文字选择的控制点
    public int selectVertex = -1;
    //当前绘制文字的控制点
    public PointF[] vertex;
    //当前被选中文字框的顶点坐标
    public PointF[][] textVertex = null;

    @Override
    public String toString() {
        // Arrays.toString prints only the outer level of textVertex, so each inner PointF array
        // shows as an array reference.
        return "AREditDrawingInfo{" +
                "selectedTag=" + selectedTag +
                ", isFirstSelected=" + firstSelected +
                ", selectVertex=" + selectVertex +
                ", vertex=" + Arrays.toString(vertex) +
                ", textVertex=" + Arrays.toString(textVertex) +
                '}';
    }
}
