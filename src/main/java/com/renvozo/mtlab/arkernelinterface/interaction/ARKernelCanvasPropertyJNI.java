/*
 * Holds one native canvas-property instance that tunes touch interaction on a canvas. It covers
 * click distance and time thresholds, move and rotate snapping, datum lines and angles, and scale
 * limits. It also covers margins, outline borders and the vertex mark radius. The constructor
 * creates the native instance only while the inherited handle is zero, and finalize destroys it
 * before the base finalizer runs. Each get and set native receives the handle as an explicit
 * argument, and nativeReset returns the native values to their defaults.
 */
package com.renvozo.mtlab.arkernelinterface.interaction;

import app.nativelib.base.NativeLoaderBase;

public class ARKernelCanvasPropertyJNI extends NativeLoaderBase
{	
	public ARKernelCanvasPropertyJNI(){
		// Creates an instance only when handle is zero once base construction is done; a non-zero
		// value already present is kept, and no second instance is made.
		if ( 0 == this.handle ){
			this.handle = nativeCreateInstance();
		}		
	}
	
	/**  <i>native</i> 调用，创建实例句柄  */
	private native long nativeCreateInstance();  
	
	/**  <i>native</i> 调用，销毁实例句柄  */
	private native void nativeDestroyInstance(long handle);  
	
	@Override
	public void finalize() throws Throwable {
		try {
			// No destroyed flag is consulted, so this object owns the native instance for its
			// whole life, and this is the one place in the class that releases it.
			nativeDestroyInstance(this.handle);
		} finally {
			// Sits in finally so the base finalizer runs even when the native destroy throws.
			super.finalize();
		}
	}
	
	/**
	 * Size comes back as one int array, while the setter below takes width and height as separate
	 * ints.
	 */
	private native int[] nativeGetCanvasSize(long handle);
    private native void nativeSetCanvasSize(long handle, int width, int height);
    private native int nativeGetClickEventDistanceValue(long handle);
    private native void nativeSetClickEventDistanceValue(long handle, int clickEventDistanceValue);//点击事件距离调整值
    /**
     * The click time threshold is a long, while the click distance above is an int.
     */
    private native long nativeGetClickEventTimeValue(long handle);
    private native void nativeSetClickEventTimeValue(long handle, long timeValue);			//点击事件时长调整值
    private native boolean nativeGetEnableMoveAdsorb(long handle);
    private native void nativeSetEnableMoveAdsorb(long handle, boolean enable);
    private native int nativeGetLayerAdsorbDatumAngleCount(long handle);//辅助线水平角度数量
    private native void nativeSetLayerAdsorbDatumAngleCount(long handle, int count);
    /**
     * Each datum line entry is addressed by an index and read back as an int array; the setter
     * writes rows and cols for that index together.
     */
    private native int[] nativeGetLayerAdsorbDatumLines(long handle, int index);//获取辅助线
    private native void nativeSetLayerAdsorbDatumLines(long handle, int index, int rows, int cols);
    /**
     * Datum angles are also addressed by index, one int angle per entry.
     */
    private native int nativeGetLayerAdsorbDatumAngles(long handle, int index);
    private native void nativeSetLayerAdsorbDatumAngles(long handle, int index, int angles);
    private native int nativeGetLayerAdsorbDatumLineCount(long handle);//辅助线垂直位置数量
    private native void nativeSetLayerAdsorbDatumLineCount(long handle, int count);
    private native int nativeGetLayerDoubleTouchRotateValue(long handle);
    private native void nativeSetLayerDoubleTouchRotateValue(long handle, int scaleValue);	//双指旋转触发距离
    private native boolean nativeGetLayerEnableDoubleTouchTranslate(long handle);//是否开启双指缩放控制图层移动
    private native void nativeSetLayerEnableDoubleTouchTranslate(long handle, boolean enable);
    private native boolean nativeGetLayerEnableRotateAdsorb(long handle);//是否开启旋转吸附
    private native void nativeSetLayerEnableRotateAdsorb(long handle, boolean enable);
    private native boolean nativeGetLayerLimitArea(long handle);//限制在画板范围内
    private native void nativeSetLayerLimitArea(long handle, boolean limitArea);
    private native boolean nativeGetLayerMarginLimitOnlyMove(long handle);//四边限制接近时，仅移动不影响缩放和旋转
    private native void nativeSetLayerMarginLimitOnlyMove(long handle, boolean moveOnly);
    private native int nativeGetLayerMarginMinValue(long handle);
    private native void nativeSetLayerMarginMinValue(long handle, int value);//出边界的边距
    /**
     * Maximum and minimum scale thresholds are separate int values, so a caller can set them in
     * either order.
     */
    private native int nativeGetLayerMaxValue(long handle);
    private native void nativeSetLayerMaxValue(long handle, int value);//缩放阈值上限
    private native int nativeGetLayerMinValue(long handle);
    private native void nativeSetLayerMinValue(long handle, int value);//缩放阈值下限
    /**
     * The four outline border margins, bottom, left, right and top, each have their own int getter
     * and setter.
     */
    private native int nativeGetLayerOutlineBorderMarginBottom(long handle);
    private native void nativeSetLayerOutlineBorderMarginBottom(long handle, int value);//忽略裁切框的YOffset吸附，下
    private native int nativeGetLayerOutlineBorderMarginLeft(long handle);
    private native void nativeSetLayerOutlineBorderMarginLeft(long handle, int value);
    private native int nativeGetLayerOutlineBorderMarginRight(long handle);
    private native void nativeSetLayerOutlineBorderMarginRight(long handle, int value);
    private native int nativeGetLayerOutlineBorderMarginTop(long handle);
    private native void nativeSetLayerOutlineBorderMarginTop(long handle, int value);
    private native int nativeGetLayerOutlineBorderMinValue(long handle);
    private native void nativeSetLayerOutlineBorderMinValue(long handle, int value);//图层轮廓选择框绘制最小值
    private native int nativeGetLayerMoveAdsorbIValue(long handle);
    private native void nativeSetLayerMoveAdsorbIValue(long handle, int moveAdsorbIValue);	//进入吸附值（作用于移动吸附）  
    private native int nativeGetLayerMoveAdsorbOValue(long handle);
    private native void nativeSetLayerMoveAdsorbOValue(long handle, int moveAdsorbOValue);

	private native int nativeGetLayerRotateAdsorbIValue(long handle);
	private native void nativeSetLayerRotateAdsorbIValue(long handle, int value);			//进入角度吸附值    
    private native int nativeGetLayerRotateAdsorbOValue(long handle);
    private native void nativeSetLayerRotateAdsorbOValue(long handle, int angleAdsorbOValue);					//离开角度吸附值
    private native int nativeGetLayerVertexMarkRadius(long handle);
    private native void nativeSetLayerVertexMarkRadius(long handle, int radius);//点标记的圆半径
    private native void nativeReset(long handle);//恢复缺省值

}
