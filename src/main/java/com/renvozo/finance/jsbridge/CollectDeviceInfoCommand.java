/*
 * Handles a web page command that gathers device data, posts it to the device-info API and reports
 * the outcome back to the page as a script result. start hands a ModelCallback to requestParams.
 * reportDeviceInfo builds the upload from location, window permission, IMEI and IMSI. Both API
 * callbacks end in sendResult, which runs the result script and closes any loading dialog. release
 * removes a set location callback and closes the dialog.
 */
package com.renvozo.finance.jsbridge;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.finance.data.http.ResponseCode;
import com.renvozo.finance.features.device.model.DeviceInfoResult;
import com.renvozo.finance.network.api.callback.FailureCallback;
import com.renvozo.finance.network.api.callback.SuccessCallback;
import com.renvozo.finance.network.api.request.DeviceInfoApi;
import com.renvozo.finance.utils.DeviceUtils;
import com.renvozo.finance.utils.LoadingDialog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.command.base.BaseCommand;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.result.ResultCallback;
import com.renvozo.webview.location.LocationClient;
import com.renvozo.webview.location.LocationProviders;
import com.renvozo.webview.location.LocationResult;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

/**
 * 操作命令
 */
public class CollectDeviceInfoCommand extends BaseCommand {

    /**
     * Removed from LocationClient in release when it is non-null.
     */
    public ResultCallback<LocationResult> locationCallback;
    public LoadingDialog loadingDialog;

    public CollectDeviceInfoCommand(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static class Model implements UnProguard {
        public boolean loading;
        public int accuracy;
    }

    public void reportDeviceInfo(LocationResult deviceLocation) {
        boolean hasWindowPermission = DeviceUtils.hasWindowPermission(BaseApplication.getApplication());
        String imei = DeviceUtils.getImei(BaseApplication.getApplication());
        String imsi = DeviceUtils.getImsi(BaseApplication.getApplication());
        // Coordinates stay 0.0 when no location is passed or it has no coordinate, and are then
        // sent as "0.0".
        double latitude = 0.0;
        double longitude = 0.0;
        // Starts at 1 because a received coordinate shows location works. Only without a
        // coordinate is it recomputed: it becomes 1 if either the GPS or the network provider is
        // enabled.
        int locationEnabled = 1;
        if (deviceLocation != null && deviceLocation.coordinate != null) {
            latitude = deviceLocation.coordinate.latitude;
            longitude = deviceLocation.coordinate.longitude;
        } else {
            locationEnabled = LocationProviders.isGpsEnabled(BaseApplication.getApplication())
                    || LocationProviders.isNetworkEnabled(BaseApplication.getApplication()) ? 1 : 0;
        }

        // Every value is sent as a string, and the flags become "1" or "0". String.valueOf turns a
        // null IMEI or IMSI into the text "null".
        DeviceInfoApi.upload(String.valueOf(latitude),
                        String.valueOf(longitude),
                        locationEnabled == 1 ? "1" : "0",
                        hasWindowPermission ? "1" : "0",
                        String.valueOf(imei),
                        String.valueOf(imsi), (SuccessCallback<DeviceInfoResult>) this::reportSuccess,
                (FailureCallback<DeviceInfoResult>) this::reportFailure);
    }

    @Override
    public void start() {
        requestParams(new ModelCallback(this, Model.class));
    }

    @Override
    public void release() {
        super.release();
        if (locationCallback != null) {
            LocationClient.getInstance().removeCallback(locationCallback);
        }
        // Closing the dialog here also covers a command released before any result arrives.
        dismissLoadingDialog();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reportSuccess(DeviceInfoResult model) {
        // The -1 and empty message are ignored, because sendResult only adds them when success is
        // false.
        sendResult(true, -1, "");
    }

    private void reportFailure(ResponseCode code, String message, DeviceInfoResult model) {
        sendResult(false, code.code, message);
    }

    /**
     * Builds a map with "success" and, only on failure, "errorCode" and "errorDesc". The map goes
     * through buildJsResult and the script is executed. The message is wrapped in single quotes,
     * so timeout becomes 'timeout'.
     */
    public void sendResult(boolean success, int errorCode, String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("success", String.valueOf(success));
        if (!success) {
            map.put("errorCode", String.valueOf(errorCode));
            map.put("errorDesc", "'" + message + "'");
        }

        executeJs(buildJsResult(map));
        dismissLoadingDialog();
    }
}
