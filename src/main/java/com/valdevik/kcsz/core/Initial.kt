package com.valdevik.kcsz.core

import android.content.Context

/**
 * What the app is started with: the server's base URL and the device type (1: a kiosk device
 * that shows the screen saver).
 */
object Initial {
    lateinit var mContext: Context
    var deviceType = 0
    private var url = ""

    /** The JVM system property kcsz.baseUrl, where set, points the app at another server. */
    val baseUrl: String get() = System.getProperty("kcsz.baseUrl") ?: url

    fun init(context: Context, baseUrl: String, deviceType: Int) {
        mContext = context.applicationContext
        url = baseUrl
        this.deviceType = deviceType
    }
}
