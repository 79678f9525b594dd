/*
 * Works as a pass-through activity in two modes, chosen by the boolean "login" extra. When the
 * extra is set, it builds WParams from the appId, bizSeq and type extras and starts authentication
 * through WAuthService. When it is not set, it forwards the returned resultCode, resultDesc and
 * idCardAuthData extras to CnCyBerIdentityVerifier.notifyResult. Both branches reach finish(), so
 * the activity closes at the end of onCreate.
 */
package com.renvozo.account.thirdparty

import android.os.Bundle
import cn.wh.auth.WAuthService
import cn.wh.auth.bean.WParams
import com.renvozo.library.account.activity.BaseMeltaZaActivity
import com.renvozo.library.account.api.CnCyBerIdentityVerifier

class ThirdPartyLoginActivity : BaseMeltaZaActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "login" extra reads as false, so the intent is handled as a returned result.
        if (intent.getBooleanExtra("login", false)) {
            val appId = intent.getStringExtra("appId")
            val bizSeq = intent.getStringExtra("bizSeq")
            // A missing type extra becomes 0.
            val type = intent.getIntExtra("type", 0)
            val wParams = WParams("BUSINESS_ID_PLACEHOLDER", appId, bizSeq, type, null)
            val wAuthService = WAuthService(this, wParams)
            wAuthService.authFromIntent
        } else {
            val intent = intent
            val resultCode = intent.getStringExtra("resultCode")
            val resultDesc = intent.getStringExtra("resultDesc")
            val idCardAuthData = intent.getStringExtra("idCardAuthData")
            val certPwd = intent.getStringExtra("certPwdData")
            val verifyData = intent.getStringExtra("verifyData")
            val extraData = intent.getStringExtra("extrasData")
            CnCyBerIdentityVerifier.notifyResult(resultCode, resultDesc, idCardAuthData)
        }
        finish()
    }
}
