package com.renvozo.library.account.bean;

import java.io.Serializable;

/** The account server's web token for the account pages. */
public class MeltaZaFuzzyTokenBean implements Serializable {

    public static class ResponseBean implements Serializable {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
