/*
 * Maps the marketing module's top-banner materials to a plain VipSubBanner list, without a title
 * or icon, and passes it to onSuccess; errors are forwarded as received.
 */
package com.renvozo.library.mtsubxml.api

import com.renvozo.library.talnenix.TalneNix
import app.billing.model.ApiError
import app.billing.model.GetMarketingModule
import app.subscription.listener.CombinedListener
import app.subscription.listener.VipSubBanner

internal class ProductListCallback(
    private val callback: CombinedListener<List<VipSubBanner>>
) : TalneNix.ResultCallback<GetMarketingModule> {

    override fun onFailure(error: ApiError) {
        callback.onError(error)
    }

    override fun onSuccess(requestBody: GetMarketingModule) {
        val banners = mutableListOf<VipSubBanner>()

        requestBody.marketing_info?.top_banner_position?.material_list?.forEach { material ->
            var pictureUrl = material.cover_url
            var videoUrl = material.file_url
            // Same swap as ProductGroupCallback: type 1 uses file_url as the picture with an empty
            // video, otherwise cover_url is the picture and file_url the video.
            if (material.material_type == 1) { // 兼容 materialType = 1 的情况
                pictureUrl = material.file_url
                videoUrl = ""
            }

            // Unlike ProductGroupCallback, only front_picture_url is passed by name, so the other
            // parameters beyond the six positional ones take their defaults.
            banners.add(
                VipSubBanner(
                    material.promote_material_id,
                    material.material_type,
                    pictureUrl,
                    videoUrl,
                    material.skip_url,
                    material.cover_url,
                    front_picture_url = material.front_picture_url
                )
            )
        }

        callback.onSuccess(banners)
    }
}
