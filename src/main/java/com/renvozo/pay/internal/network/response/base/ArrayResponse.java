/*
 * A pay server answer whose data is a list of items.
 */
package com.renvozo.pay.internal.network.response.base;

import java.util.List;

public class ArrayResponse<T> extends BaseResponse {
    public List<T> data;
}
