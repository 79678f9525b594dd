/*
 * Keeps the camera's listener lists and its open, switching and previewing state, and sends camera
 * events to those listeners for the subclasses that drive the hardware. Every notify method except
 * notifyPreviewFrame wraps its loop in a Runnable posted to the main looper, so listeners run
 * later on the main thread. Preview frames are delivered at once on the calling thread. A
 * HandlerThread, started by the constructor and stopped by release, gives subclasses a queue for
 * camera work through postToCameraThread. Three CameraInfoImpl references stand for the open,
 * target and previewing cameras, and the is-methods only check whether they are null or equal.
 */
package app.camera.controller;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.basecamera.CameraInfoImpl;
import com.renvozo.library.account.util.MeltaZaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseCamera implements CameraApi {
    public List<CameraStateListener> stateListeners = new ArrayList<>();
    public List<PictureListener> pictureListeners = new ArrayList<>();
    public List<ShutterListener> shutterListeners = new ArrayList<>();
    public List<AutoFocusListener> autoFocusListeners = new ArrayList<>();
    public List<CameraErrorListener> errorListeners = new ArrayList<>();
    /**
     * This is a CopyOnWriteArrayList because notifyPreviewFrame iterates it on a worker thread
     * while listeners are added or removed from the main thread. Each loop walks a snapshot, so a
     * change made mid-frame takes effect from the next frame and never throws.
     */
    public List<PreviewFrameListener> frameListeners = new CopyOnWriteArrayList<>();
    /**
     * Filled by addCameraInfo and searched by getCameraInfo; no method in this class removes
     * entries.
     */
    public List<CameraInfoImpl> cameraInfos = new ArrayList<>();
    /**
     * Non-null while a camera is open, and read by isCameraOpen and isTargetActive. No method in
     * this class assigns it, so subclasses set and clear it.
     */
    public CameraInfoImpl activeInfo;
    /**
     * The camera being switched to; while it is non-null, isSwitching is true and
     * getTargetCameraId returns its id.
     */
    public CameraInfoImpl targetInfo;
    /**
     * While non-null, isPreviewing is true and getCameraId returns its id.
     */
    public CameraInfoImpl currentInfo;
    /**
     * Created by startCameraThread and set to null by stopCameraThread together with
     * cameraHandler, so both are null once release has run its stop task.
     */
    public HandlerThread cameraThread;
    public Handler cameraHandler;
    /**
     * Bound to the main looper when the field is initialized, so it is valid whichever thread
     * constructs the object. It is never replaced or cleared.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the camera thread right away, so each instance owns a live thread until release stops
     * it.
     */
    public BaseCamera() {

        startCameraThread();
    }

    /**
     * The picture is captured by the Runnable, so listeners see it only when the main looper runs
     * the task, after this method has returned.
     */
    public void notifyPictureCaptured(final MTCamera.PictureInfo picture) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The index loop rereads size() on each pass, so a listener that removes itself
                // during its callback causes no exception, but the next listener is skipped. For
                // example, with listeners A, B, C, if A removes itself at i=0, B shifts to index
                // 0, the loop moves to i=1 and calls C.
                for (int i = 0; i < pictureListeners.size(); i++) {
                    pictureListeners.get(i).onPictureCaptured(picture);
                }
            }
        });
    }

    public void notifyShutter() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < shutterListeners.size(); i++) {
                    shutterListeners.get(i).onShutter();
                }
            }
        });
    }

    public void notifyAutoFocusStart() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusStart();
                }
            }
        });
    }

    public void notifyAutoFocusMove() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusMove();
                }
            }
        });
    }

    public void notifyAutoFocusEnd() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusEnd();
                }
            }
        });
    }

    public void notifyAutoFocusCancel() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < autoFocusListeners.size(); i++) {
                    autoFocusListeners.get(i).onAutoFocusCancel();
                }
            }
        });
    }

    /**
     * Unlike the other notify methods, this does not post: listeners run synchronously on the
     * caller's thread, in list order. All of them receive the same array instance, so a listener
     * that modifies it changes what later listeners see.
     */
    @WorkerThread
    public void notifyPreviewFrame(byte[] data) {
        for (PreviewFrameListener listener : frameListeners) {
            listener.onPreviewFrame(data);
        }
    }

    public void notifyCameraStarted() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraStarted(BaseCamera.this);
                }
            }
        });
    }

    public void notifyCameraOpened() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraOpened(BaseCamera.this);
                }
            }
        });
    }

    public void notifyCameraSwitched() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraSwitched(BaseCamera.this);
                }
            }
        });
    }

    public void notifyCameraPrepared() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraPrepared(BaseCamera.this);
                }
            }
        });
    }

    public void notifyPreviewReady() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewReady(BaseCamera.this);
                }
            }
        });
    }

    public void notifyCameraClosed() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraClosed(BaseCamera.this);
                }
            }
        });
    }

    public void notifyFocusModeChanged(final MTCamera.FocusMode focusMode) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFocusModeChanged(focusMode);
                }
            }
        });
    }

    public void notifyFlashModeChanged(final MTCamera.FlashMode flashMode) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onFlashModeChanged(flashMode);
                }
            }
        });
    }

    public void notifyPictureStart() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); i++) {
                    pictureListeners.get(i).onPictureStart();
                }
            }
        });
    }

    public void notifyPictureSizeChanged(final MTCamera.PictureSize pictureSize) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPictureSizeChanged(pictureSize);
                }
            }
        });
    }

    public void notifyCameraInfoChanged(@NonNull final CameraInfoImpl cameraInfo) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraInfoChanged(BaseCamera.this, cameraInfo);
                }
            }
        });
    }

    /**
     * Reports to stateListeners through onCameraError; notifyError below reports to the separate
     * errorListeners list, so reaching both sets takes both calls.
     */
    public void notifyCameraError(@NonNull final MTCamera.CameraError error) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onCameraError(BaseCamera.this, error);
                }
            }
        });
    }

    public void notifyPreviewSizeChanged(final MTCamera.PreviewSize previewSize) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stateListeners.size(); i++) {
                    stateListeners.get(i).onPreviewSizeChanged(previewSize);
                }
            }
        });
    }

    public void notifyPictureEnd() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pictureListeners.size(); i++) {
                    pictureListeners.get(i).onPictureEnd();
                }
            }
        });
    }

    public void notifyPictureFinished() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // This uses a for-each iterator, unlike the index loops above. Picture listeners
                // must not be added or removed from inside onPictureFinished, because the
                // ArrayList iterator would throw ConcurrentModificationException.
                for (PictureListener listener : pictureListeners) {
                    listener.onPictureFinished();
                }
            }
        });
    }

    public void notifyError(final MTCamera.CameraError cameraError) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The same for-each rule applies here: errorListeners must not change from inside
                // onError.
                for (CameraErrorListener listener : errorListeners) {
                    listener.onError(cameraError);
                }
            }
        });
    }

    /**
     * A linear scan that returns the first entry whose id equals cameraId. It returns null when
     * nothing matches, including when cameraInfos is empty.
     */
    public CameraInfoImpl getCameraInfo(String cameraId) {
        for (CameraInfoImpl info : cameraInfos)
            if (info.getCameraId().equals(cameraId))
                return info;
        return null;
    }

    /**
     * Cancels only pending posts of this same Runnable instance, such as one given earlier to
     * postToMainThreadDelayed. The notify methods create a new anonymous Runnable each time, so
     * their posts cannot be cancelled through here.
     */
    public void removeMainCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public void postToCameraThread(Runnable runnable){
        // The field is copied to a local, so a stopCameraThread that clears it between the check
        // and the post cannot cause a NullPointerException. Once the thread is stopped, the
        // runnable is silently dropped.
        Handler handler = cameraHandler;
        if(handler!= null){
            handler.post(runnable);
        }
    }

    public void postToMainThread(Runnable runnable){
        mainHandler.post(runnable);
    }

    /**
     * The delay is measured on the main looper's uptime clock; a delay of 0 behaves like
     * postToMainThread.
     */
    public void postToMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Appends without a duplicate check, so registering the same id twice leaves getCameraInfo
     * returning the first entry.
     */
    public void addCameraInfo(CameraInfoImpl camera) {
        cameraInfos.add(camera);
    }

    public void setCurrentInfo(CameraInfoImpl camera){
        currentInfo = camera;
    }

    /**
     * Passing null ends the switching state that isSwitching reports.
     */
    public void setTargetInfo(CameraInfoImpl camera){
        targetInfo = camera;
    }

    @MainThread
    public void startCameraThread(){
        MeltaZaLog.log("Start camera thread.");
        cameraThread = new HandlerThread("MTCameraThread");
        cameraThread.start();
        // getLooper blocks until the new thread has prepared its looper, so cameraHandler is
        // usable as soon as this returns.
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @MainThread
    public void stopCameraThread(){
        MeltaZaLog.log("Stop camera thread.");
        if (cameraThread == null)
            return;
        // quitSafely, available from API 18, still delivers messages that are already due and
        // drops only future delayed ones. Older platforms offer only quit, which drops every
        // pending message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // An already stopped thread returns early above.
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        // Clearing both fields turns later postToCameraThread calls into no-ops and makes
        // getCameraHandler return null.
        cameraThread = null;
        cameraHandler = null;
    }

    @Override
    public Handler getCameraHandler() {
        return cameraHandler;
    }

    @Override
    public void addOnPreviewFrameListener(PreviewFrameListener listener) {
        // Null is ignored. Duplicates are allowed, so a listener added twice receives each frame
        // twice.
        if(listener != null)
            frameListeners.add(listener);
    }

    @Override
    public void removeOnPreviewFrameListener(PreviewFrameListener listener) {
        if(listener != null)
            frameListeners.remove(listener);
    }

    @Override
    public void addOnShutterListener(ShutterListener listener) {
        // The only add method that rejects duplicates; the other add methods append the same
        // listener again.
        if(listener != null && !shutterListeners.contains(listener))
            shutterListeners.add(listener);
    }

    @Override
    @MainThread
    public void addOnCameraStateChangedListener(CameraStateListener listener) {
        if(listener != null)
            stateListeners.add(listener);
    }

    @Override
    @MainThread
    public void removeOnCameraStateChangedListener(CameraStateListener listener) {
        // List.remove(Object) drops only the first occurrence, so a listener added twice must be
        // removed twice.
        if(listener != null)
            stateListeners.remove(listener);
    }

    @Override
    public void addOnCameraErrorListener(CameraErrorListener listener) {
        if(listener != null)
            errorListeners.add(listener);
    }

    @Override
    @MainThread
    public void removeOnCameraErrorListener(CameraErrorListener listener) {
        if(listener != null)
            errorListeners.remove(listener);
    }

    @Override
    @MainThread
    public void addOnTakeJpegPictureListener(PictureListener listener) {
        if(listener != null)
            pictureListeners.add(listener);
    }

    @Override
    @MainThread
    public void removeOnTakeJpegPictureListener(PictureListener listener) {
        if (listener != null)
            pictureListeners.remove(listener);
    }

    @Override
    public void addOnAutoFocusListener(AutoFocusListener listener) {
        if (listener != null)
            autoFocusListeners.add(listener);
    }

    @Override
    public void removeOnAutoFocusListener(AutoFocusListener listener) {
        if (listener != null)
            autoFocusListeners.remove(listener);
    }

    @Override
    public boolean isCameraOpen() {
        return activeInfo != null;
    }

    @Override
    public boolean isPreviewing() {
        return currentInfo != null;
    }

    @Override
    public boolean isSwitching() {
        return targetInfo != null;
    }

    @Override
    public boolean isTargetActive() {
        // Compares references, so two distinct CameraInfoImpl objects for the same camera id count
        // as unequal. It is also true when both are null, for example when no camera is open and
        // no switch is pending.
        return activeInfo == targetInfo;
    }

    @Override
    @MainThread
    public void release() {
        // Close is requested before the stop task is posted, so any work closeCamera queues on the
        // camera thread runs ahead of that task.
        if(isCameraOpen())
            closeCamera();
        // The stop runs as a task on the camera thread itself, after everything queued before it.
        // If the thread was already stopped, cameraHandler is null and the post is dropped.
        postToCameraThread(new Runnable() {
            @Override
            public void run() {
                MeltaZaLog.log("Release camera.");
                stopCameraThread();
            }
        });
    }

    @Override
    @Nullable
    public String getCameraId() {
        // Returns null when nothing is previewing, because it reads currentInfo rather than
        // activeInfo.
        return currentInfo != null ? currentInfo.getCameraId() : null;
    }

    @Override
    @Nullable
    public String getTargetCameraId(){
        return targetInfo != null ? targetInfo.getCameraId() : null;
    }

}
