/*
 * Sends analytics events through Teemo.trackEventShort. Each call passes the same leading
 * arguments, 1 and 1021, followed by an event name. Most reporters fill a string-keyed map, turn
 * it into EventParam pairs with toEventArray, and spread the result as varargs; a few send only
 * the event name. Each tracking call sits inside a try block that prints and swallows exceptions,
 * so a failed report never interrupts the caller. The three splash reporters also write a local
 * log line after tracking.
 */
package app.system

import android.text.TextUtils
import analytics.core.Teemo
import analytics.model.activity.EventRecord
import app.system.log.AppLogger
import com.renvozo.dalvovia.DALVOVIAApplication

/**
 * 数据上报
 */
object DataReport {
    /**
     * Log tag for AppLogger; only the three splash reporters use it.
     */
    private const val TAG = "DataReport"

    /**
     * 页面浏览上报
     * @param pageId 页面ID
     */
    fun reportPageExpose(pageId: String, uuid: String) {
        // The try covers both building the map and tracking, so a failure in either one prints the
        // error and drops this page view without telling the caller.
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            // Keys are the literal parameter names the event carries, here pageID and uuid.
            params["pageID"] = pageId
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "page_expose", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 接口上报成功率（仅失败）上报
     */
    fun reportCheckVipFailed(domain: String, code: String, desc: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["domain"] = domain
            params["code"] = code
            params["desc"] = desc
            // Domain, code and desc are sent exactly as given, and empty strings are not filtered
            // out.
            Teemo.trackEventShort(1, 1021, "dalvovia_check_vip_failed", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通用上报
     */
    fun reportEvent(eventId: String, uuid: String) {
        try {
            // Only uuid is attached and the event name comes from the caller, so this fits any
            // event that needs no other parameter.
            val params: MutableMap<String, Any> = mutableMapOf()
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, eventId, *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 装换为上报数组
     * @param map Map<String, Any>
     */
    private fun toEventArray(map: Map<String, Any>): Array<EventRecord.EventParam> {
        // Converts each value with toString, so an Int 3 and the String "3" arrive identically.
        // mutableMapOf returns a LinkedHashMap, so the parameters keep the order in which they
        // were inserted.
        return map.map {
            EventRecord.EventParam(it.key, it.value.toString())
        }.toTypedArray()
    }

    /**
     * 通用上报
     * @param eventId 事件ID
     * @param params 参数
     */
    fun reportWithParams(eventId: String, params: MutableMap<String, Any>) {
        // This runs before the try block. It mutates the caller's own map and replaces any uuid
        // the caller had already put there.
        params["uuid"] = DALVOVIAApplication.uuid
        try {
            // Values of any type are accepted here because toEventArray turns each one into its
            // string form.
            Teemo.trackEventShort(1, 1021, eventId, *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开屏点击上报
     */
    fun reportSplashClick(splashID: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["splashID"] = splashID
            Teemo.trackEventShort(1, 1021, "dalvovia_splash_click", *toEventArray(params))
            // The log line comes after tracking, so it is skipped whenever the tracking call
            // throws.
            AppLogger.log(TAG, "开屏点击")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开屏曝光上报
     */
    fun reportSplashExpose(splashID: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["splashID"] = splashID
            Teemo.trackEventShort(1, 1021, "dalvovia_splash_expose", *toEventArray(params))
            AppLogger.log(TAG, "开屏曝光")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开屏跳转结果
     * @param splashID 开屏ID
     * @param type 类型
     * @param url 跳转地址
     * @param result 结果
     */
    fun reportSplashJumpResult(splashID: String, type: Int, url: String, result: Int) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["splashID"] = splashID
            // Type and result are converted to strings here, which gives the same text
            // toEventArray would produce from the raw Int.
            params["type"] = type.toString()
            params["url"] = url
            params["result"] = result.toString()
            Teemo.trackEventShort(1, 1021, "dalvovia_splash_jump_result", *toEventArray(params))
            AppLogger.log(TAG, "开屏跳转结果")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开始请求分享至小红书
     */
    fun reportXhsShareStart() {
        try {
            // Sends no parameter array, only the event name.
            Teemo.trackEventShort(1, 1021, "dalvovia_share_xhs_start")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报分享至小红书结果
     * @param result 分享结果
     * @param code 回传状态码
     * @param msg 回传消息
     */
    fun reportXhsShareResult(result: Int, code: Int, msg: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["result"] = result.toString()
            params["code"] = code.toString()
            params["msg"] = msg
            Teemo.trackEventShort(1, 1021, "dalvovia_share_xhs_reslut", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上报通知权限二次弹窗展示
     */
    fun reportNotificationPermissionExpose() {
        try {
            // Passes null in the parameter position, whereas the other parameterless reporters
            // omit that argument entirely.
            Teemo.trackEventShort(1, 1021, "dalvovia_permission_notification_expose", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通知权限二次弹窗点击
     * @param btn 按钮
     */
    fun reportNotificationPermissionClick(btn: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["btn"] = btn
            Teemo.trackEventShort(1, 1021, "dalvovia_permission_notification_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 工具类Banner点击
     * @param flag banner id
     */
    fun reportToolsBannerClick(flag: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["flag"] = flag
            Teemo.trackEventShort(1, 1021, "app_tools_banner_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【首页】列表item点击 上报事件参数(int) 点击的item位置
     * @param typeId 类型
     */
    fun reportHomeListClick(typeId: Int) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            // The typeId value is sent under the key app_photoid, converted to a string.
            params["app_photoid"] = typeId.toString()
            Teemo.trackEventShort(1, 1021, "app_dalvovia_home_list_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【首页】搜索框点击事件
     */
    fun reportHomeSearchClick(uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "home_search_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【首页】精选点击
     */
    fun reportAppHomeJxClick() {
        try {
            Teemo.trackEventShort(1, 1021, "app_dalvovia_home_jx_click")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【首页】顶部本地相册图片点击
     * @param uuid 图片路径 UUID
     */
    fun reportHomePhotoClick(uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "app_dalvovia_home_image_photo_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【底部Tab】首页点击
     * 我的页面点击
     * @param index 点击tab index
     * @param uuid 页面A 路径
     */
    fun reportTabClick(index: String, uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            // Index is forwarded as the caller's string, for example "0"; no conversion from an
            // integer position happens here.
            params["index"] = index
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "app_tab_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【更新推荐页】点击跳过
     * @param uuid 入口页面路径
     */
    fun reportUpgradeSkipClick(uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "app_upgrade_skip_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 【更新推荐页】点击更新
     * @param uuid 入口页面路径
     */
    fun reportUpgradeUpdateClick(uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "app_upgrade_update_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 娱乐banner点击
     * @param flag banner id
     */
    fun reportBannerClick(flag: String, uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["flag"] = flag
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "app_entertainment_banner_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * “我的”页面Vip点击
     * @param login 是否登录
     */
    fun reportMeVipClick(login: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            // Login is passed through unchanged, so the caller decides how the logged-in state is
            // written.
            params["login"] = login
            Teemo.trackEventShort(1, 1021, "app_dalvovia_image_me_vip_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 首页Banner点击，id为空时不上报
     * @param id Banner ID
     */
    fun reportHomeBannerClick(id: String?, uuid: String) {
        try {
            // TextUtils.isEmpty is true for both null and "", so either value returns before
            // anything is sent. This is also why the non-null assertion below cannot throw.
            if (TextUtils.isEmpty(id)) {
                return
            }
            val params: MutableMap<String, Any> = mutableMapOf()
            params["banner_id"] = id!!
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "home_banner_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 迷你娱乐点击
     */
    fun reportMiniEntertainmentClick(flag: String, uuid: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["flag"] = flag
            params["uuid"] = uuid
            Teemo.trackEventShort(1, 1021, "mini_entertainment_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike reportMiniEntertainmentClick, this event carries only flag and no uuid.
     */
    fun reportMiniToolClick(flag: String) {
        try {
            val params: MutableMap<String, Any> = mutableMapOf()
            params["flag"] = flag
            Teemo.trackEventShort(1, 1021, "mini_tool_click", *toEventArray(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
