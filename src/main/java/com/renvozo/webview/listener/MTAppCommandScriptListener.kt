package com.renvozo.webview.listener

import android.Manifest.permission.CAMERA
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.webview.callback.counter
import app.webview.media.FileHelper
import app.webview.media.WebViewUtils
import app.webview.permission.WebViewPermissionBean
import com.renvozo.webview.constants.ShareChannel
import com.renvozo.webview.core.CommonWebView
import com.renvozo.webview.core.FileCacheManager
import com.renvozo.webview.fragment.CommonConfirmFragment
import com.renvozo.webview.fragment.PermissionDeniedFragment
import com.renvozo.webview.fragment.RequestPermissionDialogFragment
import com.renvozo.webview.protocol.ChooseImageParams
import com.renvozo.webview.protocol.ShareEntity
import com.renvozo.webview.protocol.UpdateApp
import com.renvozo.webview.protocol.exception.ProtocolException
import com.renvozo.webview.protocol.media.ChooseMediaProtocol
import com.renvozo.webview.protocol.video.ChooseVideoProtocol
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Interceptor

interface MTAppCommandScriptListener {

    /**
     * 获取 APP 名称
     *
     * @return AppName
     */
    fun getAppName(): String

    /**
     * 判断是否支持分享
     *
     * @return true 支持，false 不支持
     */
    fun isShareEnabled(): Boolean = false

    /**
     * Whether page counts (the count script) go to the script event listener; otherwise to the
     * web view's log listener.
     */
    fun dismissAllDialogs(): Boolean = false

    /**
     * 获取目标应用支持的分享渠道
     *
     * @return 该应用的分享渠道集合
     */
    fun getShareChannels(): List<ShareChannel> = listOf()

    /**
     * @param permissions 权限字符串集合
     */
    fun checkPermissions(permissions: Array<out String>): MutableList<WebViewPermissionBean>

    /**
     * Gnum token that a proxied request carries when the page lists "Gnum-Token" in verifyFields
     */
    fun getGnumToken(): String? = null

    /**
     * The app's interceptors for a proxied request that asks to verify the given fields
     */
    fun getInterceptors(verifyFields: Array<String>?): List<Interceptor> = emptyList()

    /**
     * App id under which proxied requests are signed
     */
    fun getSigningKey(): String = ""

    /**
     * 获取 UserAgent 字段
     *
     * @return 默认返回空字符串
     */
    fun getUserAgent(): String = ""

    /**
     * Whether the user agent names the full version (name and code) rather than the name alone
     */
    fun useFullVersionName(context: Context): Boolean = false

    /**
     * 判断指定的包名是否已被允许
     *
     * @param packageName 待判断的包名
     *
     * @return 如果包名被允许则返回 true，否则返回 false
     */
    fun isPackageAllowed(packageName: String): Boolean {
        return true
    }

    /**
     * 获取附加参数
     *
     * @return 包含附加参数的 HashMap，默认返回 null
     */
    fun getExtraParams(): HashMap<String, Any>? = null

    /**
     * 判断设备是否支持相机功能
     *
     * @return 是否支持相机功能（true/false）
     */
    fun isCameraSupported(): Boolean {
        return false
    }

    /**
     * 显示确认对话框
     *
     * @param context Fragment activity 上下文
     * @param tips 提示信息
     * @param block 操作回调
     */
    fun showConfirmDialog(context: FragmentActivity, tips: String, block: (Boolean) -> Unit) {
        context.lifecycleScope.launchWhenResumed {
            CommonConfirmFragment(tips, block)
                .show(context.supportFragmentManager, "CommonConfirmFragment")
        }
    }

    fun updateApp(activity: FragmentActivity, block: (Boolean) -> Unit) {
        activity.lifecycleScope.launchWhenResumed {
            UpdateApp.UpdateDialogFragment().show(activity.supportFragmentManager, "UpdateDialogFragment")
        }
        block.invoke(true)
    }

    /**
     * 选择媒体文件，默认实现不支持，直接抛出异常
     *
     * @param activity 当前 FragmentActivity
     * @param commonWebView 调用者的 CommonWebView 实例
     * @param mediaChooserParams 媒体选择参数
     * @param block 操作后的回调函数
     */
    fun chooseMedia(
        activity: FragmentActivity,
        commonWebView: CommonWebView,
        mediaChooserParams: ChooseMediaProtocol.MediaChooserParams,
        block: (Intent?, Intent?) -> Unit
    ) {
        throw ProtocolException(403, "not support")
    }

    /**
     * 调用相机拍照并返回相应的 Intent
     *
     * @param activity 当前 FragmentActivity
     * @param commonWebView 调用者的 CommonWebView 实例，用于构建权限请求
     * @param chooseImageParams 选择图片的参数
     * @param block 操作后的回调函数
     */
    @Suppress("DEPRECATION")
    fun captureImage(
        activity: FragmentActivity,
        commonWebView: CommonWebView,
        chooseImageParams: ChooseImageParams,
        block: (Intent?, Uri?) -> Unit
    ) {
        val requests =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                commonWebView.buildPermissionRequests(CAMERA)
            } else {
                commonWebView.buildPermissionRequests(CAMERA)
            }
        commonWebView.mtCommandScriptListener.requestPermissions(
            activity,
            requests,
            object : RequestPermissionDialogFragment.PermissionCallback {
                override fun onPermissionsFinished(
                    permissions: List<WebViewPermissionBean>,
                    grantResults: IntArray
                ) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        val filePath = FileCacheManager.createImagePath(commonWebView)
                        val uri = FileHelper.getUriForFile(commonWebView, File(filePath))
                        if (chooseImageParams.frontCamera) {
                            intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true)
                            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                            intent.putExtra("camerafacing", "front")
                            intent.putExtra("previous_mode", "front")
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        block.invoke(intent, uri)
                    } else {
                        // 用户没有同意权限, 弹框提示无相机权限打开失败
                        // The user did not agree to the permission, and the pop-up window prompted that the camera permission
                        // was not available to open the failure
                        PermissionDeniedFragment(CAMERA).show(
                            activity.supportFragmentManager,
                            "PermissionDeniedFragment"
                        )
                        block.invoke(null, null)
                    }
                }
            }
        )
    }

    /**
     * 图片裁剪，返回 Intent
     *
     * @param activity 当前 FragmentActivity
     * @param path 裁剪前图片 url
     * @param aspectX 横向比例
     * @param aspectY 纵向比例
     * @param circle 是否圆形裁剪
     * @param block 操作后的回调函数
     */
    fun cropImage(
        activity: FragmentActivity,
        path: String?,
        aspectX: Float,
        aspectY: Float,
        circle: Boolean,
        block: (Intent?, Intent?) -> Unit,
    ) {
        block.invoke(null, null)
    }

    /**
     * 检查 Android 版本是否支持 Pick Visual Media 功能
     *
     * 该方法根据设备的版本号和扩展版本号综合判断设备是否支持 Pick Visual Media 功能。
     *
     * @return 如果设备支持 Pick Visual Media 功能，则返回 true；否则，返回 false。
     */
    @SuppressLint("ClassVerificationFailure", "NewApi")
    fun isPhotoPickerAvailable(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
    }

    /**
     * 获取选择器 Intent
     *
     * 此方法根据是否启用 Photo Picker 功能来生成相应的 Intent，用于从相册或其他应用选择图片或视频。
     *
     * @param mimeType 文件类型标识符，用于指定选择的媒体类型（图片或视频）
     * @param maxCount 最大选择数量，用于指定用户可以选择的最大媒体数量
     *
     * @return 返回一个用于启动选择器的 Intent
     */
    fun getPickIntent(mimeType: String?, maxCount: Int): Intent {
        val intent = if (isPhotoPickerAvailable()) {
            // 如果 Photo Picker 可用，创建一个 PICK_IMAGES 类型的 Intent
            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                // 设置文件类型
                type = mimeType
                if (maxCount > 1) {
                    // 如果允许选择多个媒体，设置最大选择数量
                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxCount)
                }
            }
        } else {
            // 如果 Photo Picker 不可用，创建一个 GET_CONTENT 类型的 Intent
            Intent(Intent.ACTION_GET_CONTENT).apply {
                // 设置文件类型
                type = mimeType
                // 根据最大选择数量设置是否允许选择多个媒体
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
                if (type == null) {
                    // 如果未指定类型，设置默认类型为所有图片和视频
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                }
            }
        }
        return intent
    }

    /**
     * 选择图片并返回相应的 Intent
     *
     * 根据选择参数生成选择图片的 Intent，并通过回调函数返回。
     *
     * @param activity 当前 FragmentActivity
     * @param webView 调用者的 CommonWebView 实例
     * @param imageParams 选择图片的参数，包含最大选择数量等配置。
     * @param block 回调函数，接收选择的图片 Intent 和图片 Uri 列表作为参数。
     */
    fun chooseMultipleImages(
        activity: FragmentActivity,
        webView: CommonWebView,
        imageParams: ChooseImageParams,
        block: (Intent?, List<Uri>?) -> Unit
    ) {
        block.invoke(getPickIntent("image/*", imageParams.maxCount), null)
    }

    /**
     * 选择视频并返回相应的 Intent
     *
     * 该方法用于在 WebView 中触发视频选择功能，允许用户从相册或其他应用中选择视频。
     *
     * @param activity 当前 FragmentActivity
     * @param webView 调用者的 CommonWebView 实例
     * @param chooseVideoParams 包含视频选择的参数，如最大数量等信息。
     * @param block 操作后的回调函数，用于处理选择视频的结果。
     */
    fun chooseVideo(
        activity: FragmentActivity,
        webView: CommonWebView,
        chooseVideoParams: ChooseVideoProtocol.VideoChooserParams,
        block: (Intent?, List<Uri>?) -> Unit
    ) {
        val intent = getPickIntent("video/*", chooseVideoParams.maxCount)
        block.invoke(intent, null)
    }

    /**
     * 获取图片文件路径的方法
     *
     * 该方法用于生成图片文件的路径，根据给定的上下文、MIME 类型创建文件名和路径，文件名以 IMG_ 开头。
     *
     * @param context 应用上下文，用于获取文件路径
     * @param filePath 文件路径字符串
     * @param mimeType 文件的 MIME 类型，用于确定文件的扩展名
     * @return 生成的图片文件的相对路径字符串
     */
    fun getImageFilePath(
        context: Context, filePath: String?, mimeType: String
    ): String {
        val timeStamp: String = SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss", Locale.getDefault()
        ).format(Date())
        val extension =
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "jpg"
        val imageFileName =
            "IMG_" + timeStamp + counter.getAndIncrement() + "." + extension
        return Environment.DIRECTORY_DCIM + File.separator + WebViewUtils.getAppName(context) + File.separator + imageFileName
    }

    /**
     * 基于 mimeType 获取文件路径的方法
     *
     * 返回的路径为 DCIM/{appName}/{fileName} 形式的相对路径。
     *
     * @param context 应用的上下文对象，用于获取文件路径。
     * @param filePath 文件路径或文件名的前缀。
     * @param mimeType 文件的 MIME 类型，用于确定文件扩展名。
     * @return 返回生成的文件相对路径字符串。
     */
    fun getFilePath(
        context: Context, filePath: String?, mimeType: String
    ): String {
        val timeStamp: String = SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss", Locale.getDefault()
        ).format(Date())
        val extension =
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
        val fileName =
            "" + timeStamp + counter.getAndIncrement() + "." + extension
        return Environment.DIRECTORY_DCIM + File.separator + WebViewUtils.getAppName(context) + File.separator + fileName
    }

    /**
     * 判断 Intent 是否指向 GMS
     *
     * @param intent 需要判断的 Intent
     *
     * @return true: 是, false: 不是
     */
    fun isGmsIntent(intent: Intent): Boolean {
        return "com.google.android.gms" == intent.getPackage()
    }

    /**
     * 使用多媒体 Photo Picker 选择任意类型的媒体并返回相应的 Intent
     *
     * 此方法允许用户选择图片或视频，可选择的数量由 `mediaChooserParams` 参数决定。
     *
     * @param activity 当前 FragmentActivity
     * @param commonWebView 调用者的 CommonWebView 实例
     * @param mediaChooserParams 媒体选择参数，包含选择的最大数量等配置。
     * @param block 回调函数，接收选择媒体的 Intent 作为参数。
     */
    fun chooseAnyMedia(
        activity: FragmentActivity,
        commonWebView: CommonWebView,
        mediaChooserParams: ChooseMediaProtocol.MediaChooserParams,
        block: (Intent?, Intent?) -> Unit
    ) {
        val intent = getPickIntent(null, mediaChooserParams.getMaxCount())
        block.invoke(intent, null)
    }

    /**
     * 调用相机录制视频并返回结果
     *
     * @param activity 当前 FragmentActivity
     * @param webView 调用者的 CommonWebView 实例
     * @param chooseVideoParams 录制视频的参数，包括最大时长和是否使用前置摄像头
     * @param block 操作后的回调函数
     */
    fun captureVideo(
        activity: FragmentActivity,
        webView: CommonWebView,
        chooseVideoParams: ChooseVideoProtocol.VideoChooserParams,
        block: (Intent?, String?, Uri?) -> Unit
    ) {
        val requests = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            webView.buildPermissionRequests(CAMERA)
        } else {
            webView.buildPermissionRequests(CAMERA)
        }
        webView.mtCommandScriptListener.requestPermissions(
            activity,
            requests,
            object : RequestPermissionDialogFragment.PermissionCallback {
                override fun onPermissionsFinished(
                    permissions: List<WebViewPermissionBean>,
                    grantResults: IntArray
                ) {
                    if (grantResults.size != 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, chooseVideoParams.maxDuration.toInt())
                        if (chooseVideoParams.frontCamera) {
                            intent.putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true)
                            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                            intent.putExtra("camerafacing", "front")
                            intent.putExtra("previous_mode", "front")
                        }
                        val filePath = FileCacheManager.createVideoPath(webView)
                        val uri = FileHelper.getUriForFile(webView, File(filePath))
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        block.invoke(intent, filePath, uri)
                    } else {
                        // 用户没有同意权限，弹框提示无相机权限，打开失败
                        PermissionDeniedFragment(CAMERA)
                            .show(activity.supportFragmentManager, "PermissionDeniedFragment")
                        block.invoke(null, null, null)
                    }
                }
            }
        )
    }

    /**
     * 分享内容至指定的各个渠道
     *
     * 该方法用于将分享实体内容分享到多个渠道，包括是否需要显示分享面板、指定的分享渠道列表。
     * 在分享完成后，通过回调函数返回分享的渠道名称。
     *
     * @param activity 当前 FragmentActivity，用于启动分享操作。
     * @param shareEntity 包含要分享内容的实体对象。
     * @param showPanel 是否显示分享面板，供用户选择分享方式。
     * @param channels 分享的目标平台集合。
     * @param block 操作成功的回调函数，当分享完成时调用，传入分享渠道的名称。
     */
    fun shareToChannels(
        activity: FragmentActivity,
        shareEntity: ShareEntity,
        showPanel: Boolean,
        channels: List<ShareChannel>,
        block: (String) -> Unit
    ) {
        // 抛出异常表示该功能尚不支持
        throw ProtocolException(403, "not support")
    }

    /**
     * 分享内容到指定渠道
     *
     * @param activity 当前 FragmentActivity
     * @param shareEntity 分享的内容实体
     * @param channel 分享的渠道
     * @param block 操作后的回调函数
     */
    fun share(activity: FragmentActivity, shareEntity: ShareEntity, channel: ShareChannel, block: (Boolean) -> Unit) {
        // 抛出异常表示该功能尚不支持
        throw ProtocolException(403, "not support")
    }

    fun setPrivacyAccepted(context: Context, privacyType: String, accept: Boolean) {
        val prefs = context.getSharedPreferences("", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(privacyType, accept).apply()
    }

    fun isPrivacyAccepted(context: Context, privacyType: String): Boolean {
        val prefs = context.getSharedPreferences("", Context.MODE_PRIVATE)
        return prefs.getBoolean(privacyType, false)
    }

    /**
     * 判断当前应用包名是否与宿主包名一致
     */
    fun isHostApp(context: Context): Boolean {
        return "" == context.packageName
    }
}
