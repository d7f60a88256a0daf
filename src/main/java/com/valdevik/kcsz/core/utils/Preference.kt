/*
 * A property delegate that reads and writes one String in the private "kcsz" SharedPreferences
 * file.
 */
package com.valdevik.kcsz.core.utils

import android.content.Context
import com.valdevik.kcsz.AppContext
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A String kept in the app's SharedPreferences under key.
 */
class Preference(private val key: String, private val default: String) : ReadWriteProperty<Any?, String> {
    private val prefs get() = AppContext.instance.getSharedPreferences("kcsz", Context.MODE_PRIVATE)

    /**
     * getString may return null, so the default is applied again.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = prefs.getString(key, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        // apply writes to disk in the background, but the next getValue already sees the new
        // value.
        prefs.edit().putString(key, value).apply()
    }
}
