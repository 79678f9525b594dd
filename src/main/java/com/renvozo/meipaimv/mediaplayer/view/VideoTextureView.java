/*
 * Shows video in a TextureView and fits it to the view with a transform Matrix built from the
 * video's width, height, rotation and ScaleType. updateVideoShowSize stores the video values. The
 * matrix is rebuilt from them when the surface becomes available, when the surface or view size
 * changes, and on explicit calls. When the surface, view size, video size or scale type is
 * missing, it stops early or falls back to an identity transform. A wrapped SurfaceTextureListener
 * keeps surfaceAvailable in step with the surface, attach and detach events are forwarded, and
 * background and foreground drawables are ignored.
 */
package com.renvozo.meipaimv.mediaplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

import app.player.system.PlayerLog;

import com.renvozo.meipaimv.mediaplayer.scale.ScaleType;

public class VideoTextureView extends TextureView {

    public ScaleType scaleType = ScaleType.FIT_CENTER;
    public OnDetachListener detachListener;
    public OnAttachListener attachListener;

    // 视频的宽、高和旋转角度
    public int videoWidth = 0, videoHeight = 0;
    public int videoRotation;
    /**
     * Reused for every update. updateVideoShowSize resets it before updateMatrix composes onto it.
     */
    public final Matrix transformMatrix = new Matrix();
    /**
     * Set and cleared by the wrapped listener, and updateVideoShowSize does nothing while it is
     * false.
     */
    public boolean surfaceAvailable;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Non-opaque, so the view's content is blended with what lies behind it, including any
        // area the scaled texture leaves uncovered.
        setOpaque(false);
    }

    public void release() {
        if (PlayerLog.isEnabled()) {
            PlayerLog.debug("release ! video size " + this.videoWidth
                    + "x" + this.videoHeight);
        }
        // Zero sizes make later updateVideoShowSize calls fall back to the identity transform
        // until a new size is given.
        videoWidth = 0;
        videoHeight = 0;
        videoRotation = 0;
    }

    /**
     * 设置缩放类型
     */
    public void setScaleType(ScaleType scaleType) {
        // Takes effect on the next updateVideoShowSize, because no matrix is rebuilt here.
        this.scaleType = scaleType;
        if(PlayerLog.isEnabled()){
            PlayerLog.debugTagged("VideoTextureView","setScaleType : " + scaleType);
        }
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * 根据缩放类型和旋转角度计算视频的变换矩阵
     */
    public final void updateMatrix() {
        // Callers must have reset transformMatrix and made sure the view and video sizes are
        // nonzero, as updateVideoShowSize does. The divisions below and the pre and post
        // operations rely on both.
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        final float veiwRatio = viewHeight / viewWidth;
        final float videoHeightRatio =  viewHeight / videoHeight;
        final float videoWidthRatio =  viewWidth / videoWidth;

        // Scales are relative to the view, because the texture fills it by default. scaleY starts
        // as view height over width and is read only by the rotated branches that set scaleX = 1 /
        // scaleY, which is view width over height, before scaleY is overwritten.
        float scaleX = 1.0f;
        float scaleY = veiwRatio;
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (PlayerLog.isEnabled()) {
            PlayerLog.debugTagged("VideoTextureView", "updateMatrix scaleType : "
                    + scaleType + ", view:" + viewWidth + "x" + viewHeight + " , video:"
                    + videoWidth + "x" + videoHeight);
        }

        switch (scaleType) {
            case MATRIX:
            case CENTER_CROP:
                // Crop enlarges the picture until it fills the view. For a 1080x1920 view and
                // 1920x1080 video at rotation 0, heightRatio 1.78 exceeds widthRatio 0.56, so
                // scaleX = 1.78 / 0.56 = 3.16 and the picture becomes about 3413 pixels wide.
                if ((videoHeightRatio) > videoWidthRatio) {
                    // (rotation / 90) % 2 is 0 for 0 and 180 and 1 for 90 and 270. Integer
                    // division places any other angle by its quarter, so 45 counts as unrotated.
                    if ((videoRotation / 90) % 2 == 0) {
                        scaleX = (videoHeightRatio) / (viewWidth / videoWidth);
                        scaleY = 1.0f;
                    } else {
                        scaleX = videoHeightRatio * videoWidth / viewHeight;
                    }
                } else {
                    if ((videoRotation / 90) % 2 == 0) {
                        scaleY = (videoWidthRatio) / (viewHeight / videoHeight);
                    } else {
                        scaleX = 1.0f / scaleY;
                        scaleY = (videoWidthRatio) * videoHeight / viewWidth;
                    }
                }
                break;

            // Example: a 640x360 video in a 1080x1920 view gives scales of 0.59 and 0.19, so it
            // shows at 640x360. The fit test compares the stored width and height with the view
            // without swapping them for rotation, and a larger video falls through to the default
            // fit.
            case CENTER_INSIDE:
                // Here scaleX and scaleY shrink the texture to the video's own size, after rotation.
                if (videoWidth <= viewWidth && videoHeight <= viewHeight) {
                    // 视频尺寸比View尺寸小，不放大，按视频原始尺寸显示
                    if ((videoRotation / 90) % 2 == 0) {
                        scaleX = videoWidth / viewWidth;
                        scaleY = videoHeight / viewHeight;
                    } else {
                        scaleX = videoWidth / viewHeight;
                        scaleY = videoHeight / viewWidth;
                    }
                    break;
                }
                // 否则按默认方式缩小处理

            default:
                // The default fit shrinks the picture so the whole frame shows. For the same
                // 1080x1920 view and 1920x1080 video, scaleY = 0.56 / 1.78 = 0.32 while scaleX
                // stays 1, giving a picture of about 1080 by 608 with bars above and below.
                if ((videoHeightRatio) > videoWidthRatio) {
                    if ((videoRotation / 90) % 2 == 0) {
                        scaleY = (videoWidthRatio) / (viewHeight / videoHeight);
                    } else {
                        scaleX = 1.0f / scaleY;
                        scaleY = (videoWidthRatio) * videoHeight / viewWidth;
                    }
                } else {
                    if ((videoRotation / 90) % 2 == 0) {
                        scaleX = (videoHeightRatio) / (viewWidth / videoWidth);
                        scaleY = 1.0f;
                    } else {
                        scaleX = videoHeightRatio * videoWidth / viewHeight;
                    }
                }
                break;
        }

        int pivotX = 0;
        int pivotY = 0;
        // MATRIX keeps the pivot at (0,0), so scaling and rotation work from the top-left corner,
        // while every other type uses the view centre.
        switch (scaleType) {
            case MATRIX:
                break;

            default:
                pivotX = (int) (viewWidth / 2);
                pivotY = (int) (viewHeight / 2);
                break;
        }

        // 旋转视频
        if (videoRotation % 360 != 0) {
            // preRotate followed by postScale makes each point rotate about the pivot first and
            // then scale about the same pivot.
            transformMatrix.preRotate(videoRotation, pivotX, pivotY);
        }

        transformMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
        setTransform(transformMatrix);
    }

    /**
     * 实际视频输出宽或者高改变时，更新视频等比例输出尺寸
     */
    public void updateVideoShowSize(final int videoWidth, final int videoHeight, final int rotation) {
        // The values are stored before any check, so the surface and size callbacks can reapply
        // them once the view is ready.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoRotation = rotation;
        if (!isAvailable()) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn("VideoTextureView", "updateVideoShowSize failed ! isAvailable() false ");
            }
            return;
        }
        if (!surfaceAvailable) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn("VideoTextureView", "updateVideoShowSize failed ! mSurfaceAvailable false ");
            }
            return;
        }
        // clear matrix
        transformMatrix.reset();
        // A null type, or a zero view or video size, still applies the cleared matrix, so the
        // texture is shown without scaling rather than with an older transform.
        if (scaleType == null) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn("VideoTextureView", "updateVideoShowSize failed ! scaleType is null");
            }
            setTransform(transformMatrix);
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn("VideoTextureView", "updateVideoShowSize failed ! getWidth() == 0 || getHeight() == 0 ");
            }
            setTransform(transformMatrix);
            return;
        }

        if (videoWidth == 0 || videoHeight == 0) {
            if (PlayerLog.isEnabled()) {
                PlayerLog.warn("VideoTextureView", "updateVideoShowSize failed ! videoWidth == 0 || videoHeight == 0 ");
            }
            setTransform(transformMatrix);
            return;
        }

        updateMatrix();
    }

    @Override
    public void setSurfaceTextureListener(@Nullable SurfaceTextureListener listener) {
        if (listener == null) {
            super.setSurfaceTextureListener(null);
            return;
        }

        // Each callback forwards to the caller's listener and keeps surfaceAvailable current.
        // GLVideoTextureView passes its own wrapper through here, so both layers run.
        super.setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Set before forwarding and before rescaling, because updateVideoShowSize returns
                // early while the flag is false.
                surfaceAvailable = true;
                listener.onSurfaceTextureAvailable(surface, width, height);
                //这里重新更新一次视频输出界面的缩放
                updateVideoShowSize(videoWidth, videoHeight, videoRotation);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceAvailable = false;
                // The listener's return value still tells TextureView whether to release the
                // surface.
                return listener.onSurfaceTextureDestroyed(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                listener.onSurfaceTextureSizeChanged(surface, width, height);
                // Rescales only after the caller has handled the new size.
                updateVideoShowSize(videoWidth, videoHeight, videoRotation);
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                listener.onSurfaceTextureUpdated(surface);
            }
        });
    }

    public interface OnAttachListener {
        void onAttachedToWindow();
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns the callback off.
     */
    public void setOnAttachFromWindow(OnAttachListener listener) {
        attachListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttachedToWindow();
        }
    }

    public interface OnDetachListener {
        void onDetachedFromWindow();
    }

    /**
     * Same single-slot rule as the attach listener.
     */
    public void setOnDetachFromWindow(OnDetachListener listener) {
        this.detachListener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachListener != null) {
            detachListener.onDetachedFromWindow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PlayerLog.isEnabled()) {
            PlayerLog.debug("onConfigurationChanged orientation="
                    + newConfig.orientation);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size change rebuilds the matrix, using the stored video values.
        if (w != oldw || h != oldh) {
            updateVideoShowSize(videoWidth, videoHeight, videoRotation);
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * The call is dropped without reaching TextureView, so no background is set.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        // 忽略背景设置
    }

    /**
     * The call is dropped without reaching TextureView, so no foreground is set.
     */
    @Override
    public void setForeground(Drawable foreground) {
        // 忽略前景设置
    }

    @Override
    public void onInitializeAccessibilityEvent(
            AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // The fixed class literal means subclasses such as GLVideoTextureView also report this
        // class name.
        event.setClassName(VideoTextureView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoTextureView.class.getName());
    }
}
