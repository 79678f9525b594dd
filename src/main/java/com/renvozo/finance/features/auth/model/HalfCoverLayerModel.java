/*
 * Describes a half-cover layer read from JSON, including its buttons, its links and a map of
 * permissions. getSafePermissionArr flattens that map into an array.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

import java.io.Serializable;
import java.util.Map;

public class HalfCoverLayerModel extends EmptyResponse implements Serializable {

    @SerializedName("is_show")
    public boolean isShow;

    @SerializedName("title")
    public String title;

    @SerializedName("info")
    public String info;

    @SerializedName("right")
    public HalfCoverLayerButtonModel right;

    @SerializedName("left")
    public HalfCoverLayerButtonModel left;

    @SerializedName("target_link")
    public String targetLink;

    @SerializedName("permissions")
    public Map<Object, String> permissionMap;

    @SerializedName("phone")
    public String phone;

    /**
     * Returns null for a null or empty map. Otherwise it copies the values in entry-set iteration
     * order and ignores the keys, so a map iterating {a: X, b: Y} yields [X, Y]. Any exception
     * during the copy is printed and also yields null.
     */
    public String[] getSafePermissionArr() {
        if (permissionMap == null || permissionMap.isEmpty()) {
            return null;
        }
        try {
            String[] permissionArr = new String[permissionMap.size()];
            int index = 0;
            for (Map.Entry<Object, String> entry : permissionMap.entrySet()) {
                permissionArr[index] = entry.getValue();
                index++;
            }
            return permissionArr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
