/*
 * Builds a banner list and a title icon URL from a marketing-module response and delivers both as
 * one VipSubBannerResult; failures are forwarded unchanged.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.GetMarketingModule
import app.subscription.listener.CombinedListener
import app.subscription.listener.VipSubBanner

/**
 * 获取 banner 之后的回调
 */
internal class ProductGroupCallback(
    private val callback: CombinedListener<VipSubApiHelper.VipSubBannerResult>
) : TalneNix.ResultCallback<GetMarketingModule> {

    override fun onFailure(error: ApiError) {
        callback.onError(error)
    }

    override fun onSuccess(requestBody: GetMarketingModule) {
        val banners = mutableListOf<VipSubBanner>()

        // If marketing_info, top_banner_position or material_list is null, no banner is added and
        // onSuccess still receives an empty list.
        requestBody.marketing_info?.top_banner_position?.material_list?.forEach { material ->
            var pictureUrl = material.cover_url
            var videoUrl = material.file_url
            // For type 1 the file URL becomes the picture and the video is cleared, so cover "c"
            // and file "f" give picture "f" and video ""; other types give picture "c" and video
            // "f".
            if (material.material_type == 1) { // 兼容 materialType = 1 的情况
                pictureUrl = material.file_url
                videoUrl = ""
            }
            banners.add(
                VipSubBanner(
                    material.promote_material_id,
                    material.material_type,
                    pictureUrl,
                    videoUrl,
                    material.skip_url,
                    material.cover_url,
                    material.tab_button_text,
                    requestBody.marketing_info?.top_banner_position?.banner_title.orEmpty()
                )
            )
        }

        // A null anywhere in this chain yields an empty URL string.
        val url = requestBody.marketing_info?.top_banner_position?.title_icon_url.orEmpty()
        callback.onSuccess(VipSubApiHelper.VipSubBannerResult(banners, url))
    }
}
