/*
 * Tells the user that a permission is turned off and offers to open the app's page in system
 * settings. The secondary constructor picks the title and description strings from the permission
 * name. Storage gets the album texts; camera, and any other name, gets the camera texts. The
 * chosen texts are saved in onSaveInstanceState and read back in onCreate, so a dialog re-created
 * through the empty constructor keeps them. Both buttons dismiss the dialog, and back presses or
 * outside touches do not close it.
 */
package com.renvozo.webview.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import com.renvozo.webview.R
import app.base.util.view.display.DensityUtils

class PermissionDeniedFragment() : DialogFragment() {
    /**
     * The camera texts are the default. They apply to any permission name the constructor does not
     * match, and to re-created instances until the saved state is read.
     */
    @StringRes
    private var titleRes: Int = R.string.web_view_turn_on_camera_permission

    @StringRes
    private var descRes: Int = R.string.web_view_turn_on_camera_permission_desc

    constructor(permission: String) : this() {
        when (permission) {
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                titleRes = R.string.web_view_turn_on_album_permission
                descRes = R.string.web_view_turn_on_album_permission_desc
            }
            Manifest.permission.CAMERA -> {
                titleRes = R.string.web_view_turn_on_camera_permission
                descRes = R.string.web_view_turn_on_camera_permission_desc
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // The current value serves as the fallback, so a bundle without the key leaves the
            // text unchanged.
            titleRes = it.getInt("titleRes", titleRes)
            descRes = it.getInt("descRes", descRes)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("titleRes", titleRes)
        outState.putInt("descRes", descRes)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.webview_fragment_permission, container, false)
    }

    override fun onStart() {
        super.onStart()
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.apply {
            // The width is 280 dp converted to pixels. Assigning the attributes back applies it.
            attributes.width = DensityUtils.dpToPx(context, 280F)
            attributes = attributes
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_title)!!.setText(titleRes)
        view.findViewById<TextView>(R.id.tv_content)!!.setText(descRes)

        with(view) {
            findViewById<View>(R.id.tv_cancel)!!.setOnClickListener {
                onCancelClick(it)
            }
            findViewById<View>(R.id.tv_settings)!!.setOnClickListener {
                onSettingsClick(it)
            }
        }
    }

    private fun onSettingsClick(view: View) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A package URI built from this app's own package name opens this app's details screen in
        // system settings.
        intent.data = Uri.fromParts("package", view.context.packageName, null)
        startActivity(intent)
        dismissAllowingStateLoss()
    }

    private fun onCancelClick(view: View) {
        dismissAllowingStateLoss()
    }
}
