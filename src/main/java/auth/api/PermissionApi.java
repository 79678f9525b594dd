/*
 * Single form-encoded POST that sends a permission serial number and a permissions string and
 * returns an ApplyPermissionModel inside a BaseResponse.
 */
package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.ApplyPermissionModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PermissionApi {

    /**
     * Unlike the other services, this path has no /api prefix, and its leading slash resolves it
     * against the base URL's host root.
     */
    @POST("/sdk/android_permission.json")
    @FormUrlEncoded
    Call<BaseResponse<ApplyPermissionModel>> applyPermission(@Field("per_sn") int permissionSn,
                                                          @Field("permissions") String models);

}
