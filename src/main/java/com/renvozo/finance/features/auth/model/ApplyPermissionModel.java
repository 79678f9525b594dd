/*
 * Carries a list of permission entries read from a response. Each entry has one or more keys, a
 * title, a description and a granted flag that callers can set later. The list holder and its
 * entries are both Serializable, so the whole structure can be written with Java serialization.
 */
package com.renvozo.finance.features.auth.model;

import auth.model.EmptyResponse;

import java.io.Serializable;
import java.util.List;

public class ApplyPermissionModel extends EmptyResponse implements Serializable {
    private List<PermissionInfo> apply_permission;

    public List<PermissionInfo> getApply_permission() {
        return apply_permission;
    }

    public void setApply_permission(List<PermissionInfo> apply_permission) {
        this.apply_permission = apply_permission;
    }

    /**
     * Declared as a non-static inner class, so each entry built directly with new needs an
     * enclosing ApplyPermissionModel instance.
     */
    public class PermissionInfo extends EmptyResponse implements Serializable{
        private String[] key;
        private String title;
        private String describe;
        private boolean isPermissionGranted;

        public String getDescribe() {
            return describe;
        }

        public String[] getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public boolean isPermissionGranted() {
            return isPermissionGranted;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setKey(String[] key) {
            this.key = key;
        }

        public void setPermissionGranted(boolean permissionGranted) {
            isPermissionGranted = permissionGranted;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
