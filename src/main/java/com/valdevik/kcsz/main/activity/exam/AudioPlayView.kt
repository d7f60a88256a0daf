/*
 * A horizontal orange audio bar: a play/stop button, a seek bar that takes the spare width, and a
 * "position/duration" label. Playback runs through AudioPlayManager, and this view is its
 * callback, so showPlaying, showPaused and onProgress keep the button, bar and label in step with
 * the player. Position and duration live in the companion map playStates, which every instance
 * shares. The map is keyed by a hash of the URL plus the start position, so a view built again for
 * the same media gets its progress back. loadMedia must run before the play button is pressed,
 * because setPlaying expects the current key to be in the map.
 */
package com.valdevik.kcsz.main.activity.exam

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.SizeUtils
import com.valdevik.kcsz.AudioPlayManager
import com.valdevik.kcsz.R
import com.valdevik.kcsz.core.utils.DrawableUtils

/**
 *   听力播放控件
 */
class AudioPlayView : LinearLayout, SeekBar.OnSeekBarChangeListener, AudioPlayManager.AudioPlayCallback {


    private var currentKey=""//当前听力音频的key

    private lateinit var playButton: ImageButton
    private lateinit var seekBar: SeekBar
    private lateinit var timeText:TextView

    private fun createPlayButton(context: Context): ImageButton {
        var button =  ImageButton(context)
        button.setImageDrawable(
            DrawableUtils.generateDrawableSelector(this.context, R.mipmap.ic_audio_stop, R.mipmap.ic_audio_play)
        )
        button.setOnClickListener {
            // The button's selected state stands for "playing", so a click flips it.
            setPlaying(!it.isSelected)
        }
        button.layoutParams = LinearLayout.LayoutParams(SizeUtils.dp2px(48f), SizeUtils.dp2px(48f))
        return button
    }

    private fun setPlaying(play: Boolean) {
        if (play) {
         // The !! throws a NullPointerException if loadMedia has not stored a state for currentKey
         // yet.
         playStates[currentKey]!!.apply {
             // Playback resumes at the saved position, and this view receives the progress and
             // state callbacks.
             AudioPlayManager.play(url, position, this@AudioPlayView)
         }
        }
        else {
            AudioPlayManager.stop()
        }
        // The button is marked at once rather than waiting for showPlaying or showPaused, which
        // set the same flag again later.
        playButton.isSelected = play
    }

    private fun createSeekBar(context: Context): SeekBar {
        var bar = SeekBar(context)
        bar.setOnSeekBarChangeListener(this)
        // A weight of 1 lets the seek bar fill whatever width the 48dp button and the time label
        // leave over.
        bar.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        )
        return bar
    }

    /**
     * position and duration are in the same units onProgress receives; formatTime treats them as
     * milliseconds.
     */
    class PlayState(val url: String, var position: Int, var duration: Int)

    companion object {
        /**
         * Held in the companion object, so it is shared by every AudioPlayView and lasts as long
         * as the class stays loaded.
         */
        val playStates = mutableMapOf<String, PlayState>()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Every constructor ends up here, so the three child views are built exactly once per
        // instance.
        initViews(context)
    }

    private fun createTimeText(context: Context): TextView {
        var textView = TextView(context)
        textView.text = "0:00/0:00"
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        return textView
    }

    private fun initViews(context: Context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.orange))
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0,0, SizeUtils.dp2px(8f),0)//默认设置一个padding右边8dp

        playButton = createPlayButton(context)
        addView(playButton)

        seekBar = createSeekBar(context)
        addView(seekBar)

        timeText = createTimeText(context)
        timeText.setTextColor(Color.WHITE)
        addView(timeText)

    }

    /**
     * Detaching goes through setPlaying(false) only while this view plays (its button is selected),
     * so another view's audio plays on.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (playButton.isSelected) setPlaying(false)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Seeks only when the thumb is released, and only while this view plays; the position is saved
     * either way, so a later play resumes there. The progress uses the same millisecond units that
     * onProgress writes.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        playStates[currentKey]?.position = seekBar.progress
        if (playButton.isSelected) AudioPlayManager.seekTo(seekBar.progress)
    }

    fun loadMedia(url: String, position: Int) {
        // The same URL loaded with a different position gets its own key, and so its own saved
        // progress.
        this.currentKey = EncryptUtils.encryptMD5ToString(url+position)
        if (!playStates.containsKey(currentKey)){
            // The max goes back to 0, the new state's duration, so the first onProgress sets it
            // and saves the duration.
            seekBar.max = 0
            seekBar.setProgress(0)
            playStates[currentKey] = PlayState(url,0,0)
        }else{
            playStates[currentKey]?.let {
                seekBar.max=it.duration
                seekBar.progress = it.position
                timeText.text=formatTime(it.position)+"/"+formatTime(it.duration)
            }
        }
    }

    /**
     * Turns milliseconds into zero-padded minutes and seconds, for example 125000 becomes 125 s,
     * then "02:05". Minutes are not capped, so 6000000 gives "100:00".
     */
    private fun formatTime(pos: Int):String{
        var pos=pos
        pos /= 1000
        val minute = pos / 60
        val second = pos % 60
        var s = ""
        s = minute.let {
            if (it < 10) {
                "0$it"
            } else {
                "$it"
            }
        }
        s += ":"
        s += second.let {
            if (it < 10) {
                "0$it"
            } else {
                "$it"
            }
        }
        return s
    }

    override fun showPlaying() {
        playButton.isSelected=true
    }

    override fun showPaused() {
        playButton.isSelected=false
    }

    override fun onCompleted() {
    }

    /**
     * Each tick saves the position and updates the bar and label. The max and the saved duration
     * change only when total differs from the current max: for example, max 0 with total 90000
     * sets both to 90000.
     */
    override fun onProgress(pos: Int, total: Int) {
        playStates[currentKey]?.apply {
            position=pos
        }
        seekBar.progress=pos
        timeText.text=formatTime(pos)+"/"+formatTime(total)
        if (seekBar.max!=total){
            seekBar.max=total
            playStates[currentKey]?.apply {
                duration=total
            }
        }
    }

}
