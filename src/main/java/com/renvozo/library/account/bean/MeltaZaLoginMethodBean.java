package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The server's answer to a login-method lookup: a message and the account's login methods. */
public class MeltaZaLoginMethodBean implements Serializable {

    public ResponseBean response = new ResponseBean();

    /** A result that only shows the given message. */
    public static MeltaZaLoginMethodBean create(String msg) {
        MeltaZaLoginMethodBean bean = new MeltaZaLoginMethodBean();
        bean.response.msg = msg;
        return bean;
    }

    public static class ResponseBean implements Serializable {
        public String msg;
        public MethodBean[] method_list;
    }

    public static class MethodBean implements Serializable {
        public String method;
        public String content;
    }
}
