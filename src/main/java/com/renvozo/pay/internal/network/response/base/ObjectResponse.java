/*
 * A pay server answer whose data is a single T.
 */
package com.renvozo.pay.internal.network.response.base;

public class ObjectResponse<T> extends BaseResponse {
    public T data;
}
