/*
 * Shares images and web pages to the Weixin platform that PlatformActionManager supplies, and
 * first turns an image reference into a local file. share is the guarded entry point: it checks
 * the activity and the network, then opens NewShareDialog for SharePlatform.UNKNOWN or passes
 * Weixin requests to shareWxImpl. shareWxImpl runs a main-thread coroutine that installs a
 * listener and resolves the image into a file path. The image can be a URL to download, Base64
 * data to decode, or an existing path, handled by getBitmap and getBitmapFilePath. It then sends a
 * ShareImageRequest or ShareWebpageRequest through doAction. shareWithLoading and
 * shareWeixinMessage form a second path that does the same image preparation inside a
 * LoadingDialog Runnable.
 */
package com.renvozo.dalvovia.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.image.ImageUtils
import app.network.NetworkUtils
import app.device.info.HashUtils as SignUtil
import app.toast.ToastHelper
import app.system.log.AppLogger as DirectController
import app.share.ShareManager
import app.base.sns.framework.PlatformActionManager
import share.sdk.sns.framework.result.RenderController as ShareResult
import share.sdk.sns.framework.platform.SharePlatform as BasePlatform
import app.base.sns.framework.platform.IListener
import app.system.log.AppLogger
import com.renvozo.libmtsns.Weixin.PlatformWeixin
import com.renvozo.libmtsns.Weixin.PlatformWeixin.ShareImageRequest
import com.renvozo.libmtsns.Weixin.PlatformWeixin.ShareWebpageRequest
import com.renvozo.mtcpweb.share.ShareImageParams
import com.renvozo.mtcpweb.share.ShareParams
import com.renvozo.mtcpweb.share.SharePlatform
import com.renvozo.mtcpweb.share.ShareTypePlatform
import com.renvozo.mtcpweb.share.ShareWebpageParams
import com.renvozo.dalvovia.R
import com.renvozo.dalvovia.ui.dialog.LoadingDialog
import com.renvozo.dalvovia.ui.dialog.NewShareDialog
import java.io.BufferedInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no fields, so each call works only from its arguments and the shared
 * PlatformActionManager.
 */
object ShareUtil {

    /**
     * Runs on Dispatchers.IO so a Main caller is not blocked, and returns null when the download
     * or decoding fails.
     */
    suspend fun getBitmap(activity: Activity, url: String): Bitmap? =
        withContext(Dispatchers.IO) {
            var bitmap: Bitmap? = null
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                val length: Int = conn.contentLength
                conn.connect()
                val inputStream = conn.inputStream
                // contentLength is -1 when the server does not report it
                val bis = if (length > 0) {
                    BufferedInputStream(inputStream, length)
                } else {
                    BufferedInputStream(inputStream)
                }
                // decodeStream returns null for data that is not an image, so bitmap stays null
                // and that null is returned.
                bitmap = BitmapFactory.decodeStream(bis)
                bis.close()
                inputStream.close()
            } catch (e: Exception) {
                // Any exception, such as a malformed URL or an I/O error, is only printed, and the
                // method then returns null.
                e.printStackTrace()
            }
            return@withContext bitmap
        }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and that exception reaches
     * the caller; shareWxImpl catches it for type 2.
     */
    suspend fun getBitmap(base64: String): Bitmap =
        withContext(Dispatchers.IO) {
            val bitmapArray: ByteArray = Base64.decode(base64, Base64.NO_WRAP)
            val bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
            bitmap
        }

    /**
     * Writes the bitmap into the app's external files directory and returns the absolute path, or
     * an empty string when saveBitmap reports failure; url only names the file.
     */
    suspend fun getBitmapFilePath(activity: Activity, url: String, bitmap: Bitmap): String =
        withContext(Dispatchers.IO) {
            ImageUtils.isValidBitmap(bitmap)
            // WEBP_LOSSLESS exists only from API 30 (R), so older devices use the plain WEBP
            // format.
            val compressFormat: Bitmap.CompressFormat =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSLESS
                } else {
                    Bitmap.CompressFormat.WEBP
                }
            // The file name is SignUtil.hash(url) in getExternalFilesDir(null), so the path
            // depends only on the url string.
            val imageFilePath =
                File(
                    activity.getExternalFilesDir(null),
                    SignUtil.hash(url)
                ).absolutePath
            if (ImageUtils.saveBitmap(bitmap, imageFilePath, compressFormat)) {
                imageFilePath
            } else {
                ""
            }
        }

    /**
     * 第三方应用回调时必须调用要求的类
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // Only a NullPointerException is caught and logged; any other exception from the
            // platform manager still propagates to the host.
            PlatformActionManager.onActivityResult(requestCode, resultCode, data)
        } catch (nullPointerException: NullPointerException) {
            AppLogger.error("ShareUtil", "SSO,Error.....")
        }
    }

    /**
     * 客户端分享主入口
     *
     *  @param context 上下文
     *  @param shareParams 分享参数
     *  @param callback 分享结果回调
     */
    fun share(context: Context?, shareParams: ShareParams?, callback: IListener?) {
        // A FragmentActivity is required because the dialogs shown later need one; null input
        // returns quietly without calling the callback.
        if (context == null || context !is FragmentActivity || shareParams == null) return
        // A finishing or destroyed activity ends the call before any dialog or platform work, and
        // callback is not invoked.
        if (context.isDestroyed || context.isFinishing) return

        // With no network, only a toast is shown and callback is never called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastHelper.showResource(R.string.toast_no_internet_connection)
            return
        }
        when (shareParams.platform) {
            SharePlatform.UNKNOWN -> {
                //客户端不分平台分享，展示分享面板
                NewShareDialog.newInstance(context, shareParams, callback).show()
            }
            SharePlatform.WEIXIN_FRIEND,
            SharePlatform.WEIXIN_CIRCLE -> {
                //微信平台独立分享
                shareWxImpl(context, shareParams, callback)
            }
            else -> {
                // Other platforms are reported as failed through ShareManager rather than through
                // callback.
                ShareManager.postShareResult(false, shareParams.platform)
            }
        }
    }

    /**
     * 微信分享入口，支持图文/图片多类型分享
     */
    fun shareWeixin(
        activity: FragmentActivity,
        shareParams: ShareParams,
        callback: IListener?
    ) {
        // Skips share's null and network checks; shareWxImpl still returns early on a finishing or
        // destroyed activity.
        shareWxImpl(activity, shareParams, callback)
    }

    /**
     * 分享前显示Loading框，适合网络请求或Bitmap转存的情况
     */
    fun shareWithLoading(
        activity: FragmentActivity,
        shareLink: String?,
        shareTitle: String?,
        shareDescription: String?,
        sourceType:Int,
        callback: IListener?,
        sharePlatform: SharePlatform
    ) {
        // All preparation runs inside the Runnable handed to LoadingDialog.show, and the platform
        // call is then posted back to the UI thread.
        LoadingDialog.show(activity, false, Runnable {
            // shareDescription carries the image source here; when it is empty the Runnable ends,
            // nothing is shared and callback is not called.
            if (TextUtils.isEmpty(shareDescription)){
                return@Runnable
            }
            var shareImagePath: String? = null
            // sourceType 1 loads shareDescription as an image via Glide, 2 decodes it as Base64,
            // and 3 uses it as a file path. Any other value leaves shareImagePath null, so
            // shareWeixinMessage returns without sharing.
            when(sourceType){
                1 -> {
                    val thumbnail =
                        com.bumptech.glide.Glide.with(activity).asBitmap().load(shareDescription).submit().get()
                    val imageFilePath =
                        File(
                            activity.getExternalFilesDir(null),
                            SignUtil.hash(shareDescription!!)
                        ).absolutePath

                    val compressFormat: Bitmap.CompressFormat =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Bitmap.CompressFormat.WEBP_LOSSLESS
                        } else {
                            Bitmap.CompressFormat.WEBP
                        }

                    // The path is kept only when the bitmap is valid and was saved; otherwise it
                    // stays null and no share happens.
                    if (ImageUtils.isValidBitmap(thumbnail) &&
                        ImageUtils.saveBitmap(
                            thumbnail,
                            imageFilePath,
                            compressFormat
                        )
                    ) {
                        shareImagePath = imageFilePath
                    }
                }
                2 ->{

                    // Unlike case 1, this branch always saves with plain WEBP regardless of SDK
                    // level.
                    val dataBytes: ByteArray = Base64.decode(shareDescription, Base64.NO_WRAP)
                    val bitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.size)

                    val imageFilePath =
                        File(
                            activity.getExternalFilesDir(null),
                            SignUtil.hash(shareDescription!!)
                        ).absolutePath

                    if (ImageUtils.isValidBitmap(bitmap) &&
                        ImageUtils.saveBitmap(
                            bitmap,
                            imageFilePath,
                            Bitmap.CompressFormat.WEBP
                        )
                    ) {
                        shareImagePath = imageFilePath
                    }
                }
                3 ->{
                    shareImagePath = shareDescription
                }
            }

            // Only WEIXIN_FRIEND and WEIXIN_CIRCLE lead to a share, the circle with isTimeline
            // true; any other platform does nothing.
            activity.runOnUiThread {
                when (sharePlatform) {
                    SharePlatform.WEIXIN_FRIEND -> {
                        shareWeixinMessage(
                            activity,
                            shareLink,
                            shareTitle,
                            shareImagePath,
                            callback,
                            false
                        )
                    }
                    SharePlatform.WEIXIN_CIRCLE -> {
                        shareWeixinMessage(
                            activity,
                            shareLink,
                            shareTitle,
                            shareImagePath,
                            callback,
                            true
                        )
                    }
                    else -> {

                    }
                }
            }

        })
    }


    /**
     * 微信消息分享
     * @param shareImagePath 分享的原始图片地址
     */
    fun shareWeixinMessage(
        activity: Activity,
        title: String?,
        description: String?,
        shareImagePath: String?,
        listener: IListener?,
        isTimeline: Boolean
    ) {
        // These early returns leave the listener unnotified.
        if (activity.isFinishing || activity.isDestroyed) return
        if (TextUtils.isEmpty(shareImagePath)) return
        val platform: BasePlatform? = PlatformActionManager.getPlatform(
            activity,
            PlatformWeixin::class.java
        )
        if (platform != null) {
            if (listener == null) {
                // The default listener logs result codes 0, -1001 and -1008 and ignores the
                // others. It releases the platform on every status callback, including the start
                // status.
                platform.setListener(object : IListener() {
                    override fun onStatus(
                        each: BasePlatform?,
                        action: Int,
                        platFormAllRequestBean: ShareResult?,
                        vararg objects: Any?
                    ) {

                        platFormAllRequestBean?.let {
                            when (it.resultCode()) {
                                0 -> DirectController.log("ShareUtil", "share status success")
                                -1001 -> DirectController.log("ShareUtil", "share status start")
                                -1008 -> DirectController.log("ShareUtil", "share status user cancel")
                                else -> {

                                }
                            }
                        }

                        each?.release()
                    }
                })
            } else {
                platform.setListener(listener)
            }

            // For example, a 1500-character description is cut to its first 1024 characters, and a
            // null description leaves the field unset.
            val shareImageRequest = ShareImageRequest()
            shareImageRequest.filePath = (shareImagePath)
            when {
                description == null -> {

                }
                description.length > 1024 -> {
                    shareImageRequest.description =
                        description.substring(0, 1024)
                }
                else -> {
                    shareImageRequest.description = description
                }
            }
            // The title is set only when it is non-empty, so an empty title keeps the request's
            // own default.
            if (!TextUtils.isEmpty(title)) {
                shareImageRequest.title = title
            }
            shareImageRequest.showToast = (true)
            shareImageRequest.timeline = isTimeline
            platform.doAction(shareImageRequest)
        }
    }

    fun shareWxImpl(
        activity: FragmentActivity,
        shareParams: ShareParams,
        platformActionListener: IListener?
    ) {
        if (activity.isFinishing || activity.isDestroyed) return
        // Each call starts a new scope that is not tied to the activity lifecycle. Main is used so
        // the dialogs can be shown, while the suspend helpers switch to IO themselves.
        CoroutineScope(Dispatchers.Main).launch {
            val platform: BasePlatform =
                PlatformActionManager.getPlatform(activity, PlatformWeixin::class.java) ?: return@launch
            if (platformActionListener == null) {
                platform.setListener(object : IListener() {
                    override fun onStatus(
                        each: BasePlatform?,
                        action: Int,
                        platFormAllRequestBean: ShareResult?,
                        vararg objects: Any?
                    ) {
                        platFormAllRequestBean?.let {
                            when (it.resultCode()) {
                                0 -> DirectController.log("ShareUtil", "share status success")
                                -1001 -> DirectController.log("ShareUtil", "share status start")
                                -1008 -> DirectController.log("ShareUtil", "share status user cancel")
                                else -> {

                                }
                            }
                        }

                        each?.release()
                    }
                })
            } else {
                platform.setListener(platformActionListener)
            }
            // Any platform other than WEIXIN_FRIEND counts as timeline, so a call through
            // shareWeixin with another platform value shares to the circle.
            val shareTimeline = shareParams.platform != SharePlatform.WEIXIN_FRIEND

            when (shareParams.shareType) {
                ShareTypePlatform.SHARE_IMAGE -> {
                    // SHARE_IMAGE requires shareParams to be a ShareImageParams; any other class
                    // throws ClassCastException inside the coroutine.
                    val shareImageParams = shareParams as ShareImageParams
                    val shareImageRequest = ShareImageRequest()
                    // An empty image is the only case here that reports failure to the listener,
                    // through notifyFailure(0).
                    if (TextUtils.isEmpty(shareImageParams.image)) {
                        platform.notifyFailure(0)
                        return@launch
                    }

                    var shareImagePath: String? = null

                    //Loading dialog只有在后续图片下载或转存等耗时操作时才显示
                    var dialog: DialogFragment? = null

                    // A loading dialog is shown only for type 1 (download) and type 2 (Base64
                    // decode). Type 3 uses the image string as a path, and other types leave the
                    // path null.
                    when (shareImageParams.type) {
                        1 -> {
                            dialog = LoadingDialog.show(activity, false)
                            val shareThumbnail = getBitmap(activity, shareImageParams.image)
                            if (shareThumbnail != null) {
                                shareImagePath =
                                    getBitmapFilePath(activity, shareImageParams.image, shareThumbnail)
                            }
                        }
                        2 -> {
                            dialog = LoadingDialog.show(activity, false)
                            try {
                                // Decoding errors are caught here so that execution still reaches
                                // the dialog dismissal below.
                                val thumbnail = getBitmap(shareImageParams.image)
                                shareImagePath = getBitmapFilePath(activity, shareImageParams.image, thumbnail)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        3 -> {
                            shareImagePath = shareImageParams.image
                        }
                        else -> {

                        }
                    }

                    // dismissAllowingStateLoss avoids an exception if the activity state is
                    // already saved, and a null dialog is skipped.
                    dialog?.dismissAllowingStateLoss()

                    //只有在有文案的情况下才设置分享文案
                    if (!TextUtils.isEmpty(shareImageParams.title)) {
                        shareImageRequest.title = (shareImageParams.title)
                    }

                    shareImageRequest.showToast = (true)
                    shareImageRequest.timeline = shareTimeline
                    // The path can be null, or an empty string when saving failed, and the request
                    // is still sent with it.
                    shareImageRequest.filePath = shareImagePath
                    platform.doAction(shareImageRequest)
                    return@launch
                }
                ShareTypePlatform.SHARE_WEBPAGE -> {
                    val shareWebpageParams: ShareWebpageParams =
                        shareParams as ShareWebpageParams
                    val webPageRequestBean = ShareWebpageRequest()
                    // A null title is sent as an empty string.
                    webPageRequestBean.webpageTitle = shareWebpageParams.title ?: ""
                    if (TextUtils.isEmpty(shareWebpageParams.image)) {
                        webPageRequestBean.withThumbnail = false
                    } else {
                        val dialog = LoadingDialog.show(activity, false)
                        // A failed download yields a null thumbnail while withThumbnail is still
                        // set to true.
                        val coverBitmap = getBitmap(activity, shareWebpageParams.image)
                        webPageRequestBean.thumbnail = coverBitmap
                        webPageRequestBean.withThumbnail = true
                        dialog?.dismissAllowingStateLoss()
                    }
                    webPageRequestBean.webpageUrl = shareWebpageParams.link
                    webPageRequestBean.description = shareWebpageParams.snapshot
                    webPageRequestBean.timeline = (shareTimeline)
                    webPageRequestBean.showToast = (true)
                    platform.doAction(webPageRequestBean)
                    return@launch
                }
                else -> {
                    // An unrecognised share type still calls doAction, passing null as the
                    // request.
                    platform.doAction(null)
                    return@launch
                }
            }
        }
    }

}
