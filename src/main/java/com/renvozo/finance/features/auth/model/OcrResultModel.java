/*
 * Holds an OCR result split into the back-side and face-side data of a scanned card, plus a
 * request id and a numeric type. Nested classes mirror the nested JSON objects back_data and
 * face_data, and @SerializedName maps their snake_case keys to camelCase fields.
 */
package com.renvozo.finance.features.auth.model;

import com.google.gson.annotations.SerializedName;

import auth.model.EmptyResponse;

import java.io.Serializable;

/**
 * 获取OCR结果 model
 */
public class OcrResultModel extends EmptyResponse implements Serializable {

    @SerializedName("back_data")
    private BackDataModel backData;
    @SerializedName("face_data")
    private FaceDataModel faceData;
    @SerializedName("request_id")
    private String requestId;
    private Integer type;

    public BackDataModel getBackData() {
        return backData;
    }

    public FaceDataModel getFaceData() {
        return faceData;
    }

    public String getRequestId() {
        return requestId;
    }

    public Integer getType() {
        return type;
    }

    public void setBackData(BackDataModel backData) {
        this.backData = backData;
    }

    public void setFaceData(FaceDataModel faceData) {
        this.faceData = faceData;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Back-side fields are filled from JSON by reflection. The mode is an Integer, so a missing
     * value stays null rather than becoming zero.
     */
    public static class BackDataModel extends EmptyResponse implements Serializable {

        private String authority;
        @SerializedName("back_auth_at")
        private String backAuthAt;
        @SerializedName("img_back")
        private String imgBack;
        @SerializedName("img_back_mode")
        private Integer imgBackMode;
        @SerializedName("valid_end")
        private String validEnd;
        @SerializedName("valid_start")
        private String validStart;

    }

    public static class FaceDataModel extends EmptyResponse implements Serializable {

        @SerializedName("card_no")
        private String cardNo;
        @SerializedName("face_auth_at")
        private String faceAuthAt;
        @SerializedName("auth_source")
        private String authSource;
        private String name;
        private String sex;
        private String nation;
        @SerializedName("auth_at")
        private String authAt;
        @SerializedName("ocr_source")
        private String ocrSource;
        private String birth;
        @SerializedName("detail_address")
        private String detailAddress;
        @SerializedName("img_face")
        private String imgFace;
        /**
         * Integer, so an absent img_face_mode stays null.
         */
        @SerializedName("img_face_mode")
        private Integer imgFaceMode;

        public String getCardNo() {
            return cardNo;
        }

        public String getDetailAddress() {
            return detailAddress;
        }

        public String getName() {
            return name;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
