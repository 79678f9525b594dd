/*
 * Connects the app's account layer to the Magnet login SDK through static methods on the companion
 * object. initSdk reads app credentials from manifest metadata once, stores them as a builder
 * lambda through init, and hands that lambda to Magnet.init. login picks one of three paths: it
 * logs in directly with a stored open access token, first fetches that token through a signed HTTP
 * request, or logs out and starts authorization. The shared state is sdkBuilder and initialized,
 * and logout only reaches the SDK after initSdk has run.
 */
package com.renvozo.library.account.yy

import android.app.Application
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.account.util.MeltaZaLog
import com.renvozo.library.application.BaseApplication
import com.unionyy.mobile.magnet.core.init.MagnetOption
import com.unionyy.mobile.magnet.core.login.AuthCallback
import com.unionyy.mobile.magnet.southpole.Magnet
import account.api.MeltaZa
import account.api.ResultCallback
import account.network.YyBinder
import account.signing.ApiRequests
import app.credentials.AppCredentials
import app.credentials.CallbackMarker
import app.credentials.DebugLogger
import app.credentials.ErrorCallback
import app.credentials.MtProjectConfig
import app.network.NetworkUtils
import net.http.HttpRequest
import net.http.HttpCallback
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MTYYSDK {
	companion object {
		/**
		 * Starts as an empty configuration and is replaced only by init; Magnet.init receives
		 * whatever value this holds at the time.
		 */
		private var sdkBuilder: MagnetOption.() -> Unit = {}
		/**
		 * Set once by initSdk and never reset, so the manifest is read at most once per process;
		 * logout also checks it.
		 */
		private var initialized: Boolean = false

		// 授权
		@JvmStatic
		fun authorize(callback: CallbackMarker?) {
			initSdk()
			if (MeltaZaLog.getDebugLevel() !== MeltaZaLog.DebugLevel.NONE)
				MeltaZaLog.log("YY SDK authorize ...")
			Magnet.authorizedLogin(object : AuthCallback {
			})
		}

		private class ActivityAuthorizeCallback internal constructor(internal var activity: FragmentActivity, internal var errorCallback: ErrorCallback?) : CallbackMarker {

		}

		/**
		 * The current access token is sent as a header only when non-empty. The new token is read
		 * from response.open_access_token, for example {"response":{"open_access_token":"t"}}
		 * stores and returns "t". If that key is absent, optString yields null, which is not
		 * stored but is still passed to onResult. A body without "response" goes to onError
		 * instead.
		 */
		fun requestAccessToken(callback: ResultCallback) {
			val request = HttpRequest()
			val currentAccessToken: String? = MeltaZa.getAccessToken()
			request.setUrl(MeltaZa.getServerUrl() + ApiRequests.openAccessTokenPath)
			if (!TextUtils.isEmpty(currentAccessToken)) {
				request.addHeader("Access-Token", currentAccessToken)
			}
			val params = ApiRequests.getCommonParams()
			params.put("client_secret", MeltaZa.getClientSecret())
			ApiRequests.applyHeaders(request, false, currentAccessToken, params, false)
			ApiRequests.getSigner().enqueue(request, object : HttpCallback() {
				override fun onFailure(request: HttpRequest?, e: Exception?) {
					callback.onError(e)
				}

				override fun onResponse(statusCode: Int, headers: MutableMap<String, MutableList<String>>?, body: String?) {
					try {
						val jso = JSONObject(body)
						if (jso.has("response")) {
							val response = jso.optJSONObject("response")
							val accessToken = response?.optString("open_access_token", null)
							if (!TextUtils.isEmpty(accessToken))
								MeltaZa.setOpenAccessToken(accessToken)
							callback.onResult(accessToken)
						} else {
							callback.onError(Exception("no response"))
						}
					} catch (e: Throwable) {
						MeltaZaLog.logError(e.toString(), e)
						// JSON parse failures and any other Throwable also end in onError; a
						// non-Exception is wrapped so the callback type fits.
						callback.onError(e as? Exception ?: Exception(e))
					}
				}
			})
		}

		/**
		 * Only records the configuration; nothing reaches the SDK until initSdk calls Magnet.init.
		 */
		fun init(app: Application, yyudb: AppCredentials, mtProject: MtProjectConfig) {
			sdkBuilder = {
				setApplication(app)
				setAppName(yyudb.appId)
				udb {
					it.setAppid(yyudb.appId)
					it.setAppKey(yyudb.appKey)
				}
				thirdParty {
					it.setSource(mtProject.source)
					it.setAppKey(mtProject.appKey)
				}
			}
		}

		// 初始化
		fun initSdk() {
			if (!initialized) {
				// The flag is set before the metadata is read, so this block runs once even if a
				// later line throws.
				initialized = true
				if (MeltaZaLog.getDebugLevel() !== MeltaZaLog.DebugLevel.NONE) {
					MeltaZaLog.log("YY SDK init ...")
				}
				val app = BaseApplication.getApplication().packageManager.getApplicationInfo(BaseApplication.getApplication().packageName, PackageManager.GET_META_DATA)
				// Missing string keys become empty strings.
				val yyUdbAppId = app.metaData.getString("YY_UDB_APPID") ?: ""
				val yyUdbAppKey = app.metaData.getString("YY_UDB_APPKEY") ?: ""
				val meiPaiYYSource = app.metaData.getString("MEIPAI_YY_SOURCE") ?: ""
				// Bundle.getInt returns 0 for a missing key, so the config then gets the app key
				// "0".
				val meiPaiYYAppKey = app.metaData.getInt("MEIPAI_YY_APP_KEY")
				init(BaseApplication.getApplication(), AppCredentials(yyUdbAppId, yyUdbAppKey), MtProjectConfig(meiPaiYYSource, "$meiPaiYYAppKey"))
			}

			// Runs on every initSdk call, not only the first, with the builder stored above.
			Magnet.init(sdkBuilder)
		}

		// 登录
		@JvmStatic
		fun login(activity: FragmentActivity, errorCallback: ErrorCallback?) {
			// Without a network, the only effect is the error callback, if one is given.
			if (NetworkUtils.isNetworkAvailable(activity.applicationContext)) {//网络
				if (MeltaZa.isLoggedIn()) {//已经登录
					val accessToken = MeltaZa.getOpenAccessToken()
					if (TextUtils.isEmpty(accessToken)) {//当前用户无accesstoken，请求accesstoken。
						requestAccessToken(object : ResultCallback {
							override fun onError(e: Exception) {
								// The failure is dropped once the activity is finishing. Otherwise
								// it logs out and retries with any open token still stored, and
								// reports the error only when no token remains.
								if (!activity.isFinishing) {
									activity.runOnUiThread {
										logout()
										val accessToken = MeltaZa.getOpenAccessToken()
										if (accessToken != null) {
											loginWithToken(MeltaZa.getUid(), accessToken, errorCallback)
										} else if (errorCallback != null) {
											errorCallback.onError(e)
										} else {
											// Without an error callback, failures are posted as a
											// DebugLogger event on the default EventBus instead.
											EventBus.getDefault().post(DebugLogger(2).also { it.log(e.message ?: "") })
										}
									}
								}
							}

							override fun onResult(openAccessToken: String?) {
								// An empty or null token from the server counts as failure and
								// ends the SDK session.
								if (TextUtils.isEmpty(openAccessToken)) {//直接退出登录
									logout()
									if (errorCallback != null) {
										errorCallback.onError(Exception(" openAccessToken is null "))
									} else {
										EventBus.getDefault().post(DebugLogger(2).also { it.log(" openAccessToken is null ") })
									}
								} else {
									activity.runOnUiThread { loginWithToken(MeltaZa.getUid(), openAccessToken!!, errorCallback) }
								}
							}
						})
					} else {//直接登录
						activity.runOnUiThread { loginWithToken(MeltaZa.getUid(), accessToken!!, errorCallback) }
					}
				} else {//未登录，先退出，然后再授权
					// A user who is not logged in gets a fresh SDK session before authorization
					// starts.
					logout()
					authorize(ActivityAuthorizeCallback(activity, errorCallback))
				}
			} else {
				errorCallback?.onError(Exception("Network is not available"))
			}
		}

		private class LoginCallbackNoop(internal var errorCallback: ErrorCallback?) : AuthCallback {

		}

		//openId为用户UID，非第三方平台的openid
		private fun loginWithToken(openId: String, accessToken: String, errorCallback: ErrorCallback?) {
			// The uid is checked first, then the token. The first failure is reported and returns
			// before initSdk, so Magnet.login never sees empty values.
			if (TextUtils.isEmpty(openId)) {
				if (errorCallback != null) {
					errorCallback.onError(Exception("openId is invalid "))
				} else {
					EventBus.getDefault().post(DebugLogger(2).also { it.log("openId is invalid ") })
				}
				return
			}
			if (TextUtils.isEmpty(accessToken)) {
				if (errorCallback != null) {
					errorCallback.onError(Exception("accessToken is invalid "))
				} else {
					EventBus.getDefault().post(DebugLogger(2).also { it.log("accessToken is invalid ") })
				}
				return
			}
			initSdk()
			Magnet.login(openId, accessToken, LoginCallbackNoop(errorCallback))
		}

		//退出
		@JvmStatic
		fun logout() {
			// Before the first initSdk call this does nothing.
			if (initialized)
				Magnet.logout()
		}

		@JvmStatic
		fun updateWebToken(isDebug: Boolean) {
			// The SDK is initialized first so the web token and uid come from a configured SDK;
			// the uid is turned into a string through a template.
			initSdk()
			val webToken = Magnet.getWebToken()
			val yyUid = "${Magnet.getUid()}"
			YyBinder.bindYyAccount(yyUid, webToken, isDebug)
		}
	}
}
