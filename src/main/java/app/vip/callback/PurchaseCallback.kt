/*
 * Host contract for purchase rows: gives the activity, gates purchasing, and receives item clicks,
 * selections and refresh requests.
 */
package app.vip.callback

import androidx.fragment.app.FragmentActivity
import app.subscription.listener.VipSubBanner

interface PurchaseCallback {

    val activity: FragmentActivity?

    fun canPurchase(): Boolean

    fun onItemClicked(item: VipSubBanner, depth: Int)

    fun onItemSelected(item: VipSubBanner, depth: Int)

    fun onRefresh()
}
