/*
 * Holds a target URL and a template id from a response, with a toString that prints both values.
 */
package com.renvozo.finance.features.auth.model;

import auth.model.EmptyResponse;

import java.io.Serializable;

public class FlowAllotModel extends EmptyResponse implements Serializable {

    private String target_url;
    private String template_id;

    public String getTarget_url() {
        return target_url;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTarget_url(String target_url) {
        this.target_url = target_url;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null field prints as target_url='null'.
        return "FlowAllotModel{" +
                "target_url='" + target_url + '\'' +
                ", template_id='" + template_id + '\'' +
                '}';
    }
}
