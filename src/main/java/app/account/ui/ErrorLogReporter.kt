/*
 * Sends a throwable's text as an error-level account log entry, tagged with the given scene and
 * path, unless the running app has one specific package name, in which case nothing is reported.
 */
package app.account.ui

import android.app.Application
import com.renvozo.library.account.open.AccountLogReport

/**
 * 异常日志上报工具
 *
 * 当前应用不是指定包名时，将异常堆栈信息通过日志库上报
 */
object ErrorLogReporter {

    /**
     * 上报异常日志
     *
     * @param application 应用实例
     * @param path 日志标识
     * @param sense 日志场景
     * @param throwable 异常对象
     */
    @JvmStatic
    fun reportErrorLog(
        application: Application,
        path: String,
        sense: AccountLogReport.Sense,
        throwable: Throwable
    ) {
        if (application.packageName != "com.mt.mtxx.mtxx") {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                sense,
                AccountLogReport.Field.ERROR_INFO,
                path,
                AccountLogReport.convert2String(throwable)
            )
        }
    }
}
