// Stand-in for the Honor push SDK's status codes.
package com.hihonor.push.sdk.internal;

public enum HonorPushErrorEnum {
    SUCCESS(0);

    public final int statusCode;

    HonorPushErrorEnum(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
