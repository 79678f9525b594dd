/*
 * Adapts OkHttp's Callback to a single onResult(String). It delivers the body text on a response,
 * and null on failure, on a null response or on any exception while reading the body; the HTTP
 * status is not checked.
 */
package app.net.http.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseCallback implements Callback {
    public abstract void onResult(String result);

    @Override
    public void onFailure(Call call, IOException e) {
        onResult(null);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response!=null) {
                String  result = response.body().string();
                onResult(result);
            }else {
                onResult(null);
            }
        }catch (Exception e) {
            onResult(null);
        }

    }
}
