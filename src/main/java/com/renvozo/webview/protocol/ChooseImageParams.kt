/*
 * Holds the image-chooser options that Gson fills from a page's JSON. maxCount and minCount are
 * read from countRange, with count used as a lower bound for the maximum. The second constructor
 * builds options from a media chooser request.
 */
package com.renvozo.webview.protocol

import com.google.gson.annotations.SerializedName
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
import com.renvozo.webview.utils.UnProguard

class ChooseImageParams : UnProguard {

    @SerializedName("useSystemAlbum")
    var useSystemAlbum: Boolean = false

    @SerializedName("count")
    private var count: Int = 1

    /**
     * countRange [1, 9] with count 1 gives 9, and countRange [1, 1] with count 3 gives 3.
     * countRange needs at least two entries, or this index fails.
     */
    val maxCount: Int
        get() = countRange[1].coerceAtLeast(count)

    /**
     * minCount is not checked against maxCount.
     */
    val minCount: Int
        get() = countRange[0]

    /**
     * 前端选择的照片/视频的size:
     * thumbnail：缩略图
     * original：原图（默认）
     */
    @SerializedName("sizeType")
    internal var sizeType = "original"

    /**
     * 指定源目录：
     * album：相册
     * camera：调起相机
     */
    @SerializedName("sourceType")
    internal var sourceType = arrayOf("album", "camera")

    @SerializedName("countRange")
    internal var countRange = arrayOf(1, 1)

    @SerializedName("extraBizData")
    var extraBizData = ""

    @SerializedName("camera")
    var camera = "back"

    /**
     * Any camera value other than "back", such as "front", selects the front camera.
     */
    val frontCamera: Boolean
        get() = camera != "back"

    @SerializedName("sameSelected")
    var sameSelected: Boolean = false

    @SerializedName("showUploadTips")
    var showUploadTips: Boolean = false

    constructor()

    /**
     * count, sizeType, sourceType and useSystemAlbum keep their defaults here. countRange takes
     * the same array object as the source params, not a copy.
     */
    constructor(mediaChooserParams: ChooseMediaProtocol.MediaChooserParams) : this() {
        countRange = mediaChooserParams.countRange
        sameSelected = mediaChooserParams.sameSelected
        showUploadTips = mediaChooserParams.showUploadTips
        extraBizData = mediaChooserParams.extraBizData
        camera = mediaChooserParams.camera
    }
}
