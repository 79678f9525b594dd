/*
 * Declares a CombinedListener for VipInfoByEntranceData with no body, so it adds nothing beyond
 * what that interface provides.
 */
package com.renvozo.library.mtsubxml.api

import app.billing.model.VipInfoByEntranceData
import app.subscription.listener.CombinedListener

class VipInfoCallback : CombinedListener<VipInfoByEntranceData>
