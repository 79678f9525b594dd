package app.cache.bean

/**
 * Holds an error code, plus an optional extra integer and exception, all private.
 */
class ErrorReport(private val errorCode: Int, private val customInt: Int? = null, private val e: Exception? = null)
