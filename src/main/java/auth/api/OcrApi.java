package auth.api;

import com.renvozo.finance.data.http.model.BaseResponse;
import com.renvozo.finance.features.auth.model.OcrResultModel;
import com.renvozo.finance.features.auth.model.OcrTemplateModel;

import auth.model.EmptyResponse;

import java.util.Map;

import p.b;
import p.w.c;
import p.w.d;
import p.w.e_2;
import p.w.o_2;

/**
 * checkOcr sends the image as Base64 text in img_content, with scene as img_mode. reportDeviceInfo
 * takes a whole map instead of named fields.
 */
public interface OcrApi {

    /**
     * 查询OCR模板
     */
    @o_2("/api/sdk/ocr_show.json")
    @e_2
    b<BaseResponse<OcrTemplateModel>> getOcrTemplate(@c("template_id") String templateId);

    /**
     * 查询OCR信息
     */
    @o_2("/api/sdk/ocr_check.json")
    @e_2
    b<BaseResponse<OcrResultModel>> checkOcr(@c("type") int type, @c("img_content") String imageBase64, @c("img_mode") int scene);

    /**
     * 上报设备信息
     */
    @o_2("/api/sdk/deviceinfo_report.json")
    @e_2
    b<BaseResponse<EmptyResponse>> reportDeviceInfo(@d Map<String, Object> reportParams);

}
