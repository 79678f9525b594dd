/*
 * Resolves an incoming deep link into its final destination. onCreate shows a cancelable loading
 * dialog, unwraps an applinks wrapper URI and asks AuthApi.fetchTargetUri for the target. An http
 * target opens as a web page and any other target opens as a scheme URI. An empty result, a null
 * model or a request failure falls back to openDefaultPage. The activity finishes itself in
 * onStop, so it does not stay behind the page it opened.
 */
package com.renvozo.finance.ui.tansfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvozo.finance.R;
import com.renvozo.finance.common.base.BaseActivity;
import com.renvozo.finance.features.auth.model.TargetURIModel;

import app.finance.FinanceConfig;
import app.finance.FinanceSdk;
import api.AuthApi;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import app.core.util.LoadingDialog2;
import app.core.util.LogUtils;
import app.core.util.ToastUtils;
import app.scheme.MtecRouter;
import app.webbridge.WebNavigator;

public class TransferActivity extends BaseActivity {

  private static final String TAG = "TransferActivity";

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.mtf_activity_tansfer);

    LoadingDialog2.create().showWithCancelable(this, true);

    Intent intent = getIntent();
    Uri uri = intent.getData();
    // Without intent data, no request is made and no fallback page is opened.
    if (uri == null) {return;}
    String uriStr = uri.toString();
    if (uriStr.startsWith("mtec://mtf/applinks?link=")) {
      // getQueryParameter returns the decoded inner link. If the link parameter is absent it
      // returns null, and null is then what gets requested.
      uriStr = uri.getQueryParameter("link");
    }
    LogUtils.debug(TAG, "requestURI is: " + uriStr);

    AuthApi.fetchTargetUri(uriStr, new DataCallback<TargetURIModel>() {
      @Override public void onData(@Nullable TargetURIModel targetURIModel) {
        LogUtils.debug(TAG, "success: ");
        if (targetURIModel != null) {
          LogUtils.debug(TAG, "target URI is " + targetURIModel.getTargetURL());
          String targetURI = targetURIModel.getTargetURL();
          if (targetURI == null || targetURI.isEmpty()) {
            LogUtils.debug(TAG, "targetURI is null or empty.");
            redirectToDefault(TransferActivity.this);
          } else {
            // The prefix test also matches https. The target is URL-decoded before opening, and if
            // opening throws, only an illegal-URL toast is shown rather than the default page.
            if (targetURI.startsWith("http")) {
              LogUtils.debug(TAG, "打开 http 页面");
              try {
                FinanceSdk.openWebUrl(Uri.decode(targetURI));
              } catch (Exception e) {
                LogUtils.debug(TAG, "打开 http 页面异常：");
                e.printStackTrace();
                ToastUtils.showToast(R.string.mtf_web_illegal_url);
              }
            } else {
              LogUtils.debug(TAG, "根据 scheme 打开页面");
              WebNavigator.openUri(TransferActivity.this, Uri.parse(targetURI));
            }
          }
        } else {
          LogUtils.debug(TAG, "targetURIModel is null.");
          redirectToDefault(TransferActivity.this);
        }
      }
    }, new ResultCallback<TargetURIModel>() {
      @Override public void onResult(int code, String msg, @Nullable TargetURIModel targetURIModel) {
        LogUtils.debug(TAG, "failure: ");
        // Any failure code and message is handled the same way as an empty result.
        redirectToDefault(TransferActivity.this);
      }
    });
  }

  public static void redirectToDefault(TransferActivity activity) { activity.openDefaultPage(); }

  /**
   * Picks a fixed web page by the configured environment value: 0, 2 and 1 each route to their own
   * page through MtecRouter, and any other value opens nothing. If routing throws, the activity
   * finishes immediately.
   */
  public final void openDefaultPage() {
    LogUtils.debug(TAG, "defaultProcessor: ");
    int env = FinanceConfig.getInstance().getEnv();
    try {
      if (env == 0) {
        LogUtils.debug(TAG, "defaultProcessor: RELEASE");
        MtecRouter.getInstance().route(this, Uri.parse("mtec://mtf/web?url=https%3A%2F%2Fportal.example"));
      } else if (env == 2) {
        LogUtils.debug(TAG, "defaultProcessor: BETA");
        MtecRouter.getInstance().route(this, Uri.parse("mtec://mtf/web?url=https%3A%2F%2Fbeta.portal.example"));
      } else if (env == 1) {
        LogUtils.debug(TAG, "defaultProcessor: PRE");
        MtecRouter.getInstance().route(this, Uri.parse("mtec://mtf/web?url=http%3A%2F%2Fpre.portal.example"));
      }
    } catch (Exception e) {
      LogUtils.debug(TAG, "跳转默认页面异常：");
      e.printStackTrace();
      finish();
    }
  }

  @Override public void onStop() {
    LogUtils.debug(TAG, "onStop: ");
    super.onStop();
    // Finishing here means that pressing back from the opened page skips this empty transfer
    // screen.
    finish();
  }
}
