/*
 * Describes one button of a half-cover layer: its label text, its link and whether it is enabled,
 * mapped from JSON keys of the same names.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

import java.io.Serializable;

public class HalfCoverLayerButtonModel extends EmptyResponse implements Serializable {

    @SerializedName("text")
    public String text;

    @SerializedName("link")
    public String link;

    @SerializedName("enable")
    public boolean enable;
}
