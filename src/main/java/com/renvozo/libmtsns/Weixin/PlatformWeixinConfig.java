package com.renvozo.libmtsns.Weixin;

import app.pay.errors.WeChatUtils;
import share.sdk.sns.framework.platform.PlatformConfig;

/**
 * WeChat's settings: the app id the app registers with WeChat (the one its pay flow uses), the
 * thumbnail edge and how long a cached profile stays fresh. The app secret is not shipped in the
 * app, so a code-for-token exchange is refused by WeChat.
 */
public class PlatformWeixinConfig extends PlatformConfig {

    public PlatformWeixinConfig() {
        super(WeChatUtils.appId);
    }

    public String getAppSecret() {
        return "";
    }

    /** Edge of the thumbnail in pixels (the platform takes at most 128). */
    public int getThumbnailSize() {
        return 128;
    }

    /** Milliseconds a cached profile is used before it is fetched again (one day). */
    public long getUserInterval() {
        return 24L * 60 * 60 * 1000;
    }
}
