package com.valdevik.kcsz

import android.app.Activity
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

/**
 * 听力播放：one audio at a time for the listening questions. Screens that show them register
 * while they live; when the last one unregisters, playback stops and the player is released.
 */
object AudioPlayManager {

    /** What a player view hears back; positions and totals are in ms. */
    interface AudioPlayCallback {
        fun showPlaying()
        fun showPaused()
        fun onCompleted()
        fun onProgress(pos: Int, total: Int)
    }

    private const val PROGRESS_INTERVAL = 500L

    private val activities = mutableSetOf<Activity>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private var player: MediaPlayer? = null
    private var callback: AudioPlayCallback? = null
    private var prepared = false

    private val progressTask = object : Runnable {
        override fun run() {
            val mp = player ?: return
            if (prepared && mp.isPlaying) {
                callback?.onProgress(mp.currentPosition, mp.duration)
                handler.postDelayed(this, PROGRESS_INTERVAL)
            }
        }
    }

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unregister(activity: Activity) {
        activities.remove(activity)
        if (activities.isEmpty()) release()
    }

    /**
     * Plays url from position ms, reporting to callback. Whatever played before stops first and
     * its view is told it is paused.
     */
    fun play(url: String, position: Int, callback: AudioPlayCallback) {
        stop()
        this.callback = callback
        val mp = player ?: MediaPlayer().also { player = it }
        mp.reset()
        prepared = false
        mp.setAudioAttributes(
            AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
        )
        mp.setOnPreparedListener {
            prepared = true
            // Stopped while it was still preparing.
            if (this.callback == null) return@setOnPreparedListener
            if (position > 0) it.seekTo(position)
            it.start()
            this.callback?.showPlaying()
            handler.post(progressTask)
        }
        mp.setOnCompletionListener {
            handler.removeCallbacks(progressTask)
            this.callback?.let { cb ->
                cb.onProgress(it.duration, it.duration)
                cb.onCompleted()
                cb.showPaused()
            }
        }
        mp.setOnErrorListener { _, _, _ ->
            handler.removeCallbacks(progressTask)
            prepared = false
            this.callback?.showPaused()
            true
        }
        try {
            mp.setDataSource(url)
            mp.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            callback.showPaused()
        }
    }

    /** Stops what is playing (if anything); its view is told it is paused. */
    fun stop() {
        handler.removeCallbacks(progressTask)
        val mp = player
        if (mp != null && prepared && mp.isPlaying) mp.pause()
        callback?.showPaused()
        callback = null
    }

    /** Moves the current audio to ms. */
    fun seekTo(ms: Int) {
        val mp = player ?: return
        if (prepared) mp.seekTo(ms)
    }

    private fun release() {
        stop()
        player?.release()
        player = null
        prepared = false
    }
}
