/*
 * Retrofit service for OCR: fetch an OCR template, submit a Base64 image with a type and mode for
 * recognition, and report device information as a form built from an arbitrary map.
 */
package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.OcrResultModel;
import com.renvozo.finance.features.auth.model.OcrTemplateModel;

import auth.model.EmptyResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * reportDeviceInfo sends each map entry as a form field through its toString, and Retrofit rejects
 * a null key or value in that map with an IllegalArgumentException.
 */
public interface OcrApi {

    /**
     * 查询OCR模板
     */
    @POST("/api/sdk/ocr_show.json")
    @FormUrlEncoded
    Call<BaseResponse<OcrTemplateModel>> getOcrTemplate(@Field("template_id") String templateId);

    /**
     * 查询OCR信息
     */
    @POST("/api/sdk/ocr_check.json")
    @FormUrlEncoded
    Call<BaseResponse<OcrResultModel>> checkOcr(@Field("type") int type, @Field("img_content") String imageBase64, @Field("img_mode") int scene);

    /**
     * 上报设备信息
     */
    @POST("/api/sdk/deviceinfo_report.json")
    @FormUrlEncoded
    Call<BaseResponse<EmptyResponse>> reportDeviceInfo(@FieldMap Map<String, Object> reportParams);

}
