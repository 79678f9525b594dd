package com.renvozo.finance.data.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result read from the finance server's response JSON keys "code", "msg" and "data"; code 100000
 * is success.
 */
public class BaseResponse<T> extends BaseModel {

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String message;

    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
