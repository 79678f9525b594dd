/*
 * Entry point that hands the Application and options to SdkCore.start.
 */
package app.sdk

import android.app.Application
import app.sdk.core.SdkCore
import app.sdk.options.SdkOptions

object SdkLauncher {

    fun init(context: Application, options: SdkOptions){
        SdkCore.start(context, options)
    }
}
