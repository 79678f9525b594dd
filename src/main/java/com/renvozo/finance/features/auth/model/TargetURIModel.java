/*
 * Holds a target link read from the JSON key url into the field targetURL, exposed read-only.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

public class TargetURIModel extends EmptyResponse {
    @SerializedName(value = "url")
    private String targetURL;

    public String getTargetURL() {
        return targetURL;
    }
}
