package com.valdevik.kcsz

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * The Application: a Context for code that has none of its own.
 */
class AppContext : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        lateinit var instance: AppContext
            private set

        fun instance(): Context = instance
        fun getContext(): Context = instance
    }
}
