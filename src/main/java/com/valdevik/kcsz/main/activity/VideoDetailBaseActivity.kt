/*
 * Base for detail screens with a GSY player supplied by getPlayer. It sets the cover and URL,
 * routes completion to restartPlay, and pauses, resumes and releases the player with the activity
 * lifecycle.
 */
package com.valdevik.kcsz.main.activity

import android.widget.ImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valdevik.kcsz.core.base.BaseActivity
import com.valdevik.kcsz.load

/**
 * 视频详情页基类
 * 页面布局里的详情播放器由子类通过 [getPlayer] 给出；这里设置封面和播放地址，
 * 播放完成时回调 [restartPlay]，并随页面暂停、恢复与销毁播放器。
 */
abstract class VideoDetailBaseActivity<T : StandardGSYVideoPlayer> : BaseActivity() {

    /**
     * 页面中的播放器
     */
    abstract fun getPlayer(): T?

    /**
     * 加载封面图，开始播放前显示
     */
    fun loadCover(url: String) {
        // Each call builds a new cover view that replaces the player's previous thumbnail.
        val cover = ImageView(this)
        cover.scaleType = ImageView.ScaleType.CENTER_CROP
        cover.load(url)
        // If getPlayer returns null, the cover is loaded but never shown.
        getPlayer()?.thumbImageView = cover
    }

    /**
     * 设置播放地址。只准备不开播：由播放按钮（或子类点击它）开始，
     * 所以之后设置的 setSeekOnStart 在开始时生效。
     */
    fun setVideoUrl(url: String) {
        getPlayer()?.let {
            it.setUp(url, false, "")
            // On completion, the played URL and the extra objects are passed on, spread into
            // restartPlay's vararg.
            it.setVideoAllCallBack { completedUrl, objects -> restartPlay(completedUrl, *objects) }
        }
    }

    /**
     * 播放完成，默认什么也不做
     */
    open fun restartPlay(url: String?, vararg objects: Any) {
    }

    override fun onPause() {
        // The player is paused before the activity's own pause.
        getPlayer()?.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only after the activity has resumed.
        getPlayer()?.onVideoResume()
    }

    override fun onDestroy() {
        // The player is released before the activity is torn down.
        getPlayer()?.release()
        super.onDestroy()
    }
}
