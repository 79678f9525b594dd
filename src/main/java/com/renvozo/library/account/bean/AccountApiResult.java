/*
 * Wraps each account server answer as a meta block plus a typed response, with isSuccess as the
 * success test. A fresh result counts as a failure until its code is set to 0.
 */
package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The account server's answer: a meta block (code 0 is success) and the response data. */
public class AccountApiResult<T> implements Serializable {

    private MetaBean meta;
    private T response;

    /**
     * The default meta keeps code -1, so new AccountApiResult().isSuccess() is false.
     */
    public AccountApiResult() {
        this(new MetaBean());
    }

    public AccountApiResult(MetaBean meta) {
        this.meta = meta;
    }

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    /** The same as {@link #getResponse()}. */
    public T getData() {
        return response;
    }

    /**
     * A null meta counts as failure instead of throwing; code 0 gives true, while -1 or any other
     * code gives false.
     */
    public boolean isSuccess() {
        return meta != null && meta.getCode() == 0;
    }

    public static class MetaBean implements Serializable {
        /**
         * Starts at -1, so a meta whose code was never set reads as failed.
         */
        private int code = -1;
        private String msg;
        private String error;
        private String sid;

        public MetaBean() {
        }

        public MetaBean(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        /**
         * Same test as the outer isSuccess, but without its null check on meta.
         */
        public boolean isSuccess() {
            return code == 0;
        }
    }
}
