package com.valdevik.kcsz.core.extension

import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.valdevik.kcsz.AppContext

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Runs block on the main thread, after delay ms. */
fun uiThread(delay: Long = 0, block: () -> Unit) {
    mainHandler.postDelayed(block, delay)
}

fun uiThread(owner: Any, delay: Long, block: () -> Unit) = uiThread(delay, block)

fun getStringRes(@StringRes id: Int): String = AppContext.instance.getString(id)

/** The text, or null after showing tip where it is empty. */
fun String.access(tip: String): String? = checkNotEmpty(this, tip)

fun String.checkInput(tip: String): String? = checkNotEmpty(this, tip)

fun String.requireInput(tip: String): String? = checkNotEmpty(this, tip)

fun checkNotEmpty(value: String, tip: String): String? {
    if (value.isEmpty()) {
        ToastUtils.showShort(tip)
        return null
    }
    return value
}
