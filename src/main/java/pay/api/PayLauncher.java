/*
 * Static entry points for a payment flow and its error reporting. PayConfig.apply installs the
 * shared settings: appContext, HTTP timeouts, environment, logging, app id and platform check.
 * startPay and startPayWithTag store a callback URL and request the order's pay channels, showing
 * PayChannelFragment on success. payImmediately and payWithPlatform request the same channels but
 * skip that fragment and pay at once through PayManager when the chosen platform is offered.
 * Failures pass through dispatchError or dispatchErrorWithCode, which record analytics, may close
 * pay screens, show a toast and post a PayResultEvent.
 */
package pay.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.fragment.app.FragmentActivity;

import com.renvozo.pay.IAPConstans;
import com.renvozo.pay.R;
import com.renvozo.pay.event.PayResultEvent;
import com.renvozo.pay.internal.network.ApiException;
import com.renvozo.pay.internal.network.bean.PayChannelInfo;
import com.renvozo.pay.internal.network.request.PayChannelRequest;
import com.renvozo.pay.internal.ui.PayChannelFragment;

import pay.core.PayManager;
import pay.analytics.CashierAnalytics;
import app.pay.errors.EventPoster;
import app.pay.errors.InnerEventPoster;
import app.pay.errors.PayLog;
import app.pay.errors.PermissionUtils;
import app.pay.errors.Preconditions;
import app.pay.errors.ToastUtils;
import g.p.r.c.network.EmptyCallback;
import g.p.r.c.network.HttpClient2;
import g.p.r.c.network.response.ApiResponseHelper;
import app.state.holder.PayCache;
import app.state.holder.StateHolder;

import java.util.concurrent.TimeUnit;

public class PayLauncher {

  /**
   * Set only by PayConfig.apply; while it is null, the dispatch methods skip their toasts but
   * still post the result.
   */
  @RestrictTo(RestrictTo.Scope.LIBRARY) public static Context appContext;

  /**
   * Thin forwarder to dispatchError; reportErrorWithCode likewise forwards to
   * dispatchErrorWithCode.
   */
  public static void reportError(int code, String message, int resultCode,
      boolean dismissLoading,
      long loadingTime) {
    dispatchError(code, message, resultCode, dismissLoading, loadingTime);
  }

  public static void reportErrorWithCode(int code, String message, int resultCode,
      boolean dismissLoading,
      long loadingTime, String orderId, int httpCode) {
    dispatchErrorWithCode(code, message, resultCode, dismissLoading, loadingTime, orderId,
        httpCode);
  }

  public static void dismissLoading() {
    InnerEventPoster.postDismissLoading();
  }

  /**
   * Steps run in this order: analytics records a failed request, pay screens close if asked, the
   * result is posted, then a toast is chosen by resultCode. 205019 picks mtpay_repeat_sub, 205044
   * picks mtpay_ios_already, and any other code picks mtpay_net_error. For example, resultCode 102
   * from a failed request shows mtpay_net_error.
   */
  public static void dispatchError(int code, String message, int resultCode,
      boolean dismissLoading, long loadingTime) {
    CashierAnalytics.reportCashierInfoRequestEnd(loadingTime, false, code, message);

    if (dismissLoading) {
      InnerEventPoster.postClosePayScreens();
    }

    postPayResult(code, message, resultCode);

    if (appContext != null) {
      if (resultCode == 205019) {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_repeat_sub));
      } else if (resultCode == 205044) {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_ios_already));
      } else {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_net_error));
      }
    }
  }

  /**
   * Same as dispatchError, except that analytics also gets httpCode and the toast is shown before
   * the result is posted rather than after.
   */
  public static void dispatchErrorWithCode(int code, String message, int resultCode,
      boolean dismissLoading, long loadingTime, String orderId, int httpCode) {
    CashierAnalytics
        .reportCashierInfoRequestEndWithCode(loadingTime, false, code, message, httpCode);

    if (dismissLoading) {
      InnerEventPoster.postClosePayScreens();
    }

    if (appContext != null) {
      if (resultCode == 205019) {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_repeat_sub));
      } else if (resultCode == 205044) {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_ios_already));
      } else {
        ToastUtils.showToast(appContext.getString(R.string.mtpay_net_error));
      }
    }

    postPayResult(code, message, resultCode);
  }

  /**
   * 一些需要 Toast 提示的异常使用这个方法，给出 toast 提示并发送支付结果
   */
  public static void showFailure(int code, String message, int resultCode,
      boolean dismissLoading) {
    // Unlike the dispatch methods, this records no analytics and shows the caller's own message as
    // the toast.
    if (dismissLoading) InnerEventPoster.postClosePayScreens();

    ToastUtils.showToast(message);

    postPayResult(code, message, resultCode);
  }

  public static void startPay(@NonNull FragmentActivity activity, @NonNull String orderId,
      IAPConstans.PayMode payMode) {
    // The default callback tag is "mtpay".
    startPayWithTag(activity, orderId, payMode, "mtpay");
  }

  public static void startPayWithTag(@NonNull FragmentActivity activity, @NonNull String orderId,
      IAPConstans.PayMode payMode, @NonNull String callbackURL) {
    // Toast setup comes first because requestPayChannel's permission failure path shows a toast
    // through showFailure.
    ToastUtils.initToast(activity.getApplicationContext());
    PayCache.getInstance().setCallbackUrl(callbackURL);
    // dismissLoadingWhenError is false here, so errors on this path never post a close-screens
    // event.
    requestPayChannel(activity, orderId, false, payMode);
  }

  public static void payWithPlatform(@NonNull Activity activity, @NonNull String orderId,
      @NonNull IAPConstans.PayMode payMode, @NonNull IAPConstans.PayPlatform payPlatform) {
    // Reuses whatever callback URL PayCache already holds, for example one stored by
    // startPayWithTag.
    String callbackURL = PayCache.getInstance().getCallbackUrl();
    payImmediately(activity, orderId, payMode, payPlatform, callbackURL);
  }

  public static void payImmediately(@NonNull final Activity activity, @NonNull final String orderId,
      @NonNull final IAPConstans.PayMode payMode, @NonNull final IAPConstans.PayPlatform payPlatform,
      @Nullable String callbackURL) {
    // Sets the shared StateHolder state to 1, the same value requestPayChannel sets.
    StateHolder.INSTANCE.setCurrentState(1);
    CashierAnalytics.setOrderInfo(orderId);
    CashierAnalytics.setPayMode(payMode);
    CashierAnalytics.setPayPlatform(payPlatform);
    PayCache.getInstance().setCallbackUrl(callbackURL);
    CashierAnalytics.reportStartNoCashier();
    CashierAnalytics.reportCashierInfoRequestStart();
    // Start time for the request durations reported from each callback below.
    final long mStart = System.currentTimeMillis();

    new PayChannelRequest(orderId)
        .postPayChannel(activity, new EmptyCallback<PayChannelInfo>() {
          @Override public void onSuccess(PayChannelInfo info) {

            // A null or empty payment list is reported as code 21 with resultCode 101, and
            // successCode is passed as the HTTP code since the request itself succeeded.
            if (info.getPayment() == null || info.getPayment().isEmpty()) {
              reportErrorWithCode(21, "payImmediately_PayChannelRequest_fail_支付渠道不匹配", 101,
                  false, System.currentTimeMillis() - mStart, orderId, ApiResponseHelper.successCode);
            } else {
              // Maps the platform to the channel name looked up in the payment list: ALI gives
              // "alipay", WECHAT gives "weixin".
              String key = "";
              if (payPlatform == IAPConstans.PayPlatform.ALI) {
                key = "alipay";
              } else if (payPlatform == IAPConstans.PayPlatform.WECHAT) {
                key = "weixin";
              }
              // Payment proceeds only when the server offers the chosen platform; otherwise the
              // same mismatch error is reported as for an empty list.
              if (info.getPayment().contains(key)) {
                CashierAnalytics
                    .reportCashierInfoRequestEndWithCode(System.currentTimeMillis() - mStart, true,
                        0,
                        "payImmediately_PayChannelRequest_success",
                        ApiResponseHelper.successCode);

                // The builder gets only the activity and order id; platform and mode go to pay().
                PayManager.Builder builder = new PayManager.Builder(activity);
                builder.setOrderId(orderId);

                PayManager manager = builder.build();
                manager.pay(payPlatform, payMode);
              } else {
                reportErrorWithCode(21, "payImmediately_PayChannelRequest_fail_支付渠道不匹配", 101,
                    false, System.currentTimeMillis() - mStart, orderId, ApiResponseHelper.successCode);
              }
            }
          }

          // The server's code becomes the resultCode, so it drives the toast choice in
          // dispatchErrorWithCode.
          @Override public void onApiError(ApiException e) {
            reportErrorWithCode(
                21, "payImmediately_PayChannelRequest_onError_onApiError" + e.msg,
                e.code, false, System.currentTimeMillis() - mStart, orderId, e.httpCode);
          }

          // Non-API failures use a fixed resultCode of 102 and carry no HTTP code.
          @Override public void onError(Throwable e) {
            reportError(21, "payImmediately_PayChannelRequest_onError" + e.getMessage(),
                102, false, System.currentTimeMillis() - mStart);
          }
        });
  }

  /**
   * Records analytics, checks the order id and the INTERNET permission, then requests the
   * channels. On success it shows the PayChannelFragment; on failure it reports through the
   * dispatch methods. dismissLoadingWhenError decides whether errors also close pay screens.
   */
  public static void requestPayChannel(final FragmentActivity activity, final String orderId,
      final boolean dismissLoadingWhenError,
      final IAPConstans.PayMode payMode) {

    StateHolder.INSTANCE.setCurrentState(1);

    CashierAnalytics.setOrderInfo(orderId);
    CashierAnalytics.setPayMode(payMode);
    CashierAnalytics.reportStartCashier();

    // The null check runs after analytics has already recorded the order and the cashier start.
    Preconditions.requireNonNull(orderId, "content not be null!");

    // Without the INTERNET permission no request is made; the failure posts resultCode 101 with a
    // permission toast.
    if (!PermissionUtils.checkInternetPermission(activity)) {
      showFailure(21, activity.getString(R.string.mtpay_internet_permission),
          101,
          dismissLoadingWhenError);
      return;
    }

    CashierAnalytics.reportCashierInfoRequestStart();

    final long mStart = System.currentTimeMillis();

    new PayChannelRequest(orderId)
        .postPayChannel(activity, new EmptyCallback<PayChannelInfo>() {
          // The fragment receives the channel info and the dismiss flag and is shown under
          // PayChannelFragment.TAG on the activity's support fragment manager.
          @Override public void onSuccess(PayChannelInfo info) {
            // toCashier
            PayChannelFragment.newInstance(orderId, info, dismissLoadingWhenError, payMode)
                .show(activity.getSupportFragmentManager(),
                    PayChannelFragment.TAG);

            CashierAnalytics.reportCashierInfoRequestEndWithCode(System.currentTimeMillis() - mStart,
                true,
                0,
                "PayChannelRequest_success",
                ApiResponseHelper.successCode);
          }

          @Override public void onApiError(ApiException e) {
            reportErrorWithCode(21, "PayChannelRequest_onApiError_" + e.msg,
                e.code, dismissLoadingWhenError, System.currentTimeMillis() - mStart, orderId,
                e.httpCode);
          }

          @Override public void onError(Throwable e) {
            reportError(21, "PayChannelRequest_onError_" + e.getMessage(),
                102, dismissLoadingWhenError,
                System.currentTimeMillis() - mStart);
          }
        });
  }

  /**
   * Every error path in this class ends by posting a PayResultEvent here.
   */
  public static void postPayResult(int code, String message, int resultCode) {
    EventPoster.postEvent(new PayResultEvent(code, message, resultCode));
  }

  public static void setAppId(String appId) {
    // The value passed in is stored in PayCache as its session id.
    PayCache.getInstance().setSessionId(appId);
  }

  public static void registerCallback(PayListener payListener) {
    // The listener is kept in PayCache's pay params.
    PayCache.getInstance().setPayParams(payListener);
  }

  /**
   * Public fields with defaults of environment 0 and timeouts of 10 * 1000 = 10000 ms each; none
   * of them takes effect until apply() is called.
   */
  public static class PayConfig {
    public int environment = 0;
    public long connectTimeout = 10 * 1000L;
    public long readTimeout = 10 * 1000L;
    public long writeTimeout = 10 * 1000L;
    public TimeUnit timeUnit = TimeUnit.MILLISECONDS;
    public Context context;
    public boolean logEnabled;
    public String appId;
    public IAPConstans.PayPlatform payPlatform;

    public PayConfig(Context context) {
      // With a null context, the field stays null and apply() then sets appContext to null, which
      // turns off the error toasts.
      if (context != null) {
        this.context = context.getApplicationContext();
      } else {
        PayLog.logWarning("unknown enter context: " + context);
      }
    }

    public PayConfig setDebugEnabled(boolean enable) {
      this.logEnabled = enable;
      return this;
    }

    public PayConfig setEnvironment(int env) {
      this.environment = env;
      // Environment 1 forces logging on, so call order matters:
      // setEnvironment(1).setDebugEnabled(false) ends with logEnabled false.
      if (env == 1) {
        setDebugEnabled(true);
      }
      return this;
    }

    public void apply() {
      // Pushes this config into static state shared by the whole class; calling apply() again
      // replaces all of it.
      appContext = context;
      HttpClient2.setTimeouts(
          connectTimeout,
          readTimeout,
          writeTimeout,
          this.timeUnit);

      ApiResponseHelper.setEnvironment(environment);
      PayLog.setEnabled(this.logEnabled);
      PayLauncher.setAppId(appId);
      CashierAnalytics.setPayEnv(environment);

      PayManager.checkPlatform(payPlatform);
    }
  }

  /**
   * 用指定的 Context 创建一个 PayConfig
   */
  public static PayConfig newConfig(@NonNull Context context) {
    // The null branch lets PayConfig log its warning instead of failing here.
    return new PayConfig(context != null ? context.getApplicationContext() : null);
  }
}
