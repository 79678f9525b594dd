package com.renvozo.library.account.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.library.account.bean.MeltaZaLoginConnectBean;

import app.account.ui.AccountTokenStore;

/**
 * What opens an account web page: the client id, the page and where it redirects, and how it
 * behaves. The login getters read the stored login of the client id.
 */
public class MeltaZaExtra implements Parcelable {

    public String clientId;
    public boolean enabled;
    public boolean closeOnFinish;
    public boolean needLogin = true;
    public boolean fromNative;
    public boolean showClose;
    public String url;
    public String redirectUrl;
    public String scene;
    /** The page loads hidden (a transparent host shows it when the page asks). */
    public boolean transparent;
    /** Put before the web view's user agent, so the page can tell who opened it. */
    public String pageTag;

    public MeltaZaExtra(String clientId) {
        this(clientId, true);
    }

    public MeltaZaExtra(String clientId, boolean enabled) {
        this.clientId = clientId;
        this.enabled = enabled;
    }

    protected MeltaZaExtra(Parcel in) {
        clientId = in.readString();
        enabled = in.readByte() != 0;
        closeOnFinish = in.readByte() != 0;
        needLogin = in.readByte() != 0;
        fromNative = in.readByte() != 0;
        showClose = in.readByte() != 0;
        url = in.readString();
        redirectUrl = in.readString();
        scene = in.readString();
        transparent = in.readByte() != 0;
        pageTag = in.readString();
    }

    private MeltaZaLoginConnectBean login() {
        MeltaZaLoginConnectBean bean = AccountTokenStore.getLoginBean(clientId);
        return AccountTokenStore.isLoginBeanValid(bean) ? bean : null;
    }

    /** The access token of the client's login, "" when there is none. */
    public String getLoginUrl() {
        MeltaZaLoginConnectBean bean = login();
        return bean != null ? bean.getAccess_token() : "";
    }

    public long getCreateTime() {
        MeltaZaLoginConnectBean bean = login();
        return bean != null ? bean.getExpires_at() : 0;
    }

    public String getSessionKey() {
        MeltaZaLoginConnectBean bean = login();
        return bean != null ? bean.getRefresh_token() : "";
    }

    public long getExpireTime() {
        MeltaZaLoginConnectBean bean = login();
        return bean != null ? bean.getRefresh_expires_at() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (closeOnFinish ? 1 : 0));
        dest.writeByte((byte) (needLogin ? 1 : 0));
        dest.writeByte((byte) (fromNative ? 1 : 0));
        dest.writeByte((byte) (showClose ? 1 : 0));
        dest.writeString(url);
        dest.writeString(redirectUrl);
        dest.writeString(scene);
        dest.writeByte((byte) (transparent ? 1 : 0));
        dest.writeString(pageTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeltaZaExtra> CREATOR = new Creator<MeltaZaExtra>() {
        @Override
        public MeltaZaExtra createFromParcel(Parcel in) {
            return new MeltaZaExtra(in);
        }

        @Override
        public MeltaZaExtra[] newArray(int size) {
            return new MeltaZaExtra[size];
        }
    };
}
