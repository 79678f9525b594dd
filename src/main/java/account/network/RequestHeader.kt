package account.network

import l.b0 as Request

/**
 * Callers must pass on the returned Request, as both interceptors do.
 */
internal fun Request.addHeader2(key: String, value: String): Request {
    return h().a(key,value).b()
}

internal fun Request.removeHeader(key: String): Request {
    return h().l(key).b()
}
