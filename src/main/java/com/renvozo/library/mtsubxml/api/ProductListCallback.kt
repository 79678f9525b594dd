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

    /**
     * If marketingInfo, topBannerPosition or materialList is missing, an empty list is passed to
     * onSuccess rather than an error.
     */
    override fun onSuccess(requestBody: GetMarketingModule) {
        val banners = mutableListOf<VipSubBanner>()

        requestBody.marketingInfo?.topBannerPosition?.materialList?.forEach { material ->
            var pictureUrl = material.coverUrl
            var videoUrl = material.fileUrl
            // Type 1 material is treated as a picture. With coverUrl "c" and fileUrl "f", type 1
            // gives picture "f" and video "", while any other type gives picture "c" and video
            // "f". coverUrl is still passed unchanged as its own field.
            if (material.materialType == 1) { // 兼容 materialType = 1 的情况
                pictureUrl = material.fileUrl
                videoUrl = ""
            }

            banners.add(
                VipSubBanner(
                    material.promoteMaterialId,
                    material.materialType,
                    pictureUrl,
                    videoUrl,
                    material.skipUrl,
                    material.coverUrl,
                    frontPictureUrl = material.frontPictureUrl
                )
            )
        }

        callback.onSuccess(banners)
    }
}
