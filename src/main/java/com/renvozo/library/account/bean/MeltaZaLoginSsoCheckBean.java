package com.renvozo.library.account.bean;

import java.io.Serializable;
import java.util.List;

/** The accounts of sibling apps that the server confirms for login sharing (SSO). */
public class MeltaZaLoginSsoCheckBean implements Serializable {

    public static class ResponseBean implements Serializable {
        public List<DataBean> access_token_list;

        public List<DataBean> getAccess_token_list() {
            return access_token_list;
        }
    }

    /** One sibling app's login: its app, client id and token, and the account it holds. */
    public static class DataBean implements Serializable {
        public String uid;
        public String app_name;
        public String icon;
        public String screen_name;
        public String avatar;
        public String client_id;
        public String access_token;
        public AccountVipBean vip;

        public String getApp_name() {
            return app_name;
        }

        /** Only status 1 counts as VIP, as for the history entries. */
        public boolean isVip() {
            return vip != null && vip.getStatus() == 1;
        }
    }
}
