package com.renvozo.library.account.bean;

/** The account server's answer to whether this login was taken offline, with the text to show. */
public class MeltaZaCheckOfflineBean extends MeltaZaBaseBean {

    private AccountApiResult.MetaBean meta;
    private ResponseBean response;

    public AccountApiResult.MetaBean getMeta() {
        return meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean extends MeltaZaBaseBean {
        private int offline;
        private String text;

        public int getOffline() {
            return offline;
        }

        public String getText() {
            return text;
        }
    }
}
