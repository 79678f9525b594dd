package app.finance;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

import app.scheme.MtecRouter;
import app.core.util.LogUtils;
import app.sdk.finance.callback.ResultCallback;

/**
 * 金融SDK入口类
 * <p>
 * {@link #init(Context)} 注册scheme处理回调
 * <p>
 * 之后可以调用
 * {@link #openWebUrl(String)}
 * 打开web
 * 或者 通过scheme跳转
 */

public class FinanceSdk {
    public static volatile Context appContext;

    /**
     * 获取context, 未初始化时使用Application
     */
    public static Context getContext() {
        if (appContext == null) {
            appContext = BaseApplication.getApplication();
        }
        return appContext;
    }

    /**
     * SDK初始化
     * 注册scheme处理回调
     *
     * @param context
     */
    public static void init(Context context) {
        appContext=context.getApplicationContext();
        MtecRouter.getInstance().registerScheme("mtf",new SchemeHandler());
    }

    /**
     * 直接打开一个web url
     *
     * @param webUrl
     */
    public static void openWebUrl(String webUrl) {
        FinanceRouter.openWeb(getContext(), webUrl, "");
    }


    /**
     * 设置token
     *
     * @param token
     */
    public static void setToken(String token) {
        FinanceConfig.getInstance().setToken(token);
    }

    /**
     * 设置后台环境, 非线上环境时打开调试日志
     *
     * @param env 0:线上环境,
     *            1:预发布环境,
     *            2:BETA环境
     */
    public static void setEnv(int env) {
        FinanceConfig.getInstance().setEnv(env);
        if (env != 0) {
            LogUtils.setDebugEnabled(true);
        }
    }

    /**
     * 设置接入channel name
     *
     * @param channel
     */
    public static void setChannel(String channel) {
        FinanceConfig.getInstance().setChannel(channel);
    }

    /**
     * 设置接入gid
     *
     * @param gid
     */
    public static void setGid(String gid) {
        FinanceConfig.getInstance().setGid(gid);
    }

    /**
     * 设置唯一监听器
     *
     * @param listener
     */
    public static void setListener(ResultCallback listener) {
        FinanceConfig.getInstance().setListener(listener);
    }

    /**
     * 设置用户id(uid)
     *
     * @param uid
     */
    public static void setUid(String uid) {
        FinanceConfig.getInstance().setUid(uid);
    }

}
