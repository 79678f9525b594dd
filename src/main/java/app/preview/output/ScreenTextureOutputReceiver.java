/*
 * Draws camera frames onto an on-screen window surface and can redraw a cached frame on demand.
 * setSurface and prepare both go through tryInitWindowSurface, which builds the WindowSurface only
 * once both the surface object and the EGL factory are present; release and onDestroySurface tear
 * it down under the same monitor. Each onTextureOutput call clears the background when due, lets
 * calculateRect size and centre the frame inside the display rect, checks surface size and target
 * rect through RenderState, draws inside a scissor box and swaps buffers. The first frame after
 * the first-frame flag is set notifies the FrameObservers, and swap intervals feed slow-frame
 * tracking.
 */
package app.preview.output;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.MainThread;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import app.camera.util2.DebugLog2;
import app.gl.config.EglFactory;
import render.egl.WindowSurface;
import render.engine.CropInfo;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import render.engine.Frame;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.Texture;
import app.camera.diagnostics.StatisticsHolder;
import render.engine.frame.RenderContract.FrameObserver;
import render.engine.output.OutputReceiver;
import render.util.FrameMatrixHelper;
import render.util.ScreenClearPolicy;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ScreenTextureOutputReceiver extends OutputReceiver {
    public volatile CameraSize screenSize;
    public float[] transformMatrix;
    public int rotation;
    public volatile boolean rotated;
    public Long lastFrameTime;
    //已清屏次数
    public int clearCount ;
    public volatile Rect targetRect;
    public int[] textureIds = new int[1];
    public WindowSurface mDisplaySurface;
    public Object surface;
    /**
     * Sticky flag: onTextureOutput only ORs into it, so one interval over 200 ms keeps it true.
     */
    public boolean wasSlowFrame = false;
    public final CropInfo cropInfo = new CropInfo();
    public EglFactory eglCore;
    public List<FrameObserver> frameObservers = new ArrayList<>();
    public final RenderState state;
    public volatile boolean enableRenderToScreen = true;
    /**
     * Set by onScreenSizeChanged and consumed by swapIfNeeded once the window surface reports the
     * new size; this is separate from RenderState's own targetSizeChanged.
     */
    public volatile boolean targetSizeChanged = false;
    public volatile boolean isDrawNeedForceViewSurfaceSizeEqual = false;
    public volatile int backgroundColor = Color.BLACK;
    /**
     * Chooses the rect to draw into: true uses the per-frame rect and also requires it to match
     * RenderState's target rect, false uses the rect from setDisplayRect.
     */
    public volatile boolean useRect = true;

    /**
     * Set each time tryInitWindowSurface finds both inputs ready, and cleared after the first
     * drawn frame logs the pipeline end.
     */
    public boolean doActivePipeline;

    public ScreenTextureOutputReceiver() {
        state = new RenderState();
        screenSize = new CameraSize();
        // With useRect off, every frame is refused until setDisplayRect supplies a rect.
        targetRect = null;
        transformMatrix = EngineConstants.DEFAULT_TEXTURE_MATRIX;
        rotation = 1;
    }

    public void setUseFrameRect(boolean useFrameRect) {
        this.useRect = useFrameRect;
    }

    /** Whether the preview's builder asked for the input frame rate to be shown. */
    public volatile boolean inputFpsEnabled;

    public void setInputFpsEnabled(boolean inputFpsEnabled) {
        this.inputFpsEnabled = inputFpsEnabled;
    }
    @Override
    public String getName() {
        return "ScreenTextureOutputReceiver";
    }

    @Override
    public boolean makeCurrent() {
        if (mDisplaySurface != null) {
            return mDisplaySurface.makeCurrent();
        }
        return false;
    }

    @Override
    public boolean needsMakeCurrent() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public final void onFrameRenderComplete() {
        // The flag is cleared before notifying, so shouldDraw is false on later frames and
        // observers fire once each time the flag is set back to true.
        setFirstFrameRendering(false);
        int size = frameObservers.size();
        for (int i = 0; i < size; i++) {
            // Observers reporting themselves unavailable are skipped, not removed.
            if (frameObservers.get(i).isAvailable()) {
                frameObservers.get(i).onFrame();
            }
        }
    }

    public void setFirstFrameRendering(boolean rendering) {
        state.setFirstFrameRendered(rendering);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
  public void setForceRedraw(boolean isForceRedraw) {
        this.isDrawNeedForceViewSurfaceSizeEqual = isForceRedraw;
    }

    /**
     * 将纹理绘制到屏幕surface并交换缓冲区
     *
     * @return isRenderSuccess
     */
    @Override
    public boolean onTextureOutput(Frame displayState, FrameContext framebuffer, int oesTexture) {
        OnlineLogHelper.f("before_swap_buffer", 2);

        //渲染到surface-view
        if (!enableRenderToScreen) {
            // Returning false reports the frame as not rendered.
            return false;
        }
        if (mDisplaySurface == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.debug(getName(), "onOutPutTexture: mDisplaySurface is null!");
            }
            return false;
        }
        // Computed before drawing but acted on only after the swap; true only when the first-frame
        // flag is set and, if RenderState has recorded a size change, the window surface already
        // matches it.
        boolean firstFrameRender = state.shouldDraw(framebuffer);

        boolean clearEnabled = ScreenClearPolicy.shouldClear();
        // Only the first two frames after a reset get a full-surface clear, and only when
        // ScreenClearPolicy allows it; later frames only redraw inside the scissor box.
        if (clearCount < 2 && clearEnabled) {
            //清除背景
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            clearCount ++;
        }

        Rect rect ;
        if (useRect){
            rect = framebuffer.rect;
        } else {
            rect = targetRect;
        }
        if (rect == null) {
            return false;
        }
        // rotationFor replaces the frame's orientation with 90 when rotated is set; cropInfo is
        // filled and applied here, before any of the early returns below.
        calculateRect(rect,framebuffer.recording, rotationFor(framebuffer.width), framebuffer.cropRect, framebuffer.framebuffer.getWidth(), framebuffer.framebuffer.getHeight());
        cropInfo.apply();

        if (isDrawNeedForceViewSurfaceSizeEqual) {
            // While the surface has not reached the reported size, swapIfNeeded has already shown
            // the background, so returning true treats the frame as handled without drawing it.
            if (!swapIfNeeded()) {
                if(CameraLog.isEnabled()){
                    CameraLog.debug(getName(),"isDrawNeedForceViewSurfaceSizeEqual false");
                }
                return true;
            }
        }
        if (useRect){
            // A frame whose rect differs from the target rect held in RenderState, or that arrives
            // before any target rect was installed, is not drawn.
            if (!state.isTargetRectMatched(framebuffer)){
                return false;
            }
        }
        //更新变换矩阵
        updateTransformMatrix(framebuffer.height);
        float[] matrix = transformMatrix;


        final int textureId = oesTexture;
        textureIds[0] = textureId;
        final DetectParams params = displayState.getParams();
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // Rect uses a top-left origin while glScissor uses bottom-left, hence the flip: with
        // screen height 2000 and rect bottom 1500 the box starts at y 500. The scissor also hides
        // any part of the scaled frame that overhangs the rect.
        GLES20.glScissor(rect.left, screenSize.height - rect.bottom, rect.width(), rect.height());
        params.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, textureIds, GLES20.GL_TEXTURE_2D, 0, EngineConstants.DEFAULT_MVP_MATRIX, matrix);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        OnlineLogHelper.e("before_swap_buffer", 2);
        OnlineLogHelper.f("swap_buffer", 2);
        mDisplaySurface.swapBuffers();
        OnlineLogHelper.e("swap_buffer", 2);
        OnlineLogHelper.f("after_swap_buffer", 2);


        // Runs only after a successful swap, so observers hear of a frame that is actually on
        // screen.
        if (firstFrameRender) {//第一帧画面回调
            StatisticsHolder.getReporter().getBaseReporter().markEvent("handle_first_frame");
            if (doActivePipeline && DebugLog2.isEnabled()){
                DebugLog2.log(getName(),"-------------------------active pipeline end-------------------------",true);
                doActivePipeline = false;
            }
            onFrameRenderComplete();
        }

        // The first frame only records a start time; later frames log the interval between swaps
        // on the frame's timing record and feed it to isSlowFrame.
        if (lastFrameTime == null) {
            lastFrameTime = TimeUtil.now();
        } else {
            framebuffer.timing.startProcessAt("frame_render_interval", lastFrameTime);
            long currentTime = TimeUtil.now();
            framebuffer.timing.endProcessAt("frame_render_interval", currentTime);
            long frameTime = TimeUtil.toMillis(currentTime - lastFrameTime);
            wasSlowFrame = wasSlowFrame || isSlowFrame(frameTime);
            if (lastFrameTime != null) {
                lastFrameTime = currentTime;
            }
        }
        OnlineLogHelper.e("after_swap_buffer", 2);

        return true;
    }

    @Override
    public void prepare(EglFactory eglCore) {
        // Shares the monitor with setSurface, onDestroySurface and release, so
        // tryInitWindowSurface reads the surface and EGL factory as a pair.
        synchronized (this) {
            this.eglCore = eglCore;
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(getName(), "onPrepareGLContext eglCore:" + (this.eglCore != null) + ",surface:" + (surface != null), true);
            }
            tryInitWindowSurface(); //准备gl环境
        }
    }

    public static boolean isSlowFrame(long frameDuration) {
        // Budget is 1000 / 5 = 200 ms, i.e. slower than 5 frames per second; a 250 ms gap counts
        // as slow, exactly 200 ms does not.
        long frameBudgetMs = (long) (1000 / 5F);
        return frameDuration > frameBudgetMs;
    }

    @Override
    public void release() {
        if (DebugLog2.isEnabled()) {
            DebugLog2.log(getName(), "onReleaseGLContext", true);
        }
        synchronized (this) {
            if (mDisplaySurface != null) {
                if (DebugLog2.isEnabled()) {
                    DebugLog2.log(getName(), "onReleaseGLContext release surface success stop preview step(3/4)", true);
                }
                mDisplaySurface.release();
                mDisplaySurface = null;
            }
            // The surface object is kept, so a later prepare with a new EGL factory can rebuild
            // the window surface from it.
            eglCore = null;
        }

    }
    /**
     * 按源尺寸与目标尺寸计算统一缩放比例
     */
    public final float calculateScale(int sourceImageWidth, int sourceImageHeight, int targetWidth, int targetHeight) {
        // Ratios are source over target per axis. If the source is at least as large on both axes
        // the smaller ratio wins, if smaller on both the larger wins, and in the mixed case the
        // ratio of the axis where the source is not smaller is used. Example: source 1000x2000,
        // target 500x1000 gives min(2, 2) = 2; source 1000x2000, target 1200x1500 gives 2000 /
        // 1500 ≈ 1.33. A zero target gives an infinite or NaN float, not an exception.
        float uniformScale;
        float heightScale = sourceImageHeight * 1.0f / targetHeight;
        float widthScale = sourceImageWidth * 1.0f / targetWidth;
        if (sourceImageWidth >= targetWidth && sourceImageHeight >= targetHeight){//sourceImageWidth 大于 targetWidth，取缩小比例
            uniformScale= Math.min(widthScale, heightScale);
        } else if (sourceImageWidth < targetWidth && sourceImageHeight < targetHeight){//sourceImageWidth 小于 targetWidth，取放大比例
            uniformScale = Math.max(widthScale, heightScale);
        } else {
            if (sourceImageWidth < targetWidth){//sourceImageWidth 小于 targetWidth
                uniformScale=heightScale;
            } else {
                uniformScale=widthScale;
            }
        }
        return uniformScale;
    }

    public final int ceilScaled(float scale,int size) {
        // Rounds up so a fractional pixel becomes a whole one: 0.5 × 1001 = 500.5 becomes 501.
        float scaled = scale * size;
        return (int) Math.ceil(scaled);
    }


    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public final int rotationFor(int rotation) {
        // A rotated receiver always takes the non-swapping branch of calculateRect, whatever
        // orientation the frame reports.
        if (rotated) {
            return 90;
        }
        return rotation;
    }


    public void setScreenSize(int width, int height) {
        // A new object is assigned rather than mutated, so a reader that took the volatile
        // reference earlier keeps a consistent width and height; RenderState keeps its own copy.
        screenSize = new CameraSize(width, height);
        state.setScreenSize(screenSize);
    }

    public void setTargetRect(Rect rect) {
        state.setTargetRect(rect);
        // Resetting clearCount lets the next two frames clear the background around the new rect.
        clearCount = 0;
    }

    public final void calculateRect(Rect rect, boolean istaged, int  rotation, RectF cropRect, int textureWidth, int textureHeight) {
        int width;
        int height;
        CameraSize localScreenSize = this.screenSize;
        // With istaged set the viewport is exactly the rect, only flipped to GL's bottom-left
        // origin; otherwise the whole texture is scaled and centred on the rect.
        if (istaged) {
            cropInfo.width = rect.width() ;
            cropInfo.height = rect.height();
            cropInfo.x = rect.left;
            cropInfo.y = localScreenSize.height - rect.bottom;
        } else {
            float cropWidth;
            float cropHeight;
            // cropRect sizes are multiplied by texture sizes, so they act as fractions of the
            // texture; at 0 or 180 degrees both the crop axes and the texture axes are swapped.
            if (rotation != 0 && rotation != 180) {
                cropWidth = cropRect.width();
                cropHeight = cropRect.height();
            } else {
                cropWidth = cropRect.height();
                cropHeight = cropRect.width();
                //0或180度时, 纹理宽高需要置换
                int temp = textureWidth;
                textureWidth = textureHeight;
                textureHeight = temp;
            }
            width = ceilScaled(cropWidth, textureWidth);
            height = ceilScaled(cropHeight, textureHeight);
            // Worked case at 90 degrees: texture 1000x2000, crop 0.5x0.5, rect 1000x2000 with left
            // 0 and bottom 2000, screen height 2000. The crop is 500x1000, scale is 2, the whole
            // texture becomes 2000x4000, and x, y come out as -500, -1000, so the cropped region
            // is centred and fills the rect while the scissor hides the rest.
            float scale = calculateScale(rect.width(), rect.height(), width, height);
            width = ceilScaled(scale, textureWidth);
            height = ceilScaled(scale, textureHeight);

            // Negative offsets are expected when the scaled texture is larger than the rect;
            // integer division drops half a pixel on odd differences.
            int x = (rect.width() - width) / 2;
            int y = (rect.height() - height) / 2;
            cropInfo.width =width;
            cropInfo.height =height;
            //关系到图片裁切缩放中心区域
            cropInfo.x = rect.left + x;
            cropInfo.y = localScreenSize.height - rect.bottom + y;
        }
    }

    /**
     * 用于计算图片的位置
     *
     * @param cameraRect
     */
    public void setCameraRect(RectF cameraRect) {
        state.setCameraRect(cameraRect);
    }


    public void setSurface(Object surface) {
        synchronized (this) {
            this.surface = surface;
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(getName(), "onPrepareGLContext eglCore:" + (this.eglCore != null) + ",surface:" + (surface != null), true);
            }
            tryInitWindowSurface(); //准备gl环境
        }
    }

    /**
     * 销毁surface时释放windowSurface
     */
    @MainThread
    public void onDestroySurface(Object surface, boolean successful) {
        synchronized (this) {
            // When destruction was not successful the window surface is left alive, though the
            // surface reference may still be cleared below.
            if (successful && mDisplaySurface != null) {
                if (DebugLog2.isEnabled()) {
                    DebugLog2.log(getName(), "onDestroySurface release surface success ， stop preview step(3/4)", true);
                }
                mDisplaySurface.release();
                mDisplaySurface = null;
            }
            // Only forgets the surface if it is the one being destroyed, so a replacement set in
            // the meantime is kept.
            if (this.surface == surface) this.surface = null;
            // Zeroing the target size and the outer flag means size checks start afresh once a new
            // surface reports its size.
            state.clearTargetSize();
            targetSizeChanged = false;
        }
    }

    /**
     * 尝试初始化windowSurface，参数未就绪时跳过
     */
    public final void tryInitWindowSurface() {
        if (surface != null && eglCore != null) {
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(getName(), "tryIniWindowSurface", true);
            }
            // Repeated calls reuse the existing window surface; only a fresh one is registered
            // with RenderState, made current and given two background clears.
            if (mDisplaySurface==null){
                mDisplaySurface = new WindowSurface(eglCore, surface, false);
                state.setWindowSurface(mDisplaySurface);
                mDisplaySurface.makeCurrent();
                clearCount = 0;
            }
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(getName(), "preview prepare end prepare preview step(3/4)", true);
            }
            doActivePipeline = true;
        } else {
            if (DebugLog2.isEnabled()) {
                DebugLog2.log(getName(), "tryIniWindowSurface but not all params ready", true);
            }
        }
    }


    public void setRenderToScreenEnabled(boolean enabled) {
        this.enableRenderToScreen = enabled;
    }

    /**
     * 更新首帧状态及目标rect
     */
    public void setFirstFrameRenderStatus(boolean firstFrame, TargetRect targetRect) {
        // Installs the new TargetRect together with the flag under one write lock, so
        // isTargetRectMatched never sees one updated without the other.
        state.setFirstFrameRendered(firstFrame, targetRect);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    /**
     * 用于每次绘制更新真实的矩阵参数
     */
    public final void updateTransformMatrix(int targetHeight) {
        // Recomputed on every draw from the current rotation, so setRotation takes effect on the
        // next frame.
        transformMatrix = FrameMatrixHelper.getTransformMatrix(rotation, targetHeight);
    }

    public void onScreenSizeChanged(int w, int h) {
        state.setTargetSize(w, h);
        targetSizeChanged = true;
    }

    public void setDisplayRect(Rect displayRect) {
        // Copied so later changes to the caller's Rect do not move the drawing area.
        this.targetRect = new Rect(displayRect);
    }

    //直接将图片画在Surface上
    public boolean drawCachedFrameToScreen(Framebuffer framebuffer, DrawInfo drawInfo, DetectParams resultParams) {
        if (!enableRenderToScreen) {
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"drawCachedFrameToScreen: enableRenderToScreen is false!");
            }
            return false;
        }

        if (mDisplaySurface == null) {
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"drawCachedFrameToScreen: mDisplaySurface is null!");
            }
            return false;
        }

        Texture texture = null;
        if (framebuffer != null) {
            texture = framebuffer.getTexture();
        }
        if (texture == null) {
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"drawCachedFrameToScreen: texture is null!");
            }
            return false;
        }

        if (!drawInfo.valid) {
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"drawCachedFrameToScreen: drawInfo is invalid!");
            }
            return false;
        }

        // This path makes the surface current itself before touching GL state.
        if (!makeCurrent()) {
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"drawCachedFrameToScreen: glMakeCurrent error!");
            }
            return false;
        }

        // Unlike onTextureOutput, the whole surface is cleared every time before the cached frame
        // is drawn.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Set background color
        GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
        // Clear surface
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        Rect rect;
        if (useRect){
            rect = drawInfo.displayRect;
        } else {
            rect = targetRect;
        }
        // A zero-sized rect is logged but still drawn; only a null rect stops the redraw.
        if (rect == null || (rect.width() ==0 || rect.height() == 0)){
            CameraLog.error(getName(),"displayRect error!! value:"+rect);
            if (rect == null) {
                return false;
            }
        }
        // Layout comes from the DrawInfo snapshot taken when the frame was cached, while the
        // texture size comes from the cached texture itself.
        calculateRect(rect,drawInfo.textureCut, rotationFor(drawInfo.orientation), drawInfo.cropRect, texture.getWidth(), texture.getHeight());
        cropInfo.apply();

        //更新变换矩阵
        updateTransformMatrix(drawInfo.transformOrientation);
        float[] matrix = transformMatrix;

        final int textureId = texture.getTextureId();
        textureIds[0] = textureId;

        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

        CameraSize localScreenSize = this.screenSize;
        if(CameraLog.isEnabled()){
            CameraLog.debug(getName(),"drawCachedFrameToScreen screenSize:"+localScreenSize+" displayRect:"+drawInfo.displayRect+" isTextureCut:"+drawInfo.textureCut);
        }

        GLES20.glScissor(rect.left, localScreenSize.height - rect.bottom,
                rect.width(), rect.height());
        // The caller supplies the params used to draw, such as those held by
        // CachedTextureOutputReceiver.
        resultParams.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, textureIds, GLES20.GL_TEXTURE_2D, 0, EngineConstants.DEFAULT_MVP_MATRIX, matrix);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);

        mDisplaySurface.swapBuffers();
        return true;
    }

    /**
     * Layout snapshot of one frame, filled by CachedTextureOutputReceiver.onTextureOutput and read
     * by drawCachedFrameToScreen; valid goes false when that cache is released.
     */
    public static class DrawInfo {
        public Rect displayRect = new Rect();
        public boolean textureCut;
        public int orientation;
        public int transformOrientation;
        public final RectF cropRect = new RectF();
        public boolean valid;
    }

    public static class TargetRect {

        public Rect rect;
        /**
         * 设置目标rect
         *
         * @param rect
         */
        public TargetRect(Rect rect) {
            // Keeps the given Rect itself, whereas update copies into an owned Rect, allocating
            // one if it is null.
            this.rect =  rect;
        }

        public void update(Rect rect) {
            if (this.rect == null) {
                this.rect = new Rect();
            }
            this.rect.set(rect);
        }

        public boolean matches(Rect rect) {
            // Either side null counts as no match, so frames are refused until a target rect
            // exists.
            if (this.rect != null && rect != null) {
                return this.rect.equals(rect);
            } else {
                return false;
            }
        }
    }

    public class RenderState{

        /**
         * lock guards firstFrameRendered and targetRect; screenSizeLock and rectLock guard the
         * writes to screenSize and cameraRect.
         */
        public ReadWriteLock lock = new ReentrantReadWriteLock();
        public final CameraSize screenSize;
        public ReadWriteLock screenSizeLock;
        public ReadWriteLock rectLock;
        public volatile CameraSize targetSize;
        /**
         * Set by setTargetSize and never cleared in this class, so once any size change is
         * reported every later shouldDraw compares against the window surface size.
         */
        public AtomicBoolean targetSizeChanged;
        public final RectF cameraRect ;
        public volatile boolean firstFrameRendered;
        public volatile TargetRect targetRect;
        public WindowSurface windowSurface;

        public RenderState(){
            cameraRect = new RectF();
            screenSize = new CameraSize();
            screenSizeLock = new ReentrantReadWriteLock();
            rectLock = new ReentrantReadWriteLock();
            targetSize = new CameraSize();
            targetSizeChanged = new AtomicBoolean();
        }


        public final void clearTargetSize() {
            targetSize.setSize(0, 0);
        }

        public boolean shouldDraw(FrameContext framebuffer){
            // Requires windowSurface to be set, which tryInitWindowSurface does before
            // onTextureOutput can get past its null check.
            boolean surfaceViewSizeOK =  true;
            if (targetSizeChanged.get() && !isTargetSizeMatched()) {
                if(CameraLog.isEnabled()){
                    CameraLog.error(getName(), "SurfaceView surface size changed or not yet," +
                            "mTargetSize:" + targetSize.width + "x" + targetSize.height +
                            "mWindowSurface:" + windowSurface.getWidth() + "x" + windowSurface.getHeight());
                }
                surfaceViewSizeOK = false;
            }
            return surfaceViewSizeOK && isFirstFrameRendered();
        }
        public final boolean isFirstFrameRendered() {
            lock.readLock().lock();
            try {
                return firstFrameRendered;
            } finally {
                lock.readLock().unlock();
            }
        }
        public boolean isTargetRectMatched(FrameContext frameBuffer) {
            lock.readLock().lock();
            boolean match = false;
            try {
                if (targetRect != null) {
                    match = targetRect.matches(frameBuffer.rect);
                }
            } finally {
                lock.readLock().unlock();
            }
            return match;
        }
        public boolean isTargetSizeMatched() {
            return targetSize.matches(windowSurface.getWidth(), windowSurface.getHeight());
        }
        public void setTargetRect(Rect rect) {
            lock.writeLock().lock();
            // Before setFirstFrameRenderStatus installs a TargetRect this does nothing; afterwards
            // it copies into the existing one.
            if (targetRect != null) {
                targetRect.update(rect);
            }
            lock.writeLock().unlock();
        }
        public void setTargetSize(int width, int height) {
            targetSize = new CameraSize(width, height);
            targetSizeChanged.set(true);
        }

        public void setScreenSize(CameraSize screenSize) {
            screenSizeLock.writeLock().lock();
            this.screenSize.copyFrom(screenSize);
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"setScreenSize,size:"+screenSize.toString());
            }
            screenSizeLock.writeLock().unlock();
        }
        public void setCameraRect(RectF rectF) {
            rectLock.writeLock().lock();
            this.cameraRect.set(rectF);
            rectLock.writeLock().unlock();
        }

        public void setWindowSurface(WindowSurface windowSurface) {
            this.windowSurface = windowSurface;
        }


        public void setFirstFrameRendered(boolean firstFrameRendered) {
            lock.writeLock().lock();
            this.firstFrameRendered = firstFrameRendered;
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"updateFirstFrameRenderStatus:"+this.firstFrameRendered);
            }
            lock.writeLock().unlock();
        }
        public void setFirstFrameRendered(boolean firstFrameRendered, TargetRect targetRect) {
            lock.writeLock().lock();
            this.targetRect = targetRect;
            this.firstFrameRendered = firstFrameRendered;
            if(CameraLog.isEnabled()){
                CameraLog.debug(getName(),"updateFirstFrameRenderStatus:"+this.firstFrameRendered);
            }
            lock.writeLock().unlock();
        }
    }


    public final boolean swapIfNeeded() {
        boolean sizeOK = true;
        boolean forceClear = false;
        // When a size change is pending and the surface now matches, the flag is cleared and one
        // blank frame is swapped to flush old content; while it does not match, every call swaps a
        // blank frame and returns false.
        if (targetSizeChanged) {
            if(state.isTargetSizeMatched()){
                targetSizeChanged = false;
                forceClear = true;
            } else {
                sizeOK = false;
            }
        }

        if (forceClear) {
            if (CameraLog.isEnabled()) {
                CameraLog.debug(getName(), "force swap buffer");
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mDisplaySurface.swapBuffers();
        }

        if (!sizeOK) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mDisplaySurface.swapBuffers();
        }
        return sizeOK;
    }


    public void addFrameObserver(FrameObserver frameObserver) {
        // Observers are notified in insertion order, and an observer added twice is notified
        // twice.
        frameObservers.add(frameObserver);
    }


}
