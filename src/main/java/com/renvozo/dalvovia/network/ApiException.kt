package com.renvozo.dalvovia.network

/** A content API answer whose code is not the success code, with the server's code and message. */
class ApiException(val code: Int, message: String?) : Exception(message)
