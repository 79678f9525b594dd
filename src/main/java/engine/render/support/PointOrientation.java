/*
 * Returns the sign of the 2D cross product of the vectors p0→p1 and p0→p2.
 */
package engine.render.support;

import android.graphics.PointF;

/*
判断点在这条线的方向:    (点到直线的距离正负)
   直接求三角形的面积，如果面积为正，p1在p0p2右侧，面积为负，p1在p0p2左侧，面积为0，p0p1p2三点共线
 */
public class PointOrientation {
    public static int orientation(PointF p0, PointF p1, PointF p2) {
        // The product is cast to int before the sign test, so any magnitude under 1, such as 0.5
        // or -0.9, becomes 0 and is reported as collinear.
        int value = (int) ((p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y));

        if (value > 0) {// p1 在p0p2 右侧
            return 1;
        } else if (value < 0) {// p1 在p0p2 左侧
            return -1;
        }
        else {// p0p1p2三点共线
            return 0;
        }
    }
}
