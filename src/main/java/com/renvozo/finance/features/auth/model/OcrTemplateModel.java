/*
 * Holds the copy and routing data for an OCR screen template: title, headline, subhead, bottom and
 * prompt text, a target URL, a request id, a prompt flag and a template id. Fields with camelCase
 * names take snake_case JSON keys through @SerializedName. Title, headline and subhead match their
 * keys directly.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

/**
 * Ocr模板信息 model
 */
public class OcrTemplateModel extends EmptyResponse {
    private String title;

    private String headline;

    private String subhead;

    @SerializedName("bottom_copy")
    private String bottomCopy;

    @SerializedName("target_url")
    private String targetUrl;

    @SerializedName("prompt_copy")
    private String promptCopy;

    @SerializedName("request_id")
    private String requestId;

    /**
     * Kept as Integer so a missing need_prompt stays null. Unboxing it to int throws a
     * NullPointerException in that case.
     */
    @SerializedName("need_prompt")
    private Integer needPrompt;

    /**
     * Also an Integer, so an absent template_id reads back as null rather than 0.
     */
    @SerializedName("template_id")
    private Integer templateId;

    public String getBottomCopy() {
        return bottomCopy;
    }

    public String getHeadline() {
        return headline;
    }

    public Integer getNeedPrompt() {
        return needPrompt;
    }

    public String getPromptCopy() {
        return promptCopy;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setBottomCopy(String bottomCopy) {
        this.bottomCopy = bottomCopy;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setNeedPrompt(Integer needPrompt) {
        this.needPrompt = needPrompt;
    }

    public void setPromptCopy(String promptCopy) {
        this.promptCopy = promptCopy;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
