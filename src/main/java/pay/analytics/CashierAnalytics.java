/*
 * Collects cashier and payment analytics and sends each event as a local broadcast. Each report
 * method builds a HashMap of event-specific values, reportEvent adds the shared fields through
 * fillCommonParams, and sendEventBroadcast wraps everything in an Intent for
 * LocalBroadcastManager. The static orderInfo, payInfo, payMode, payPlatform and payEnv fields are
 * read at report time, so the setters must run before the reports that should carry them. Nothing
 * is sent while PayLauncher.appContext is null, though the event is still logged.
 */
package pay.analytics;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.pay.IAPConstans;

import app.pay.errors.PayLog;
import pay.api.PayLauncher;
import g.p.r.c.network.response.ApiResponseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CashierAnalytics {

	private static final String SDK_VERSION = "3.6.0";
	private static final String SDK_VERSION_CODE = "30602";
	private static final String EVENT_CASHIER_INFO_REQUEST_END = "mtpay_cashier_info_request_end" ;
	private static final String EVENT_CASHIER_INFO_REQUEST_START = "mtpay_cashier_info_request_start" ;
	private static final String EVENT_START_NO_CASHIER = "mtpay_start_no_cashier";
	private static final String EVENT_START_CASHIER = "mtpay_start_cashier" ;
	private static final String EVENT_TAP_CLOSE = "mtpay_tap_close";
	private static final String EVENT_ORDER_REQUEST_START = "mtpay_order_request_start" ;
	private static final String EVENT_ORDER_REQUEST_END = "mtpay_order_request_end" ;
	private static final String EVENT_PAY_RESULT = "mtpay_pay_result" ;
	private static final String EVENT_SELECT_CHANNEL = "mtpay_select_channel" ;
	private static final String EVENT_START_THIRD_PAY = "mtpay_start_third_pay" ;

	private static final String PARAM_KEY_ERROR_CODE = "ecode" ;
	private static final String PARAM_KEY_ERROR_DESC = "edesc" ;
	private static final String PARAM_KEY_PAY_INFO = "payInfo" ;

	private static final String HTTP_CODE_KEY = "httpCode";

	private static final String DURATION_KEY = "duration";
	private static final String SDK_VER_KEY = "sdk_ver";
	private static final String SDK_VER_CODE_KEY = "sdk_ver_code";
	private static final String KEY_ORDER_INFO = "orderInfo";
	private static final String KEY_PAY_MODE = "payMode";
	private static final String KEY_PAY_PLATFORM = "payPlatform";
	private static final String KEY_PAY_ENV = "payEnv";

	private static final String KEY_PAY_ACTION_STATE = "payActionState" ;

	private static final String RESULT_KEY = "result";

	private static final String TIME_KEY = "time";

	/**
	 * 订单信息
	 */
	public static String orderInfo = "" ;
	/**
	 * 支付信息
	 */
	public static String payInfo = "";
	/**
	 * 支付支付方式
	 */
	public static int payMode = -1 ;
	/**
	 * 支付支付渠道
	 */
	public static String payPlatform = "" ;

	/**
	 * 支付的环境
	 */
	public static int payEnv = 0;

	/**
	 * Adds the common fields to the caller's map in place: a millisecond timestamp, the SDK
	 * version strings, and the current static order, mode, platform and env values. Any keys
	 * already present with these names are overwritten.
	 */
	public static void fillCommonParams(Map<String, String> paramsMap) {
		paramsMap.put(TIME_KEY, System.currentTimeMillis() + "");
		paramsMap.put(SDK_VER_KEY, SDK_VERSION);
		paramsMap.put(SDK_VER_CODE_KEY, SDK_VERSION_CODE);

		paramsMap.put(KEY_ORDER_INFO,orderInfo);
		paramsMap.put(KEY_PAY_MODE,payMode+"");
		paramsMap.put(KEY_PAY_PLATFORM,payPlatform);
		paramsMap.put(KEY_PAY_ENV, String.valueOf(payEnv));
	}
	/**
	 * 支付：支付渠道 转换成统计平台 支付渠道
	 * alipay
		weixin
	 */
	public static String paltform2Str(IAPConstans.PayPlatform iapPayPlatform){
		// Returns null for any platform other than ALI and WECHAT, and setPayPlatform then stores
		// that null in payPlatform.
		String analysePayPlatform = null;
		switch (iapPayPlatform){
			case ALI:
				analysePayPlatform = "alipay" ;
				break;
			case WECHAT:
				analysePayPlatform = "weixin" ;
				break ;
		}
		return analysePayPlatform ;
	}
	/**
	 * 支付方式 转换成统计平台的编码：PAY_SUBSCRIBE 为 1，SUBSCRIBE 为 2，其他为 0
	 */
	public static int analysePayModeCode(IAPConstans.PayMode iapPayMode){
		// Never yields -1, so a payMode still holding its initial -1 shows setPayMode was never
		// called.
		int payModeCode = 0 ;
		switch (iapPayMode){
			case PAY_SUBSCRIBE:
				payModeCode = 1 ;
				break;
			case SUBSCRIBE:
				payModeCode = 2 ;
				break;
		}
		return payModeCode ;
	}

	/**
	 * 上报 收银台信息请求结束
	 */
	public static void reportCashierInfoRequestEnd(long duration,boolean result,int errorCode,String errorDesc){
		// Takes the HTTP code from the static ApiResponseHelper.errorCode as it stands at the time
		// of the call.
		reportCashierInfoRequestEndWithCode(duration, result, errorCode, errorDesc, ApiResponseHelper.errorCode);
	}

	/**
	 * 上报 收银台信息请求结束
	 */
	public static void reportCashierInfoRequestEndWithCode(long duration,boolean result,int errorCode,String errorDesc,int httpCode){
		HashMap<String, String> map = new HashMap<>(8);
		// Converts milliseconds to seconds as text; for example, 1530 becomes "1.53".
		map.put(DURATION_KEY,duration*1.0/1000+"");
		map.put(RESULT_KEY, String.valueOf(result));
		map.put(HTTP_CODE_KEY, String.valueOf(httpCode));
		// Error fields are added only on failure. A null errorDesc is stored as the text "null"
		// through concatenation.
		if(!result){
			map.put(PARAM_KEY_ERROR_CODE,errorCode+"");
			map.put(PARAM_KEY_ERROR_DESC,errorDesc+"");
		}
		reportEvent(EVENT_CASHIER_INFO_REQUEST_END, map);
	}

	/**
	 * 上报 收银台信息请求开始
	 */
	public static void reportCashierInfoRequestStart(){
		HashMap<String, String> map = new HashMap<>(8);
		reportEvent( EVENT_CASHIER_INFO_REQUEST_START,map);
	}
	public static void reportStartCashier(){
		reportEvent( EVENT_START_CASHIER,  new HashMap<String, String>(8));
	}
	public static void reportStartNoCashier(){
		reportEvent( EVENT_START_NO_CASHIER,  new HashMap<String, String>(8));
	}
	/**
	 * 发送统计事件的广播
	 */
	public static void sendEventBroadcast(int eventSource,String eventId,int eventType, HashMap<String,String> params){
		PayLog.logDebug("eventSource = [" + eventSource + "], eventId = [" + eventId + "], eventType = [" + eventType + "], eventParams = [" + params + "]") ;
		// The debug log above still runs when there is no app context; only the broadcast is
		// skipped.
		if(null == PayLauncher.appContext ){
			return ;
		}
		// Receivers registered with LocalBroadcastManager for this action get the event source,
		// type, id and parameter map as extras.
		Intent intent = new Intent("com.renvozo.library.analytics.ACTION_EVENT_POST");
		intent.putExtra("KEY_LOG_EVENT_SOURCE", eventSource);
		intent.putExtra("KEY_LOG_EVENT_TYPE", eventType);
		intent.putExtra("KEY_LOG_EVENT_ID", eventId);
		intent.putExtra("KEY_LOG_EVENT_PARAMS", params);

		LocalBroadcastManager.getInstance(PayLauncher.appContext).sendBroadcast(intent);
	}

	/**
	 * 上报事件
	 */
	public static void reportEvent(String eventId, HashMap<String, String> paramsMap) {
		// Mutates the given map, so each caller passes a fresh one. Every event uses source 1013
		// and type 3.
		fillCommonParams(paramsMap);
		sendEventBroadcast(1013,eventId,3,paramsMap);
	}

	/**
	 * 设置订单信息（解码两次）
	 */
	public static void setOrderInfo(String orderInfo) {
		// Two decoding passes undo a value encoded twice: "a%2520b" becomes "a%20b" and then "a
		// b". If the first pass fails, both passes give "".
		CashierAnalytics.orderInfo = urlDecode(orderInfo);
		CashierAnalytics.orderInfo = urlDecode(CashierAnalytics.orderInfo);
	}

	public static void setPayEnv(int env){
		CashierAnalytics.payEnv = env ;
	}

	/**
	 * 设置三方支付的信息
	 */
	public static void setPayInfo(String payInfo,boolean isDecode) {
		// With isDecode, percent escapes are removed first and backslash-u escapes second, so a
		// '+' has already become a space before the unicode pass.
		if(isDecode){
			CashierAnalytics.payInfo = payInfo;
			CashierAnalytics.payInfo = CashierAnalytics.urlDecode(CashierAnalytics.payInfo);
			CashierAnalytics.payInfo = CashierAnalytics.unicodeDecode(CashierAnalytics.payInfo) ;
		}else {
			CashierAnalytics.payInfo = payInfo;
		}
	}

	public static void setPayMode(IAPConstans.PayMode iapPayMode) {
		CashierAnalytics.payMode = analysePayModeCode(iapPayMode);
	}

	public static void setPayPlatform(IAPConstans.PayPlatform iapPayPlatform) {
		CashierAnalytics.payPlatform = paltform2Str(iapPayPlatform);
	}

	/**
	 * url decode
	 *
	 * @return decoded string. if empty or unable to decode, "".
	 */
	public static String urlDecode(String str) {
		// Null and "" both return "", so the result is never null.
		if (str==null || str.equals("")) {
			return "";
		}
		String decodedStr = null;
		try {
			// The bytes use the platform default charset before being read back as UTF-8.
			// URLDecoder turns '+' into a space, and a malformed '%' sequence throws
			// IllegalArgumentException, which this catch turns into "".
			decodedStr = URLDecoder.decode(new String(str
					.getBytes(), "utf-8"), "utf-8");
		} catch(UnsupportedEncodingException | IllegalArgumentException e) {
			PayLog.logWarning(e.toString()) ;
			decodedStr="" ;
		}
		return decodedStr;
	}


	/**
	 * 上报关闭点击
	 */
	public static void reportTapClose() {
		reportEvent( EVENT_TAP_CLOSE,  new HashMap<String, String>(8));
	}

	/**
	 * 上报 请求订单信息
	 */
	public static void reportOrderRequestStart() {
		reportEvent( EVENT_ORDER_REQUEST_START,  new HashMap<String, String>(8));
	}

	/**
	 * 上报 请求订单信息
	 */
	public static void reportOrderRequestEnd(long duration,boolean result,int errorCode,String errorDesc) {
		// Works like reportCashierInfoRequestEnd but sends the order-request-end event; httpCode
		// again comes from ApiResponseHelper.errorCode.
		reportOrderRequestEndWithCode(duration, result, errorCode, errorDesc, ApiResponseHelper.errorCode);
	}

	/**
	 * 上报 请求订单信息
	 */
	public static void reportOrderRequestEndWithCode(long duration,boolean result,int errorCode,String errorDesc,int httpCode) {
		HashMap<String, String> map = new HashMap<>(8);
		map.put(DURATION_KEY,duration*1.0/1000+"");
		map.put(RESULT_KEY, String.valueOf(result));
		map.put(HTTP_CODE_KEY, String.valueOf(httpCode));
		if(!result){
			map.put(PARAM_KEY_ERROR_CODE,errorCode+"");
			map.put(PARAM_KEY_ERROR_DESC,errorDesc+"");
		}
		reportEvent( EVENT_ORDER_REQUEST_END,  map);
	}

	/**
	 *
	 * @param errType errorType
	 * @param errorDesc	desc
	 * @param subErrType erroSubType
	 * @param payActionState payActionState 支付动作的状态
	 */
	public static void reportPayResult(int errType, String errorDesc,int subErrType,int payActionState) {
		// Called from EventPoster after a PayResultEvent is normalized. payInfo comes from the
		// static field as last set by setPayInfo.
		HashMap<String, String> map = new HashMap<>(8);
		map.put("err_msg",errorDesc);
		map.put("err_type",errType+"");
		map.put("err_subtype",subErrType+"");
		map.put(PARAM_KEY_PAY_INFO,payInfo);
		map.put(KEY_PAY_ACTION_STATE,payActionState+"");
		reportEvent( EVENT_PAY_RESULT,  map);
	}

	/**
	 * 上报 渠道选择
	 */
	public static void reportSelectChannel() {
		reportEvent( EVENT_SELECT_CHANNEL,  new HashMap<String, String>(8));
	}

	/**
	 * 上报 调用第三方支付sdk
	 */
	public static void reportStartThirdPay() {
		reportEvent( EVENT_START_THIRD_PAY,  new HashMap<String, String>(8));
	}

	/**
	 * 微信 未知错误回调返回
	 */
	public static void reportWxUnknownCallback(int err_type, int errCode, String wechatFailMsg_bak) {
		// Uses literal keys. "ecode" matches PARAM_KEY_ERROR_CODE, so this error code lands under
		// the same key as in the request-end reports.
		HashMap<String, String> map = new HashMap<>(4);
		map.put("err_type",err_type+"");
		map.put("ecode",errCode+"");
		map.put("err_msg",wechatFailMsg_bak);
		reportEvent( "mtpay_wx_unknown_cb",  map);
	}
	/**
	 * converts \\uXXXX escapes into characters
	 *
	 * @return decode string
	 */
	public static String unicodeDecode(String str) {
		// Null in gives null out, unlike urlDecode.
		if(str==null){
			return null;
		}
		StringBuffer bs_utf8 = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			if (str.charAt(i) == '\\') {
				if (i < len - 5 && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U')) {
					String str_temp = str.substring(i + 2, i + 6);
					try {
						// The hex "0041" parses to 65 and appends 'A'. i += 5 plus the loop's i++
						// moves past all six characters of the escape.
						bs_utf8.append((char) Integer.parseInt(str_temp, 16));
						i += 5;
						continue;
					} catch (NumberFormatException nfne) {
						// On bad hex digits only the backslash is copied; later iterations then
						// copy the u and the four characters one by one.
						bs_utf8.append(str.charAt(i));
						continue;
					}
				} else {
					bs_utf8.append(str.charAt(i));
					continue;
				}
			} else {
				bs_utf8.append(str.charAt(i));
			}
		}
		return bs_utf8.toString();
	}
}
