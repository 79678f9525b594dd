/*
 * Passes one request's outcome to its ApiCallback and to the PayListener held in PayCache. Start,
 * result, failure and completion each forward to the matching callback method. Start also posts
 * the tag to the listener, and result, failure and completion each post an onFinish. Listener
 * calls are posted through MainThreadUtils.runOnMainThread, while ApiCallback methods run on the
 * calling thread.
 */
package g.p.r.c.network;

import android.content.Context;

import com.renvozo.pay.internal.network.ApiException;

import app.pay.errors.MainThreadUtils;
import app.state.holder.PayCache;
import pay.api.PayListener;

import java.util.HashMap;

/**
 * 将请求结果分发给回调，请求结束时通知 {@link PayListener}
 */
public class RequestPresenter<V> {
    public ApiCallback<V> callback;
    public String tag;
    public HashMap<String, String> params; // 请求参数
    public PayListener call;

    public RequestPresenter(Context activity, ApiCallback<V> callback, HashMap<String, String> params, String tag) {
        this.callback = callback;
        this.tag = tag;
        this.params = params;
        // Captures whatever listener PayCache holds at construction; a listener set later is not
        // seen by this presenter.
        this.call = PayCache.getInstance().getPayParams();
    }


    //在主线程通知结束并释放监听
    public final void cancelCall() {
        // The outer check avoids posting once the listener is cleared. The inner check lets only
        // the first posted run call onFinish, because later runs find call already null.
        if (call != null) {
            MainThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (call != null) {
                        call.onFinish();
                        call = null;
                    }
                }
            });
        }
    }

    public void onCompleteCall() {
        cancelCall();
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * An ApiException is routed to onApiError and any other throwable to onError; onComplete is
     * not called on this path.
     */
    public void onFailure(Throwable throwable) {
        cancelCall();
        if (callback != null) {
            if (throwable instanceof ApiException) {
                callback.onApiError((ApiException) throwable);
            } else {
                callback.onError(throwable);
            }
        }
    }

    /**
     * Does not call onComplete itself; ApiResponseHelper.enqueue follows it with onCompleteCall.
     */
    public void onResult(V value) {
        cancelCall();
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    /**
     * bindTag only posts the listener message, so callback.onStart may run before the listener
     * sees the tag.
     */
    public void onStartCall() {
        bindTag();
        if (callback != null) {
            callback.onStart();
        }
    }

    //在主线程把 tag 交给监听
    public final void bindTag() {
        // Sends the tag through onMessage only if the listener is still present when the posted
        // run executes.
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (call != null) {
                    call.onMessage(tag);
                }
            }
        });
    }
}
