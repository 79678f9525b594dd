/*
 * Shows video on a TextureView by wrapping its SurfaceTexture in a Surface that is cached in a
 * static weak map, so the same texture always yields the same Surface. The player receives that
 * Surface in attachSurface, run from onSurfaceTextureAvailable or from setPlayer, whichever comes
 * later. On destruction or release the player's onSurfaceTextureDestroying answer decides whether
 * the Surface and texture are released. Layout comes from ScreenUtil, with width and height
 * swapped for 90 and 270 degrees; an optional normalized crop in videoRect is built into a
 * transform matrix, and rotation and flips are applied as view properties.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import media.player.PlayerControl;
import media.player.ui.RenderView;
import media.player.util.DebugLog;
import media.player.util.ScreenUtil;

import java.util.WeakHashMap;

public class MediaTextureView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    public static final String TAG = MediaTextureView.class.getSimpleName();

    /**
     * Weak keys let an entry disappear once its SurfaceTexture is no longer reachable; the map is
     * static and shared by every instance.
     */
    public static WeakHashMap<SurfaceTexture, Surface> surfaceMap = new WeakHashMap<>();
    public PlayerControl player;

    /**
     * Holds the player's last answer; with no player set, a destroy or release reuses the previous
     * value, and true is the starting value.
     */
    public boolean shouldReleaseSurface = true;
    public int videoWidth   = 0;
    public int videoHeight  = 0;
    public int sarWidth     = 0;
    public int sarHeight    = 0;
    public int layoutMode   = 1;
    public int windowWidth  = -1;
    public int windowHeight = -1;
    public int rotation     = 0;
    public boolean flipX    = false;
    public boolean flipY    = false;
    public int paddingWidth    = 0;
    public int paddingHeight   = 0;

    public MediaTextureView(Context context) {
        super(context);
        initListener();
    }

    public MediaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public final void initListener() {
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        DebugLog.debug(TAG, "----------onSurfaceTextureAvailable " + surface);
        attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        DebugLog.debug(TAG, "----------onSurfaceTextureDestroyed");

        if (player != null) {
            // The player can keep the texture alive by returning false; the Surface then stays in
            // the map and the view returns false, so TextureView does not release the texture.
            shouldReleaseSurface = player.onSurfaceTextureDestroying(surface);
            if (shouldReleaseSurface)
                player.setSurface(null);
        }

        if (shouldReleaseSurface) {
            Surface asSurface = removeSurface(surface);
            if (asSurface != null)
                asSurface.release();
        }

        return shouldReleaseSurface;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void setPlayer(PlayerControl player) {
        // Setting the same player again returns at once, so the Surface is not re-sent and no
        // layout is requested.
        if (this.player == player)
            return;

        this.player = player;
        // With no texture available yet, attachment is left to onSurfaceTextureAvailable.
        if (player != null && getSurfaceTexture() != null)
            attachSurface();

        invalidate();
        requestLayout();
    }

    @Override
    public void setLayoutMode(int aspectRatio) {
        this.layoutMode = aspectRatio;
        updateLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        updateLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int width, int height) {
        sarWidth = width;
        sarHeight = height;
        updateLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        rotation = degree;
        updateLayout();
    }

    /**
     * Shared by setWindowSize and the crop path of updateLayout, and each one overwrites it.
     * videoRect is a crop in normalized 0..1 coordinates, and it is empty by default, which means
     * no crop.
     */
    public Matrix transform = new Matrix();
    public RectF videoRect = new RectF();

    @Override
    public void setWindowSize(int width, int height) {
        paddingWidth = width;
        paddingHeight = height;

        if (videoWidth != 0 && videoHeight != 0) {
            // Each scale is computed as (size + 1) / video size + 1; for example, 1919x1079 with a
            // 1920x1080 video gives a scale of 2.0 on both axes. Nothing happens while either
            // video dimension is zero.
            float ratioWidth = (float) (width + 1) / videoWidth;
            float ratioHeight = (float) (height + 1) / videoHeight;
            transform.setScale(ratioWidth + 1f, ratioHeight + 1f);
            setTransform(transform);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        updateLayout();
    }

    @Override
    public void release() {
        SurfaceTexture surface = getSurfaceTexture();
        if (player != null) {
            shouldReleaseSurface = player.onSurfaceTextureDestroying(surface);
            if (shouldReleaseSurface)
                player.setSurface(null);
        }
        player = null;

        if (shouldReleaseSurface) {
            Surface asSurface = removeSurface(surface);
            if (asSurface != null)
                asSurface.release();
        }
    }

    @Override
    public boolean isValid() {
        // Looks up the Surface without creating one, so this is true only after attachSurface has
        // cached a Surface for the current texture.
        return getOrCreateSurface(getSurfaceTexture(), false) != null;
    }

    @Override
    public final int getRenderViewType() {
        // texture render view
        return 1;
    }

    public final void attachSurface() {
        SurfaceTexture surface = getSurfaceTexture();
        // create is true here, so the first attach builds and caches the Surface and later
        // attaches reuse it.
        if (surface != null && player != null)
            player.setSurface(getOrCreateSurface(surface, true));
    }

    public final void updateLayout() {
        if (videoWidth > 0 && videoHeight > 0) {
            int videoW = videoWidth;
            int videoH = videoHeight;

            if (!videoRect.isEmpty()) {
                // The compound assignment truncates the float product; for example, 1920 with a
                // crop width of 0.5 gives 960.
                videoW *= videoRect.width();
                videoH *= videoRect.height();
            }

            int[] dimensions = ScreenUtil.computeVideoLayout(getContext(), layoutMode, windowWidth, windowHeight,
                    videoW, videoH, sarWidth, sarHeight, rotation);

            if (dimensions == null)
                return;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null && (dimensions[0] != layoutParams.width || dimensions[1] != layoutParams.height)) {
                // applyRotation later rotates the view itself, which turns its width into
                // on-screen height, so the dimensions are stored swapped for quarter turns.
                if (rotation == 90 || rotation == 270) {
                    layoutParams.width = dimensions[1];
                    layoutParams.height = dimensions[0];
                } else {
                    layoutParams.width = dimensions[0];
                    layoutParams.height = dimensions[1];
                }
                setLayoutParams(layoutParams);
            }

            if (!videoRect.isEmpty()) {
                // fullFrameDimensions is the layout of the full frame; dimensions is the layout of the
                // crop.
                int[] fullFrameDimensions = ScreenUtil.computeVideoLayout(getContext(), layoutMode, windowWidth, windowHeight,
                        videoWidth, videoHeight, sarWidth, sarHeight, rotation);

                if (fullFrameDimensions == null)
                    return;

                RectF videoRect = new RectF(this.videoRect);
                if (rotation != 0) {
                    transform.reset();
                    // Rotates the normalized crop by the opposite angle around the frame centre,
                    // mapping it back into the unrotated frame that the texture content uses.
                    transform.postRotate(360 - rotation, 0.5f, 0.5f);
                    transform.mapRect(videoRect);
                }

                if (rotation == 90 || rotation == 270) {
                    int tmp = fullFrameDimensions[0];
                    fullFrameDimensions[0] = fullFrameDimensions[1];
                    fullFrameDimensions[1] = tmp;

                    tmp = dimensions[0];
                    dimensions[0] = dimensions[1];
                    dimensions[1] = tmp;
                }

                transform.reset();
                // With a 1000x500 full frame, a crop from 0.25 to 0.75 wide and a 500x500 crop
                // layout, rectF is (250,0,750,500) and the first scale is 1. The second scale
                // gives 2x1, and the translation of -250 shows the content from x 250 to x 750 of
                // the 1000-wide frame.
                RectF rectF = new RectF(videoRect.left * fullFrameDimensions[0],
                        videoRect.top * fullFrameDimensions[1],
                        videoRect.right * fullFrameDimensions[0],
                        videoRect.bottom * fullFrameDimensions[1]);

                transform.postScale((float) dimensions[0] / rectF.width(), (float) dimensions[1] / rectF.height());
                transform.mapRect(rectF);

                float scaleX = (float) fullFrameDimensions[0] / dimensions[0];
                float scaleY = (float) fullFrameDimensions[1] / dimensions[1];
                transform.postScale(scaleX, scaleY);
                transform.postTranslate(-rectF.left, -rectF.top);
                setTransform(transform);

                // Swaps back so that the ratio passed to applyRotation uses the same orientation
                // as the layout params.
                if (rotation == 90 || rotation == 270) {
                    int tmp = fullFrameDimensions[0];
                    fullFrameDimensions[0] = fullFrameDimensions[1];
                    fullFrameDimensions[1] = tmp;

                    tmp = dimensions[0];
                    dimensions[0] = dimensions[1];
                    dimensions[1] = tmp;
                }
            }

            // The ratio only serves as a validity check: a zero height gives infinity and a zero
            // width gives 0, and both cases skip the rotation.
            applyRotation(rotation, (float) dimensions[0] / dimensions[1]);
        }
    }

    public final void applyRotation(int degree, float videoRatio) {
        if (videoRatio == 0 || videoRatio == Float.NEGATIVE_INFINITY || videoRatio == Float.POSITIVE_INFINITY) {
            DebugLog.warn(TAG, "setRotation, invalid ration: " + videoRatio);

        } else {
            // For quarter turns, flipX drives scaleY and flipY drives scaleX, which swaps the axis
            // each flag acts on in the view's unrotated frame.
            if (Math.abs(degree) == 90 || Math.abs(degree) == 270) {
                if (flipX)
                    setScaleY(-1);
                else
                    setScaleY(1);
                if (flipY)
                    setScaleX(-1);
                else
                    setScaleX(1);

            } else {
                if (flipX)
                    setScaleX(-1);
                else
                    setScaleX(1);
                if (flipY)
                    setScaleY(-1);
                else
                    setScaleY(1);
            }
            setRotation(degree);
        }
    }

    /**
     * Returns null for a null texture or, when create is false, for a texture that has no cached
     * Surface.
     */
    public static Surface getOrCreateSurface(SurfaceTexture surfaceTexture, boolean create) {
        if (surfaceTexture == null)
            return null;

        Surface surface = surfaceMap.get(surfaceTexture);
        if (surface == null && create) {
            surface = new Surface(surfaceTexture);
            surfaceMap.put(surfaceTexture, surface);
        }
        return surface;
    }

    /**
     * Returns the cached Surface, or null if there is none; the caller is responsible for
     * releasing it.
     */
    public static Surface removeSurface(SurfaceTexture surfaceTexture) {
        return surfaceMap.remove(surfaceTexture);
    }
}
