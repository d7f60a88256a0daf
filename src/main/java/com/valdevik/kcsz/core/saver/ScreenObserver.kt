/*
 * Registers one broadcast receiver on the given context for screen-on, screen-off and user-present
 * intents, and forwards each to the single listener stored by requestScreenStateUpdate. The
 * receiver stays registered until stopScreenStateUpdate.
 */
package com.valdevik.kcsz.core.saver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells a listener when the screen goes off, comes on, or is unlocked.
 */
class ScreenObserver(private val context: Context) {
    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun onUserPresent()
    }

    /**
     * A non-null listener also marks the receiver as registered, which stopScreenStateUpdate
     * relies on.
     */
    private var listener: ScreenStateListener? = null
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
                Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
                Intent.ACTION_USER_PRESENT -> listener?.onUserPresent()
            }
        }
    }

    fun requestScreenStateUpdate(listener: ScreenStateListener) {
        // A second call replaces the listener, so only the latest listener receives the events.
        this.listener = listener
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        context.registerReceiver(receiver, filter)
    }

    fun stopScreenStateUpdate() {
        // Unregistering only while a listener is set means calling stop twice, or before request,
        // does not make unregisterReceiver throw for an unregistered receiver.
        if (listener != null) context.unregisterReceiver(receiver)
        listener = null
    }
}
