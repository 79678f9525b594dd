/*
 * Opens screens and links for auth flows, keeping a loading dialog up while a server call runs.
 * checkPermissionsThenOpen asks PermissionApi which permissions a flow needs, then either sends
 * the user to the permission manager screen or opens the web page directly. openTemplateLogin asks
 * AuthApi for a target URL and passes it to openUrl, which picks a router by the form of the URL,
 * and each outcome is recorded through StatHelper. All methods are static and share no state.
 */
package app.auth.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.renvozo.finance.R;
import com.renvozo.finance.features.auth.model.ApplyPermissionModel;
import com.renvozo.finance.ui.bindphone.BindPhoneActivity;
import com.renvozo.finance.ui.permission.PermissionManagerActivity;

import app.finance.FinanceRouter;
import app.finance.StatHelper;
import api.AuthApi;
import api.PermissionApi;
import app.core.util.ActivityUtils;
import app.core.util.LoadingDialog2;
import app.core.util.ToastUtils;
import app.scheme.MtecRouter;
import app.webbridge.WebNavigator;
import app.share.ShareDispatcher;
import app.image.util.WebUrlUtils;

import java.util.List;

public class PermissionJumper {


    /**
     * The dialog is dismissed in both the success and the error callback, so it stays up until one
     * of them runs. An empty permission array is sent, and the server's answer decides what is
     * required. When the returned model is null, nothing opens and no toast is shown.
     */
    public static void checkPermissionsThenOpen(Context context, int flowId, String url, boolean isShowShare, boolean isShowClose) {
        LoadingDialog2 dialog2 = LoadingDialog2.create();
        dialog2.show(context);
        PermissionApi.applyPermissions(flowId, new String[]{}, (model) -> {
            dialog2.dismiss();
            if (model != null) {
                List<ApplyPermissionModel.PermissionInfo> records = model.getApply_permission();
                // runtime permissions are only checked from Android M on
                boolean missingPermission = false;
                if (records != null && records.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        for (ApplyPermissionModel.PermissionInfo record : records) {
                            // Only the first entry of each record's key array is checked. One
                            // denied permission is enough to stop the loop and route to the
                            // permission manager.
                            if (ContextCompat.checkSelfPermission(context, record.getKey()[0]) == PackageManager.PERMISSION_DENIED) {
                                missingPermission = true;
                                break;
                            }
                        }
                    }
                    // When no permission is denied, or below Android M where the loop never runs,
                    // the page opens directly with an empty third argument.
                    if (missingPermission) {
                        openPermissionManager(context, model, url, isShowShare, isShowClose);
                    } else {
                        FinanceRouter.openWebActivity(context, url, "", isShowShare, isShowClose);
                    }
                } else {
                    // A null or empty permission list needs no check, so the page opens directly.
                    FinanceRouter.openWebActivity(context, url, "", isShowShare, isShowClose);
                }

            }
        }, (code, msg, model) -> {
            dialog2.dismiss();
            ToastUtils.showCenterToast(msg);
        });
    }

    /**
     * Packs the server model and the page options into extras under "permission_info", "url",
     * "isShare" and "isClose", and the receiving screen must read them under these same keys. The
     * model goes in through putSerializable, so it has to be Serializable.
     */
    public static void openPermissionManager(Context context, ApplyPermissionModel model, String url, boolean isShowShare, boolean isShowClose) {
        Intent intent = new Intent(context, PermissionManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("permission_info", model);
        bundle.putString("url", url);
        bundle.putBoolean("isShare", isShowShare);
        bundle.putBoolean("isClose", isShowClose);
        intent.putExtras(bundle);


        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * Starts the bind phone screen with the source and template id as string extras.
     */
    public static void openBindPhone(Context context, String templateID, String from) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("templateID", templateID);
        ActivityUtils.startActivitySafely(context, intent);
    }

    /**
     * Returns without doing anything on a null context or a null or empty URL. Routes are tried in
     * order: a URI that WebUrlUtils.isMtecUri accepts goes to MtecRouter, an H5 URL opens in the
     * web page, and any other URL is sent as an ACTION_VIEW intent only when
     * ShareDispatcher.canHandleUri returns false. Exceptions from parsing or routing are only
     * printed, so a bad URL opens nothing.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            if (WebUrlUtils.isMtecUri(uri)) {
                MtecRouter.getInstance().route(context, Uri.parse(url));
            } else if (WebUrlUtils.isH5Url2(url)) {
                FinanceRouter.openWeb(context, url, "");
            } else if (!ShareDispatcher.canHandleUri(context, Uri.parse(url))) {
                WebNavigator.startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty target_url is opened and tracked as a success. An empty URL is tracked as a
     * failure with code -1, null data with code -2, and a request error with the server's code and
     * message plus a toast.
     */
    public static void openTemplateLogin(Context context, String templateID, boolean fromPush, String from) {
        LoadingDialog2 dialog2 = LoadingDialog2.create();
        dialog2.show(context);
        AuthApi.fetchFlowAllot(templateID, fromPush, from, data -> {
            dialog2.dismiss();
            if (data != null) {
                if (!TextUtils.isEmpty(data.getTarget_url())) {
                    openUrl(context, data.getTarget_url());
                    StatHelper.trackNetFlowAllotSuccess(templateID, data.getTarget_url(), true, from);
                } else {
                    StatHelper.trackNetFlowAllotFail(templateID, false, -1, "targetUrl为空", from);
                }
            } else {
                StatHelper.trackNetFlowAllotFail(templateID, true, -2, "data数据返回为空", from);
            }

        }, (errorCode, errorMsg, errorData) -> {
            dialog2.dismiss();
            ToastUtils.showCenterToast(context.getResources().getString(R.string.mtf_jump_fail));
            StatHelper.trackNetFlowAllotFail(templateID, false, errorCode, errorMsg, from);
        });

    }


}
