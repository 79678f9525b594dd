/*
 * Holds the identifiers returned for a face verification request, a certify id and a request id,
 * plus an untyped third-party payload.
 */
package com.renvozo.finance.features.auth.model;

import auth.model.EmptyResponse;

import java.io.Serializable;

public class FaceVerifyModel extends EmptyResponse implements Serializable {
    private String certify_id;
    private String request_id;
    /**
     * Typed as Object, so under Gson it arrives in whatever shape the JSON has, such as a map,
     * list, string or number.
     */
    private Object third_response;

    public String getCertify_id() {
        return certify_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public Object getThird_response() {
        return third_response;
    }

    public void setCertify_id(String certify_id) {
        this.certify_id = certify_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setThird_response(Object third_response) {
        this.third_response = third_response;
    }
}
