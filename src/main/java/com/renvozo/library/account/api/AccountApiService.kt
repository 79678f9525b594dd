/*
 * Runs an account API request and turns any exception other than cancellation into a failed
 * AccountApiResult. Every failure is logged, but only errors that are not network errors go to
 * AccountLogReport. Callers pass the request as block and get back either its own result or this
 * error result.
 */
package com.renvozo.library.account.api

import android.app.Application
import com.google.gson.JsonSyntaxException
import com.renvozo.library.account.R
import com.renvozo.library.account.bean.AccountApiResult
import com.renvozo.library.account.open.AccountLogReport
import com.renvozo.library.account.util.MeltaZaLog
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException

/**
 * 该方法要保证必须返回 AccountApiResult, 除协程取消外不能 throw Exception
 */
suspend fun <T> handleHttpException(
    application: Application,
    logTag: String,
    useZh: Boolean = false,
    block: suspend () -> AccountApiResult<T>
): AccountApiResult<T> {
    // Exceptions thrown by block, other than cancellation, are turned into a failed result here,
    // so callers only ever need to check the returned result.
    return try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so that coroutine cancellation still reaches the caller instead of becoming an
        // error result.
        throw e
    } catch (e: Exception) {
        // 网络类异常不上报，其余异常上报
        val needReport = when (e) {
            is UnknownHostException,
            is ConnectException,
            is SSLHandshakeException,
            is CancellationException,
            is SocketTimeoutException -> false
            is JsonSyntaxException,
            is HttpException -> true
            is SocketException,
            is IOException -> false
            else -> true
        }

        val errorMsg = e.toString()
        MeltaZaLog.error("$logTag $errorMsg", e)
        // The first matching branch wins. Connection, timeout and other IOException cases give
        // false. JsonSyntaxException, HttpException and anything that falls to else, such as a
        // NullPointerException, give true.
        if (needReport) {
            AccountLogReport.report(
                AccountLogReport.Level.E,
                AccountLogReport.Sense.REGISTER,
                AccountLogReport.Field.ERROR_INFO,
                logTag,
                AccountLogReport.convert2String(e)
            )
        }
        // The failure result has code -1 and a generic message, in Chinese when useZh is true, so
        // the exception text only reaches the log.
        AccountApiResult(
            AccountApiResult.MetaBean(
                -1,
                if (useZh) application.getString(R.string.meltaza_login_request_error_zh) else application.getString(
                    R.string.meltaza_login_request_error
                )
            )
        )
    }
}
