package com.renvozo.library.account.bean;

import java.io.Serializable;

/** Whether a phone's account exists, and whether it is being or has been deleted. */
public class MeltaZaUserStatusBean implements Serializable {

    public static class ResponseBean implements Serializable {
        public int exist;
        public int log_off_audit;
        public int log_off;
    }
}
