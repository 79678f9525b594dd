/*
 * Collects the front and back of an ID card, sends each image for OCR, and returns the recognized
 * data to the calling activity as result extras. onCreate reads the template_id and status extras,
 * sets up the views, and fetches a template that fills in the page text. Tapping a card side
 * records that side in cardSide and opens a bottom sheet offering the camera or the gallery. The
 * chosen image comes back through onActivityResult and goes to recognizeImage, which stores front
 * or back data in ocrResult. Once both are stored, the next button is enabled and confirming
 * returns them through finishWithResult, while every error or back path goes through returnError
 * instead.
 */
package com.renvozo.finance.ui.ocr

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.finance.FinanceRouter
import app.finance.StatHelper
import api.OcrApi
import auth.callback.DataCallback
import auth.callback.ResultCallback
import app.core.util.BitmapEncoder
import app.core.util.BitmapLoader
import app.core.util.LoadingDialog2
import app.core.util.ToastUtils
import image.loader.ImageLoader
import ui.dialog.DoubleButtonDialog
import ui.dialog.SingleButtonDialog
import app.webview.media.FileHelper
import mtcp.web.permission.PermissionHelper
import app.image.util.BitmapUtils
import app.image.util.WebUrlUtils
import com.renvozo.finance.R
import com.renvozo.finance.common.base.BaseActivity
import com.renvozo.finance.databinding.MtfActivityIdCardBinding
import com.renvozo.finance.features.auth.model.OcrResultModel
import com.renvozo.finance.features.auth.model.OcrTemplateModel
import java.io.File

class IDCardActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener is attached, so no view access can happen earlier.
     */
    private lateinit var binding: MtfActivityIdCardBinding

    /**
     * Read from the template_id extra and may be null; it is used for the template request and
     * passed with every tracking event.
     */
    private var templateId: String? = null

    // 证件状态 0 证件状态正常，1 临期证件，2 过期证件
    private var status = 0

    /**
     * Link taken from the template; the prompt text opens it only when WebUrlUtils.isH5Url2
     * accepts it.
     */
    private var targetUrl: String? = null

    /**
     * Built once on the first call to showUploadDialog and reused afterwards; both upload
     * listeners dismiss it after issuing their permission request.
     */
    private var bottomDialog: Dialog? = null

    // 1 正面 2反面
    private var cardSide = 0
    /**
     * Content URI the camera app writes into; kept in a field because the 1282 branch of
     * onActivityResult needs it after the capture activity returns.
     */
    private var photoUri: Uri? = null

    /**
     * Accumulates the results of both sides across separate recognition calls; the user can
     * confirm only when both faceData and backData are set.
     */
    private val ocrResult = OcrResultModel()

    /**
     * Shared handler for the page buttons. The card and camera views for a side set cardSide
     * before opening the upload sheet, so the image that comes back later is tied to that side.
     * The upload views do the same without sending a tracking event.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.mtf_back -> {
                // The title back button reports code 0 with an empty description, the same result
                // that system back produces.
                returnError(0, "")
            }

            R.id.mtf_front_camera, R.id.mtf_front_card -> {
                cardSide = 1
                showUploadDialog()
                StatHelper.trackEvent("mtf_idcard_faceup_tap", templateId)
            }

            R.id.mtf_front_upload -> {
                cardSide = 1
                showUploadDialog()
            }

            R.id.mtf_back_camera, R.id.mtf_back_card -> {
                cardSide = 2
                showUploadDialog()
                StatHelper.trackEvent("mtf_idcard_facedown_tap", templateId)
            }

            R.id.mtf_back_upload -> {
                cardSide = 2
                showUploadDialog()
            }

            R.id.mtf_next -> {
                showConfirmDialog()
            }

            // This text is only visible when the template sets needPrompt to 1. The tracking event
            // fires whenever targetUrl is non-null, even when the URL is not opened.
            R.id.mtf_prompt_copy -> {
                val url = targetUrl
                if (url != null) {
                    if (WebUrlUtils.isH5Url2(url)) {
                        FinanceRouter.openWeb(
                            this@IDCardActivity,
                            url,
                            ""
                        )
                    }
                    StatHelper.trackEvent("mtf_idcard_prompt_tap", templateId)
                }
            }
        }
    }

    /**
     * Gallery option. After permissions are granted, it opens a chooser for any openable image
     * with request code 1281; if they are refused, it shows a dialog that leads to the app
     * settings.
     */
    private val galleryClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (isRapidClick()) {
                return
            }
            val permission =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ""
                else
                    ""

            PermissionHelper.request(
                this@IDCardActivity,
                arrayOf<String>(),
                object : PermissionHelper.PermissionResultCallback {
                    override fun onResult(
                        permissions: Array<String>?,
                        grantResults: IntArray?,
                        isAllGranted: Boolean
                    ) {
                        if (isAllGranted) {
                            // The permission is checked again even when isAllGranted is true; a
                            // denied result here returns silently, without showing any dialog.
                            if (ContextCompat.checkSelfPermission(
                                    this@IDCardActivity,
                                    permission
                                ) == PackageManager.PERMISSION_DENIED
                            ) {
                                return
                            }
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            intent.type = "image/*"
                            startActivityForResult(
                                Intent.createChooser(
                                    intent,
                                    getString(R.string.mtf_choose_file)
                                ),
                                1281
                            )
                        } else {
                            val message = getString(
                                R.string.mtf_setting_msg,
                                getString(R.string.mtf_storage_permission)
                            )
                            showPermissionDialog(message)
                        }
                    }
                })
            // Dismissed as soon as the request is issued, without waiting for the permission
            // result.
            bottomDialog?.dismiss()
        }
    }

    /**
     * Camera option, mirroring the gallery flow. It launches image capture with request code 1282,
     * and a refusal shows the same settings dialog with the camera wording.
     */
    private val cameraClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            if (isRapidClick()) {
                return
            }
            PermissionHelper.request(
                this@IDCardActivity,
                arrayOf<String>(),
                object : PermissionHelper.PermissionResultCallback {
                    override fun onResult(
                        permissions: Array<String>?,
                        grantResults: IntArray?,
                        isAllGranted: Boolean
                    ) {
                        if (isAllGranted) {
                            if (ContextCompat.checkSelfPermission(
                                    this@IDCardActivity,
                                    Manifest.permission.CAMERA
                                ) == PackageManager.PERMISSION_DENIED
                            ) {
                                return
                            }
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // The capture app writes its output to this file through the
                            // FileProvider authority, so the result branch reads the image from
                            // photoUri rather than from the returned intent.
                            photoUri = FileProvider.getUriForFile(
                                this@IDCardActivity,
                                BitmapUtils.getFileProviderAuthority(this@IDCardActivity),
                                File(FileHelper.getDcimImagePath())
                            )
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

                            startActivityForResult(intent, 1282)
                        } else {
                            val message = getString(
                                R.string.mtf_setting_msg,
                                getString(R.string.mtf_camera_permission)
                            )
                            showPermissionDialog(message)
                        }
                    }
                })
            bottomDialog?.dismiss()
        }
    }

    /**
     * The binding must be inflated before updateStatusViews touches the views. The status extra
     * defaults to 0 when it is absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MtfActivityIdCardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        templateId = intent.getStringExtra("template_id")
        status = intent.getIntExtra("status", 0)
        updateStatusViews(status)
        loadTemplate(templateId)
    }

    /**
     * Attaches the click handler to every tappable view, loads the placeholder card images, and
     * picks the hint text and colour by status. Status 0 uses the normal shoot hints in dark grey;
     * 1 and 2 use the expiring or expired hints in red; any other value leaves the layout
     * defaults. Next starts disabled until both sides are recognized.
     */
    private fun updateStatusViews(status: Int) {
        binding.titleLayout.backButton.setOnClickListener(clickListener)

        binding.frontCameraImage.setOnClickListener(clickListener)
        binding.backCameraImage.setOnClickListener(clickListener)
        binding.nextText.setOnClickListener(clickListener)
        binding.frontUploadImage.setOnClickListener(clickListener)
        binding.backUploadImage.setOnClickListener(clickListener)
        binding.frontCardImage.setOnClickListener(clickListener)
        binding.backCardImage.setOnClickListener(clickListener)
        ImageLoader.loadResource(
            this, R.drawable.mtf_card_front, binding.frontCardImage
        )
        ImageLoader.loadResource(
            this, R.drawable.mtf_card_back,
            binding.backCardImage
        )
        when (status) {
            0 -> {
                binding.frontDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_333333
                    )
                )
                binding.frontDescText.text = getString(R.string.mtf_text_shoot_front)
                binding.backDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_333333
                    )
                )
                binding.backDescText.text = getString(R.string.mtf_text_shoot_back)
            }
            1 -> {
                binding.frontDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_FF4A4A
                    )
                )
                binding.frontDescText.text = getString(R.string.mtf_text_expiring_soon_front)
                binding.backDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_FF4A4A
                    )
                )
                binding.backDescText.text = getString(R.string.mtf_text_expiring_soon_back)
            }
            2 -> {
                binding.frontDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_FF4A4A
                    )
                )
                binding.frontDescText.text = getString(R.string.mtf_text_expired_front)
                binding.backDescText.setTextColor(
                    ContextCompat.getColor(
                        this@IDCardActivity,
                        R.color.mtf_color_FF4A4A
                    )
                )
                binding.backDescText.text = getString(R.string.mtf_text_expired_back)
            }
        }
        setNextButtonEnabled(false)
    }

    /**
     * Fetches the page text for the template. With a null id, no request is made and the loading
     * layout stays visible. A null payload or the failure callback closes the page through
     * returnError, which passes along the server code and message in the failure case.
     */
    private fun loadTemplate(templateId: String?) {
        if (templateId != null) {
            OcrApi.fetchOcrTemplate(templateId, object : DataCallback<OcrTemplateModel?> {
                override fun onData(data: OcrTemplateModel?) {
                    if (data != null) {
                        targetUrl = data.targetUrl
                        binding.loadingLayout.root.visibility = View.GONE
                        binding.titleLayout.titleView.text = data.title
                        binding.mainCopyText.text = data.headline
                        binding.subCopyText.text = data.subhead

                        // needPrompt 是否需要跳转链接 1需要、0不需要
                        if (data.needPrompt != null && data.needPrompt == 1) {
                            binding.promptCopyText.text = data.promptCopy
                            binding.promptCopyText.visibility = View.VISIBLE
                            binding.promptCopyText.setOnClickListener(clickListener)
                        } else {
                            binding.promptCopyText.visibility = View.GONE
                        }
                        binding.bottomCopyText.text = data.bottomCopy

                        // 统计
                        StatHelper.trackIdcardPageShow(templateId)
                    } else {
                        returnError(-1, "接口返回数据为空")
                    }
                }
            }, object : ResultCallback<OcrTemplateModel?> {
                override fun onResult(code: Int, msg: String, data: OcrTemplateModel?) {
                    returnError(code, msg)
                }
            })
        }
    }

    /**
     * Even failures return RESULT_OK, so the caller must read the boolean result extra to tell
     * success from failure. The codes seen here are 0 for a user back, -1 for an empty template
     * response, or the server code.
     */
    private fun returnError(errorCode: Int, errorDesc: String) {
        val intent = Intent()
        intent.putExtra("result", false)
        intent.putExtra("errorCode", errorCode)
        intent.putExtra("errorDesc", errorDesc)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The camera, gallery and cancel actions are wired only once, when the dialog is first built.
     * The window is pinned to the bottom at full width and wrapped height, with the bottom
     * animation style.
     */
    private fun showUploadDialog() {
        if (bottomDialog == null) {
            bottomDialog = Dialog(this, R.style.mtf_Dialog)
            val view = View.inflate(this, R.layout.mtf_dialog_bottom, null)
            view.findViewById<View>(R.id.mtf_upload_camera)
                .setOnClickListener(cameraClickListener)
            view.findViewById<View>(R.id.mtf_upload_gallery)
                .setOnClickListener(galleryClickListener)
            view.findViewById<View>(R.id.mtf_cancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    bottomDialog?.dismiss()
                }
            })
            bottomDialog?.setContentView(view)
            val window = bottomDialog?.window
            window?.setGravity(Gravity.BOTTOM) // show at the bottom
            window?.setWindowAnimations(R.style.mtf_Animation_Bottom)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        bottomDialog?.show()
    }

    /**
     * returnError sets result false with code 0 before super runs, so the caller sees the same
     * outcome as from the title back button.
     */
    override fun onBackPressed() {
        returnError(0, "")
        super.onBackPressed()
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture leaves the page unchanged. Gallery
     * results (1281) carry the image URI in the intent data and are sent with type 2. Camera
     * results (1282) use the stored photoUri and are sent with type 1.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1281 -> {
                    if (intent == null) {
                        return
                    }
                    val uri = intent.data ?: return
                    recognizeImage(uri, cardSide, 2)
                }
                1282 -> {
                    if (photoUri == null) {
                        return
                    }
                    recognizeImage(photoUri!!, this.cardSide, 1)
                }
            }
        }
    }

    /**
     * Decodes the image scaled with the limit 1000 through BitmapLoader.decodeScaled,
     * Base64-encodes it, and sends it with side and type to OcrApi.recognizeCard. The loading
     * dialog is dismissed in both callbacks. If decoding yields null, no request is sent.
     */
    private fun recognizeImage(uri: Uri, side: Int, type: Int) {
        val loadingDialog = LoadingDialog2.create()
        loadingDialog.show(this)
        val application = getApplication()
        val bitmap = BitmapLoader.decodeScaled(application, uri, 1000)
        if (bitmap != null) {
            OcrApi.recognizeCard(side, BitmapEncoder.toBase64(bitmap), type,
                object : DataCallback<OcrResultModel?> {
                    override fun onData(data: OcrResultModel?) {
                        loadingDialog.dismiss()
                        if (data != null) {
                            // On success, the chosen image replaces the placeholder for the side
                            // in cardSide. The camera icon and hint are hidden and the upload icon
                            // is shown. The card image is disabled, so only the upload icon
                            // reopens the sheet for that side.
                            if (cardSide == 1) {
                                ImageLoader.loadUri(
                                    this@IDCardActivity, uri,
                                    binding.frontCardImage, R.drawable.mtf_card_front
                                )
                                binding.frontCameraImage.visibility = View.GONE
                                binding.frontDescText.visibility = View.GONE
                                binding.frontUploadImage.visibility = View.VISIBLE
                                binding.frontCardImage.isEnabled = false
                            } else if (cardSide == 2) {
                                ImageLoader.loadUri(
                                    this@IDCardActivity, uri,
                                    binding.backCardImage, R.drawable.mtf_card_back
                                )
                                binding.backCameraImage.visibility = View.GONE
                                binding.backDescText.visibility = View.GONE
                                binding.backUploadImage.visibility = View.VISIBLE
                                binding.backCardImage.isEnabled = false
                            }
                            // The response's own type field decides which slot is filled: 1 fills
                            // faceData and 2 fills backData. A later result of the same type
                            // overwrites the earlier one.
                            if (data.type != null && data.type == 1 && data.faceData != null) {
                                ocrResult.faceData = data.faceData
                            }
                            if (data.type != null && data.type == 2 && data.backData != null) {
                                ocrResult.backData = data.backData
                            }
                            // For example, recognizing the front first sets only faceData, so next
                            // stays disabled. After the back sets backData, both are non-null and
                            // next is enabled.
                            if (ocrResult.faceData != null && ocrResult.backData != null) {
                                // 统计
                                StatHelper.trackEvent("mtf_idcard_all_photo_success", templateId)
                                setNextButtonEnabled(true)
                            }
                        }
                    }
                }, object : ResultCallback<OcrResultModel?> {
                    override fun onResult(code: Int, msg: String?, data: OcrResultModel?) {
                        loadingDialog.dismiss()
                        // Codes at or above 200000 show a blocking dialog with the server message,
                        // which is skipped if the message is null. Lower codes only show a toast:
                        // 200001 produces the dialog, while 500 produces a toast.
                        if (code >= 200000) {
                            // 统计
                            StatHelper.trackIdcardPhotoFailed(templateId, cardSide)
                            if (msg != null) {
                                SingleButtonDialog(
                                    this@IDCardActivity, getString(R.string.mtf_ocr_fail),
                                    msg, getString(R.string.mtf_known),
                                    object : SingleButtonDialog.SingleButtonListener {
                                        override fun onConfirmClick(dialog: SingleButtonDialog) {
                                            dialog.dismiss()
                                        }
                                    }
                                ).show()
                            }
                        } else {
                            ToastUtils.showToast(msg)
                        }
                    }
                })
        }
    }

    /**
     * Offers a jump to this app's page in the system settings. The left button builds the settings
     * intent from the package name; the right button only closes the dialog.
     */
    private fun showPermissionDialog(message: String) {
        val title = getString(R.string.mtf_text_hint)
        val cancelText = getString(R.string.mtf_cancel)
        val insureText = getString(R.string.mtf_setting)
        DoubleButtonDialog(
            this@IDCardActivity, title,
            message, false, cancelText, insureText, object : DoubleButtonDialog.DoubleButtonListener {
                override fun onLeftClick(dialog: DoubleButtonDialog) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:" + getPackageName())
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the
                    // history stack and out of the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                    startActivity(intent)
                    dialog.dismiss()
                }

                override fun onRightClick(dialog: DoubleButtonDialog) {
                    dialog.dismiss()
                }

            }).show()
    }

    /**
     * Success path: sets result to true and puts both OCR models in the extras under faceupData
     * and facedownData, then finishes with RESULT_OK.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("result", true)
        intent.putExtra("faceupData", ocrResult.faceData)
        intent.putExtra("facedownData", ocrResult.backData)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Does nothing unless both sides are stored. It shows the name, card number and address from
     * the front data on separate lines for the user to check. The left button submits through
     * finishWithResult; the tracking call after it still runs, because finish does not stop the
     * current method.
     */
    private fun showConfirmDialog() {
        if (ocrResult.faceData != null && ocrResult.backData != null) {
            // 统计
            StatHelper.trackEvent("mtf_idcard_next_tap", templateId)
            val message = ocrResult.faceData!!.name + "\n" +
                    ocrResult.faceData!!.cardNo + "\n" + ocrResult.faceData!!.detailAddress

            val title = getString(R.string.mtf_confirm_information)
            val cancelText = getString(R.string.mtf_cancel)
            val insureText = getString(R.string.mtf_confirm)
            DoubleButtonDialog(
                this,
                title,
                message,
                true,
                cancelText,
                insureText,
                object : DoubleButtonDialog.DoubleButtonListener {
                    override fun onLeftClick(dialog: DoubleButtonDialog) {
                        finishWithResult()
                        dialog.dismiss()
                        // 统计
                        StatHelper.trackEvent("mtf_idcard_alert_submit_tap", templateId)
                    }

                    override fun onRightClick(dialog: DoubleButtonDialog) {
                        dialog.dismiss()
                    }
                }).show()
        }
    }

    /**
     * The disabled state is also shown visually through alpha, 0.5 when disabled versus 1.0 when
     * enabled.
     */
    private fun setNextButtonEnabled(isEnabled: Boolean) {
        binding.nextText.isEnabled = isEnabled
        binding.nextText.alpha = if (isEnabled) 1.0f else 0.5f
    }
}
