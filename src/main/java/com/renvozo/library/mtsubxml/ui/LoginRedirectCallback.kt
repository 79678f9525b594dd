/*
 * Button click handler for a sub dialog that passes the stored activity and request code to
 * LoginRedirectHelper.redirect when the button is pressed.
 */
package com.renvozo.library.mtsubxml.ui

import androidx.fragment.app.FragmentActivity
import app.vip.util.LoginRedirectHelper
import app.talnenix.ui.util.SubDialogHelper

class LoginRedirectCallback(
    private val activity: FragmentActivity,
    private val requestCode: Int
) : SubDialogHelper.ButtonClick {
    override fun onClick() {
        LoginRedirectHelper.redirect(activity, requestCode)
    }
}
