package com.valdevik.kcsz.core.network

/**
 * The server's reply: code 0 with data, or another code with the message to show.
 */
class CommonData<T>(val code: Int, val msg: String?, val data: T?)
