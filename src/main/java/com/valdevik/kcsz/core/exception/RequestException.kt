package com.valdevik.kcsz.core.exception

/**
 * A failed request: the server's code and message, or -100 where no reply came.
 */
class RequestException(val code: Int, override val message: String?) : Exception(message)
