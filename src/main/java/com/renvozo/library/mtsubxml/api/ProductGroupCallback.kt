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

    /**
     * Builds banners the same way as ProductListCallback, but fills tabButtonText and bannerTitle
     * instead of frontPictureUrl.
     */
    override fun onSuccess(requestBody: GetMarketingModule) {
        val banners = mutableListOf<VipSubBanner>()

        requestBody.marketingInfo?.topBannerPosition?.materialList?.forEach { material ->
            var pictureUrl = material.coverUrl
            var videoUrl = material.fileUrl
            // Same type 1 rule: fileUrl becomes the picture and the video URL is left empty.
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
                    material.tabButtonText,
                    material.bannerTitle
                )
            )
        }

        requestBody.marketingInfo?.topBannerPosition?.titleIconUrl?.let { url ->
            callback.onSuccess(VipSubApiHelper.VipSubBannerResult(banners, url))
        }
    }
}
