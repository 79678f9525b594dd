package com.renvozo.library.talnenix.core.net

import okhttp3.Response

/** A subscription server answer with an HTTP status other than 200. */
class MTSubscriptionServerException(val httpCode: Int, response: Response) :
    RuntimeException("http $httpCode: $response")
