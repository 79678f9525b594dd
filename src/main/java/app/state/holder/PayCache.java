/*
 * Keeps one shared holder for the current pay listener, session id and callback URL, created
 * lazily by getInstance. The fields are plain, unsynchronized values, so a getter returns whatever
 * a caller last set. RequestPresenter reads the listener from here when it is built.
 */
package app.state.holder;

import androidx.annotation.RestrictTo;

import pay.api.PayListener;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PayCache {
    public static volatile PayCache instance;

    public PayListener payParams;
    public String sessionId;

    public String callbackUrl;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * check inside the lock stops two racing threads from each creating an instance.
     */
    public static PayCache getInstance() {
        if (instance == null) {
            synchronized (PayCache.class) {
                if (instance == null) {
                    instance = new PayCache();
                }
            }
        }
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public PayListener getPayParams() {
        return payParams;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPayParams(PayListener payParams) {
        this.payParams = payParams;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
