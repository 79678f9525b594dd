package com.renvozo.library.talnenix.core.exception

/** The channel's platform could not be created at init. */
class UndefinedChannelException(message: String) : RuntimeException(message)
