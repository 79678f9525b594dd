/*
 * Sends a permission request through the auth.api.PermissionApi service on HostConfig.apiLoanUrl,
 * flattening the status array into one comma-separated string first.
 */
package api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.ApplyPermissionModel;

import http.DataClient;
import auth.callback.DataCallback;
import auth.callback.ResultCallback;
import auth.config.HostConfig;

import retrofit2.Call;

public class PermissionApi extends ResponseHelper {

    public static auth.api.PermissionApi service = new DataClient<>(auth.api.PermissionApi.class, HostConfig.apiLoanUrl).getData();

    public static void applyPermissions(int permission, String[] status, DataCallback<ApplyPermissionModel> success, ResultCallback<ApplyPermissionModel> error) {
        // join the status values with commas
        StringBuilder statusBuilder = new StringBuilder();
        // A null or zero-length array leaves the builder empty, so an empty string is sent;
        // {"a","b","c"} becomes "a,b,c", with no comma after the last item.
        if (null != status && status.length > 0) {
            for (int i = 0; i < status.length; i++) {
                statusBuilder.append(status[i]);
                if (i < status.length - 1) {
                    statusBuilder.append(",");
                }
            }
        }

        Call<BaseResponse<ApplyPermissionModel>> call = service.applyPermission(permission, statusBuilder.toString());
        enqueue(call, success, error);
    }

}
