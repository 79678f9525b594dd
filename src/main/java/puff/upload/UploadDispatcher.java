/*
 * Process-wide holder of one CallDispatcher per client tag, all sharing one thread pool.
 * enqueueCall creates a tag's dispatcher on first use and passes the call on, and cancelByTag
 * cancels the calls of one tag. Each dispatcher reports idle here, and once every dispatcher has
 * nothing waiting or running, Cronet is shut down if its classes are in the app.
 */
package puff.upload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.net.quic.CronetHolder;

import app.puff.upload.log.Logger2;

public class UploadDispatcher implements CallDispatcher.IdleCallback {
  public final HashMap<String,CallDispatcher> callsByTag;
  public final ExecutorService executor;
  public static volatile UploadDispatcher instance;

  public UploadDispatcher() {
    callsByTag = new HashMap<>();
    // The SynchronousQueue holds no tasks, so each submit reuses an idle thread or starts a new
    // one, and the pool sets no cap; the running limit comes only from each CallDispatcher's
    // maxRequests. Idle threads beyond the one core thread end after 60 seconds.
    executor = new ThreadPoolExecutor(
        1,
        Integer.MAX_VALUE,
        60,
        TimeUnit.SECONDS,
        new SynchronousQueue<Runnable>(),
        okhttp3.internal.Util.threadFactory("Puff-thread", false));
  }

  public static UploadDispatcher getInstance(){
    if (instance == null){
      synchronized (UploadDispatcher.class) {
        if (instance == null){
          instance = new UploadDispatcher();
        }
      }
    }
    return instance;
  }

  @Override public void onIdle() {
    boolean isFinishALL = true;
    ArrayList<CallDispatcher> dispatchers;
    synchronized (this) {
      dispatchers = new ArrayList<>(callsByTag.values());
    }
    for (CallDispatcher dispatcher : dispatchers){
      if (!dispatcher.isIdle()) {
        isFinishALL = false;
        break;
      }
    }
    if (isFinishALL){
      notifyAllFinished();
    }
  }

  public void cancelByTag(String tag){
      CallDispatcher callDispatcher;
      synchronized (this) {
        callDispatcher = callsByTag.get(tag);
      }
      if (callDispatcher != null) {
          callDispatcher.cancelAll();
      }
  }

  public void enqueueCall(final UploadCall call, final String tag){
    CallDispatcher callDispatcher;
    synchronized (this) {
      callDispatcher = callsByTag.get(tag);
    }
    if (callDispatcher == null){
      synchronized (this) {
        callDispatcher = callsByTag.get(tag);
        if (callDispatcher == null) {
          // A tag's limit is taken from the config of its first call, and later calls with other
          // threadCount values share that dispatcher's limit.
          int threadCount = call.getClientConfig().threadCount;
          callDispatcher = new CallDispatcher(executor, threadCount, this);
          callsByTag.put(tag,callDispatcher);
        }
      }
    }
    callDispatcher.enqueue(call);
  }

  public final void notifyAllFinished() {
    Logger2.debug("onAllPuffAllFinished");
    try {
      //如果cronet打进包里了，关闭cronet
      Class.forName("org.chromium.net.CronetEngine");
      CronetHolder.shutdown3();
    } catch (Exception e){
      Logger2.debug("onAllPuffAllFinished() find cronet class fail.");
    }
  }
}
