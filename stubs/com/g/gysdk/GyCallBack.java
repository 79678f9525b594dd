// Stand-in for the carrier one-tap login SDK's callback (com.g.gysdk, not on Maven Central).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
