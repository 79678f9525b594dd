package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.ApplyPermissionModel;

import p.b;
import p.w.c;
import p.w.e_2;
import p.w.o_2;

public interface PermissionApi {

    /**
     * permissionSn is sent as per_sn, and the permission list as one text field, permissions.
     */
    @o_2("/sdk/android_permission.json")
    @e_2()
    b<BaseResponse<ApplyPermissionModel>> applyPermission(@c("per_sn") int permissionSn,
                                                          @c("permissions") String models);

}
