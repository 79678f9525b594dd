/*
 * Gson-mapped reply envelope whose JSON keys msg, code and data fill a description string, an
 * integer response code and a typed ListResponse payload; it is Serializable and extends
 * BaseModel.
 */
package com.renvozo.finance.data.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseListResponse<T> extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1736555174786656870L;

    @SerializedName("msg")
    public String message;    //对响应码的描述

    @SerializedName("code")
    private int code;  //响应码

    @SerializedName("data")
    private ListResponse<T> listResponse;

    public int getCode() {
        return code;
    }

    public ListResponse<T> getListResponse() {
        return listResponse;
    }

    public String getMessage() {
        return message;
    }

}
