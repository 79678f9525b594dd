/*
 * Synchronous texture output receiver that turns each rendered frame into a result for frame data
 * listeners. When enabled, mode 1 forwards the framebuffer itself as a FrameResult, and any other
 * mode reads the framebuffer into a Bitmap and sends a BitmapResult. Results go to the
 * FrameDataListener observers of the frame source given to setFrameSource. After that, queued
 * tasks that report themselves available are run, whether or not output is enabled.
 */
package media.output;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.state.AppState;
import graph.nodes.NodeServer;
import media.camera.listener.FrameDataListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;
import media.output.result.OutputResult;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import render.engine.DetectParams;
import render.engine.Frame;
import render.engine.FrameReader;
import render.engine.frame.RenderContract.FrameObserver;
import render.engine.output.OutputReceiver;
import app.gl.config.EglFactory;
import render.util.ImageDebug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TextureToBitmapReceiver extends OutputReceiver {


    public NodeServer frameSource;
    public List<FrameObserver> tasks = new ArrayList<>();
    public boolean enabled;
    /**
     * Volatile, so a value written by setMode on another thread is seen by onTextureOutput.
     */
    public volatile int mode;

    public TextureToBitmapReceiver(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return "ImageTexToBitmapOutputReceiver";
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public boolean isTextureOutput() {
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTextureOutput(Frame frame, FrameContext frameContext, int textureId) {
        if (enabled) {
            if (mode != 1) {
                convertTextureToBitmap(frame, frameContext, textureId);
            } else {
                handleBufferFrame(frame, frameContext, textureId);
            }
        }

        runTasks();

        return false;
    }

    @Override
    public void prepare(EglFactory e) {
    }

    public final void runTasks() {
        // Tasks are never removed, so each available task runs on every frame; the count is taken
        // once, so a task added during this loop waits for the next frame.
        int count = tasks.size();

        for (int i = 0; i < count; i++) {
            if (tasks.get(i).isAvailable()) {
                tasks.get(i).onFrame();
            }
        }
    }

    public final void convertTextureToBitmap(Frame frame, FrameContext frameContext, int framebuffer) {

        Bitmap dstBitmap;
        {

            DetectParams config = frame.getParams();
            FrameReader bitmapConverter = new FrameReader(config);
            Framebuffer src = frameContext.framebuffer;
            FrameReader.ReadRequest args = new FrameReader.ReadRequest();
            args.source = src;
            // The normalized rectangle from 0 to 1 on both axes reads the whole framebuffer
            // without cropping.
            args.cropRect = new RectF(0, 0, 1, 1);
            dstBitmap = bitmapConverter.readBitmap(args);
        }

        dispatchResult(new BitmapResult(dstBitmap));

    }

    public final void dispatchResult(OutputResult result) {
        // Without a frame source the count stays 0 and nothing is dispatched.
        ArrayList<CameraFeature> list = frameSource == null ? null :
                frameSource.getObserverList();
        int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            if (!(list.get(i) instanceof FrameDataListener)) {
                continue;
            }

            // Bitmap results go to onFrameDataWarning and framebuffer results to onFrameDataError,
            // each with a null first argument.
            if (result instanceof BitmapResult) {
                // With dump or trace enabled, the bitmap is saved once per matching listener,
                // under a name stamped with month, day, hour, minute and second.
                if ((AppState.Companion.getInstance().getConfig().isDumpEnabled() ||
                        AppState.Companion.getInstance().getConfig().isTraceEnabled()) && result != null) {
                    SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");//设置日期格式
                    String date = df.format(new Date());
                    ImageDebug.saveBitmap(((BitmapResult) result).getData(), "MTCameraSDK" + date + "final");
                }
                ((FrameDataListener) list.get(i)).onFrameDataWarning(null, (BitmapResult) result);
            } else if (result instanceof FrameResult) {
                ((FrameDataListener) list.get(i)).onFrameDataError(null, (FrameResult) result);
            }
        }
    }

    public void addTask(FrameObserver task) {
        tasks.add(task);
    }

    public final void handleBufferFrame(Frame frame, FrameContext frameContext, int framebuffer) {
        // The framebuffer is passed on as it is, with no pixel read.
        dispatchResult(new FrameResult(frameContext.framebuffer));
    }

    public void setFrameSource(NodeServer frameSource) {
        this.frameSource = frameSource;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
