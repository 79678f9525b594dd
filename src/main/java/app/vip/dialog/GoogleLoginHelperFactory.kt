/*
 * Declares how a Google login helper is built from either a fragment or an activity, each
 * reporting to a callback and possibly returning null.
 */
package app.vip.dialog

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.ui.IGoogleLoginHelper

interface GoogleLoginHelperFactory {
    fun createLoginHelper(fragment: Fragment, callback: IGoogleLoginHelper.Callback): IGoogleLoginHelper?
    fun createActivityLoginHelper(activity: FragmentActivity, callback: IGoogleLoginHelper.Callback): IGoogleLoginHelper?
}
