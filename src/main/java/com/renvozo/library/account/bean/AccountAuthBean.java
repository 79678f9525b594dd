package com.renvozo.library.account.bean;

import java.io.Serializable;
import java.util.List;

/** The web hosts that the account pages' cookies are written for, grouped as the server sends them. */
public class AccountAuthBean implements Serializable {

    public static class ResponseBean implements Serializable {
        private List<Cookies> data;

        public List<Cookies> getData() {
            return data;
        }
    }

    public static class Cookies implements Serializable {
        private List<AuthBean> cookies;

        public List<AuthBean> getCookies() {
            return cookies;
        }
    }

    /** One host (and its cookie domain) and the client id its cookie names. */
    public static class AuthBean implements Serializable {
        private String host;
        private String domain;
        private String client_id;

        public String getHost() {
            return host;
        }

        public String getDomain() {
            return domain;
        }

        public String getClient_id() {
            return client_id;
        }
    }
}
