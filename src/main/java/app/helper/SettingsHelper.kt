/*
 * Hands the application, three string resources, the number 1 and two computed values to
 * g.p.g.u.a.a.i, then calls j(false) and a_5.a with clear. The context must be a BaseApplication,
 * or the cast throws ClassCastException.
 */
package app.helper

import android.content.Context
import com.renvozo.library.application.BaseApplication
import com.renvozo.dalvovia.R
import app.eva.channel.g_2

object SettingsHelper {
    fun showLogoutDialog(context: Context, clear: Boolean) {
        g.p.g.u.a.a.i(BaseApplication.getApplication(),
            context.getString(R.string.sp_file_param), context.getString(R.string.user_key),
            context.getString(R.string.start_time), 1, g_2.c(context), g.p.g.v.b.a.a())
        g.p.g.u.a.a.j(false)
        g.p.a.d.a_5.a(context as BaseApplication, clear)
    }
}
