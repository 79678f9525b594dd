/*
 * Launches an activity for a result through a fragment with an empty view, then passes the result
 * to a callback. attachTo adds the fragment once the activity is resumed. On its first resume,
 * onResume starts the intent and clears it. The next resume has no intent, so the fragment removes
 * itself.
 */
package com.renvozo.webview.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

internal class ActivityResultFragment(var launchIntent: Intent?, var resultCallback: ResultCallback?) : Fragment() {

    /**
     * The fragment manager needs this constructor to re-create the fragment. A re-created instance
     * has no intent or callback, so it removes itself on its first resume.
     */
    constructor() : this(null, null)

    interface ResultCallback {
        fun onResult(resultCode: Int, data: Intent?)
    }

    fun attachTo(activity: FragmentActivity) {
        activity.lifecycleScope.launchWhenResumed {
            activity.supportFragmentManager.beginTransaction()
                .add(this@ActivityResultFragment, "ActivityResultFragment")
                .commitAllowingStateLoss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry this fragment's own request code reach the callback.
        if (ACTIVITY_RESULT_CODE == requestCode) {
            resultCallback?.onResult(resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = View(requireContext())

    override fun onResume() {
        super.onResume()
        launchIntent?.let {
            startActivityForResult(it, ACTIVITY_RESULT_CODE)
            // The launched activity's result arrives before the fragment resumes again. Clearing
            // the intent here makes that later resume remove the fragment instead of launching
            // again.
            launchIntent = null
        } ?: requireActivity().supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val ACTIVITY_RESULT_CODE = 0x2B7
    }
}
