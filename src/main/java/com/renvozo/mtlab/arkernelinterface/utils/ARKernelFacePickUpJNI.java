package com.renvozo.mtlab.arkernelinterface.utils;

import app.nativelib.NativeLibLoader;

/**
 * AR内核的Java/C++ 接口定义
 */
public class ARKernelFacePickUpJNI extends NativeLibLoader {
    /**
     * 作用:触控选取方向
     * 入参:
     *    type :触控事件类型
     *    point_x ：触控点的 x 坐标
     *    point_y ：触控点的 y 坐标
     *    width ：显示窗口的宽度
     *    height ：显示窗口的高度
     *    field_of_view_degree : 窗口视野角度
     *    returnDirection : 用于返回方向的数组
     * */
    private static native float[] nativeProcessDirectionByTouch(int type, float point_x, float point_y, int width, int height, float field_of_view_degree, float[] returnDirection);

}
