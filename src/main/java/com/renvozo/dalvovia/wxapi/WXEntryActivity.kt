/*
 * Receives WeChat SDK requests and responses forwarded by WXBaseEntryActivity and only logs them.
 * Type 1 is logged as login and type 2 as share, and only share responses are further split by
 * error code. Null values and other types produce no log.
 */
package com.renvozo.dalvovia.wxapi

import app.system.log.AppLogger
import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

class WXEntryActivity : WXBaseEntryActivity() {
    override fun onRequestReceived(req: BaseReq?) {
        // req.type is compared with raw numbers; any other type falls through silently.
        if (req != null && req.type == 1) {
            AppLogger.log("WXEntryActivity", "微信登录开始")
        } else if (req != null && req.type == 2) {
            AppLogger.log("WXEntryActivity", "微信分享开始")
        }
    }

    override fun onResponseReceived(resp: BaseResp?) {
        when {
            resp != null && resp.type == 1 -> {
                AppLogger.log("WXEntryActivity", "微信登录回调")
            }
            resp != null && resp.type == 2 -> {
                AppLogger.log("WXEntryActivity", "微信分享回调")
                // Cancel and send-failure use the SDK's named codes. Any other non-zero code is
                // logged together with its errStr.
                when (resp.errCode) {
                    // The SDK reports success as 0.
                    0 -> AppLogger.log("WXEntryActivity", "微信分享回调 成功")
                    BaseResp.ErrCode.ERR_USER_CANCEL -> AppLogger.log(
                        "WXEntryActivity",
                        "微信分享回调 取消"
                    )
                    BaseResp.ErrCode.ERR_SENT_FAILED -> AppLogger.log(
                        "WXEntryActivity",
                        "微信分享回调 失败"
                    )
                    else -> AppLogger.log(
                        "WXEntryActivity",
                        "微信分享回调 ${resp.errCode}  ${resp.errStr}"
                    )
                }
            }
        }
    }
}
