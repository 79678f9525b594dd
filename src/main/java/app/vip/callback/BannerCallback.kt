package app.vip.callback

import androidx.fragment.app.FragmentActivity
import com.renvozo.library.mtsubxml.ui.banner.VipSubBannerViewHolder

interface BannerCallback {

    /**
     * May be null, so check it before showing anything that needs a host.
     */
    val activity: FragmentActivity?

    /** Whether the row loops (more than one banner to move on to). */
    val isLoggedIn: Boolean

    fun onBannerBound(holder: VipSubBannerViewHolder)
}
