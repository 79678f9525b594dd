/*
 * Routes script URIs from a web view to a script class chosen by the URI host. accepts is the
 * filter: it takes a URI only when its host is non-empty and exactly one of the listed host
 * strings. handle then builds the matching script with the activity, web view and URI. It passes
 * the script the commandScriptHandler inherited from ScriptRegistry before running it. The value
 * handle returns depends only on whether a command handler is set, not on which host matched.
 */
package app.web.protocol.scheme

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import app.webview.js.ScriptRegistry
import com.renvozo.library.mtsubxml.h5.script.TalneNixGetConfigScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixGoSubscribeSettingsScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixPayScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixRequestScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowFunctionDialogScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowLevelBottomSheet
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowPurchaseDialogScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowRechargeBottomDialogScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowSubscribeDialogScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixShowVipDialogScript
import com.renvozo.library.mtsubxml.h5.script.TalneNixTopScript
import com.renvozo.webview.core.CommonWebView

class SchemeProtocol : ScriptRegistry() {

    /**
     * Each host string is compared with equals in both handle and accepts, so matching is exact
     * and case-sensitive.
     */
    private val PAY_HOST = "pay"
    private val TOP_HOST = "tapOfSubscribe"
    private val SETTINGS_HOST = "goSettingsOfSubscribe"
    private val SUBSCRIBE_SHEET_HOST = "showBottomSheetOfSubscribe"
    private val PURCHASE_SHEET_HOST = "showPurchaseBottomSheet"
    private val BEAN_SHEET_HOST = "showBeanBottomSheet"
    private val RECHARGE_SHEET_HOST = "showRechargeBottomSheet"
    private val SUBSCRIBE_DIALOG_HOST = "showDialogOfSubscribe"
    private val REQUEST_HOST = "requestOfSubscribe"
    private val CONFIG_HOST = "getConfigOfSubscribe"
    private val LEVEL_SHEET_HOST = "showLevelBottomSheet"
    /**
     * Must list every host that handle has a branch for; a host with a branch but missing here is
     * rejected by accepts and never reaches handle.
     */
    private val SUPPORTED_HOSTS = listOf(
        PAY_HOST,
        TOP_HOST,
        SETTINGS_HOST,
        SUBSCRIBE_SHEET_HOST,
        PURCHASE_SHEET_HOST,
        LEVEL_SHEET_HOST,
        BEAN_SHEET_HOST,
        RECHARGE_SHEET_HOST,
        SUBSCRIBE_DIALOG_HOST,
        REQUEST_HOST,
        CONFIG_HOST,
    )

    override fun handle(activity: Activity, webView: CommonWebView, protocolUri: Uri): Boolean {
        // A null host falls through to the else branch.
        when (protocolUri.host) {
            PAY_HOST-> {
                val payScript = TalneNixPayScript(activity, webView, protocolUri)
                // The handler is given to the script before execute, so it is already attached
                // when the script runs; every branch keeps this order.
                payScript.handleEvent(commandScriptHandler)
                payScript.execute()
            }
            TOP_HOST-> {
                val topScript = TalneNixTopScript(activity, webView, protocolUri)
                topScript.handleEvent(commandScriptHandler)
                topScript.execute()
            }
            SETTINGS_HOST-> {
                val settingsScript = TalneNixGoSubscribeSettingsScript(activity, webView, protocolUri)
                settingsScript.handleEvent(commandScriptHandler)
                settingsScript.execute()
            }
            SUBSCRIBE_SHEET_HOST-> {
                // The bottom-sheet host uses the subscribe dialog script, while
                // SUBSCRIBE_DIALOG_HOST below uses the VIP dialog script.
                val sheetScript = TalneNixShowSubscribeDialogScript(activity, webView, protocolUri)
                sheetScript.handleEvent(commandScriptHandler)
                sheetScript.execute()
            }
            PURCHASE_SHEET_HOST-> {
                val sheetScript = TalneNixShowPurchaseDialogScript(activity, webView, protocolUri)
                sheetScript.handleEvent(commandScriptHandler)
                sheetScript.execute()
            }
            LEVEL_SHEET_HOST-> {
                val sheetScript = TalneNixShowLevelBottomSheet(activity, webView, protocolUri)
                sheetScript.handleEvent(commandScriptHandler)
                sheetScript.execute()
            }
            BEAN_SHEET_HOST-> {
                // The bean sheet host is served by the function dialog script.
                val sheetScript = TalneNixShowFunctionDialogScript(activity, webView, protocolUri)
                sheetScript.handleEvent(commandScriptHandler)
                sheetScript.execute()
            }
            RECHARGE_SHEET_HOST-> {
                val sheetScript = TalneNixShowRechargeBottomDialogScript(activity, webView, protocolUri)
                sheetScript.handleEvent(commandScriptHandler)
                sheetScript.execute()
            }
            SUBSCRIBE_DIALOG_HOST-> {
                val dialogScript = TalneNixShowVipDialogScript(activity, webView, protocolUri)
                dialogScript.handleEvent(commandScriptHandler)
                dialogScript.execute()
            }
            REQUEST_HOST-> {
                val reqScript = TalneNixRequestScript(activity, webView, protocolUri)
                reqScript.handleEvent(commandScriptHandler)
                reqScript.execute()
            }
            CONFIG_HOST-> {
                val confScript = TalneNixGetConfigScript(activity, webView, protocolUri)
                confScript.handleEvent(commandScriptHandler)
                confScript.execute()
            }
            else -> {
                // 未实行的不响应
            }
        }
        // True when this registry or the web view has a command handler, whether or not a script
        // ran; e.g. an unknown host with a handler set still returns true.
        return commandScriptHandler != null || webView.commandScriptHandler != null
    }

    override fun accepts(webView: CommonWebView, uri: Uri?): Boolean {
        // TextUtils.isEmpty rejects both a null and an empty host before the list lookup.
        return uri != null && !TextUtils.isEmpty(uri.host) && SUPPORTED_HOSTS.contains(uri.host)
    }
}
