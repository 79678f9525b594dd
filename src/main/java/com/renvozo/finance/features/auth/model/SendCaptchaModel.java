/*
 * Holds the reply to a captcha send request: a success flag, a note string and an account object.
 * The nested AccountModel gives an avatar, a screen name, a uid, linked external platforms and a
 * logged-off status, with snake_case JSON keys mapped by @SerializedName.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

/**
 * 发送验证码返回信息
 */
public class SendCaptchaModel extends EmptyResponse {
    private AccountModel account;

    /**
     * Read from is_success. A missing key leaves it false, the same as an explicit failure.
     */
    @SerializedName(value = "is_success")
    private boolean isSuccess;
    private String note;

    public AccountModel getAccount() {
        return account;
    }

    public String getNote() {
        return note;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setAccount(AccountModel account) {
        this.account = account;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public static class AccountModel extends EmptyResponse {
        private String avatar;

        @SerializedName(value = "external_platforms")
        private String[] externalPlatforms;

        @SerializedName(value = "screen_name")
        private String screenName;

        /**
         * Mapped from status_log_off, and false when the key is absent.
         */
        @SerializedName(value = "status_log_off")
        private boolean statusLogOff;
        /**
         * A long, so user ids beyond the int range are kept. An absent uid reads as 0.
         */
        private long uid;

        public String getAvatar() {
            return avatar;
        }

        public String[] getExternalPlatforms() {
            return externalPlatforms;
        }

        public String getScreenName() {
            return screenName;
        }

        public long getUid() {
            return uid;
        }

        public boolean isStatusLogOff() {
            return statusLogOff;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setExternalPlatforms(String[] externalPlatforms) {
            this.externalPlatforms = externalPlatforms;
        }

        public void setScreenName(String screenName) {
            this.screenName = screenName;
        }

        public void setStatusLogOff(boolean statusLogOff) {
            this.statusLogOff = statusLogOff;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
