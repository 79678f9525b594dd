/*
 * Keeps a nullable AdLoginSession in an AndroidViewModel, so the value survives configuration
 * changes of screens sharing it.
 */
package com.renvozo.library.account.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renvozo.library.account.open.AdLoginSession

class AdLoginSessionViewModel(application: Application) : AndroidViewModel(application) {

    var session: AdLoginSession? = null

}
