/*
 * Callback for one API request, with hooks for start, a parsed result, a server-reported
 * ApiException, any other failure, and completion.
 */
package g.p.r.c.network;

import com.renvozo.pay.internal.network.ApiException;

public interface ApiCallback<T> {
    void onStart();

    void onSuccess(T data);

    void onApiError(ApiException e);

    void onError(Throwable e);

    void onComplete();
}
