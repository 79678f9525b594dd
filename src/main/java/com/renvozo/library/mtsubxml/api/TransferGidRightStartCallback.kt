/*
 * A stateless singleton function object that only writes a request-start debug log and notifies no
 * listener.
 */
package com.renvozo.library.mtsubxml.api

import log.core.Logger2

object TransferGidRightStartCallback : () -> Unit {
    override fun invoke() {
        Logger2.debug("VipSubApiHelper", "transferGIDRight->onSubRequestStart")
    }
}
