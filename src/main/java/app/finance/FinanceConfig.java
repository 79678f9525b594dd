/*
 * Holds the finance module's session values (uid, gid, channel, token), the environment index and
 * one result callback in a single lazily created instance. The string setters keep the previous
 * value when given null or empty input, so a value once set cannot be cleared through them. setEnv
 * and setChannel also push the change out to the host and web bridge configuration.
 */
package app.finance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.finance.data.http.HostType;

import app.webbridge.WebConfig;
import auth.config.HostConfig;
import app.sdk.finance.callback.ResultCallback;

public class FinanceConfig {

    /**
     * The nested holder class delays creating the instance until getInstance first touches it, and
     * class initialization makes that creation happen exactly once.
     */
    public static final class Holder {
        public static final FinanceConfig INSTANCE = new FinanceConfig();

        public static FinanceConfig getInstance() {
            return INSTANCE;
        }
    }
    public static FinanceConfig getInstance() {
        return Holder.getInstance();
    }
    public volatile String uid = "";
    public volatile String gid = "";
    public volatile String channel = "";
    public volatile String token = "";
    public volatile int env = 0;
    public ResultCallback listener;

    public FinanceConfig() {
    }

    public String getToken() {
        return token;
    }

    public int getEnv() {
        return env;
    }

    public String getChannel() {
        return channel;
    }

    public String getGid() {
        return gid;
    }


    public ResultCallback getListener() {
        return listener;
    }

    public String getUid() {
        return uid;
    }

    /**
     * 设置token
     *
     * @param token
     */
    public void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }
    }

    /**
     * 设置后台环境
     *
     * @param env 0:线上环境,
     *            1:预发布环境,
     *            2:BETA环境
     */
    public void setEnv(int env) {
        // Any value other than 1 or 2 selects the online host, yet env still stores the raw
        // number: for example, 5 is stored while the online host is used.
        this.env = env;
        if (env == 1) {
            HostConfig.switchHost(HostType.PRE);
        } else if (env == 2) {
            HostConfig.switchHost(HostType.BETA);
        } else {
            HostConfig.switchHost(HostType.ONLINE);
        }
    }

    /**
     * 设置接入channel name
     *
     * @param channel
     */
    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
            WebConfig.setAppKey(channel);
        }
    }

    public void setGid(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            this.gid = gid;
        }
    }

    public void setListener(@NonNull ResultCallback listener) {
        this.listener = listener;
    }

    public void setUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            this.uid = uid;
        }
    }
}
