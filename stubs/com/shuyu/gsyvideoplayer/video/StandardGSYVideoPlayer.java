// Stands in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves here.
// A plain player view (a device, not rebuilt): it shows no picture, but keeps the URL and title set up, a seek
// position for the start, a state, and an engine from PlayerFactory whose position advances while playing. While
// playing it reports progress every second to the GSYVideoProgressListener, and when the position reaches the
// duration it tells the VideoAllCallBack (onAutoComplete). Preparing takes one main-looper turn, as a real
// player's asynchronous prepare does, so a seekOnStart set right after the start button is pressed still applies.
// Views: thumb (cover) layer, and a plain start button (a placeholder: a dark box with the word 播放 or 暂停).
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

public class StandardGSYVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mPrepared = this::onPrepared;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final FrameLayout mThumbImageViewLayout;
    private final TextView mStartButton;

    private String mUrl;
    private String mTitle;
    private long mSeekOnStart;
    private int mCurrentState = CURRENT_STATE_NORMAL;
    private IPlayerManager mEngine;
    private GSYVideoProgressListener mProgressListener;
    private VideoAllCallBack mVideoAllCallBack;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartButton = new TextView(context);
        mStartButton.setBackgroundColor(0x99000000);
        mStartButton.setTextColor(0xFFFFFFFF);
        mStartButton.setGravity(Gravity.CENTER);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        addView(mStartButton, new LayoutParams(size, size, Gravity.CENTER));
        updateUi();
    }

    /**
     * Takes a new source; whatever was playing stops. Nothing is downloaded, so {@code cacheWithPlay} changes
     * nothing. Returns true, as the library does for a usable URL.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        release();
        mUrl = url;
        mTitle = title;
        return true;
    }

    /** Prepares the URL set up and starts playing once prepared (at seekOnStart, if set). */
    private void startPlayLogic() {
        releaseEngine();
        if (mUrl == null || mUrl.isEmpty()) return;
        mEngine = PlayerFactory.getPlayManager();
        mEngine.initVideoPlayer(mUrl);
        mCurrentState = CURRENT_STATE_PREPAREING;
        mHandler.post(mPrepared);
    }

    private void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING || mEngine == null) return;
        if (mSeekOnStart > 0) {
            mEngine.seekTo(mSeekOnStart);
            mSeekOnStart = 0;
        }
        mEngine.start();
        mCurrentState = CURRENT_STATE_PLAYING;
        updateUi();
        startTicking();
    }

    /** The start button: start when idle or finished; pause when playing; resume when paused. */
    private void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_AUTO_COMPLETE:
                startPlayLogic();
                break;
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                onVideoResume();
                break;
            default:
                break;
        }
    }

    public void onVideoPause() {
        if (mCurrentState != CURRENT_STATE_PLAYING || mEngine == null) return;
        mEngine.pause();
        stopTicking();
        mCurrentState = CURRENT_STATE_PAUSE;
        updateUi();
    }

    public void onVideoResume() {
        if (mCurrentState != CURRENT_STATE_PAUSE || mEngine == null) return;
        mEngine.start();
        mCurrentState = CURRENT_STATE_PLAYING;
        updateUi();
        startTicking();
    }

    /** Stops and drops the engine; the URL stays set up. */
    public void release() {
        releaseEngine();
        mCurrentState = CURRENT_STATE_NORMAL;
        updateUi();
    }

    private void releaseEngine() {
        mHandler.removeCallbacks(mPrepared);
        stopTicking();
        if (mEngine != null) {
            mEngine.release();
            mEngine = null;
        }
    }

    private void tick() {
        long position = mEngine.getCurrentPosition();
        long duration = mEngine.getDuration();
        int progress = duration > 0 ? (int) (position * 100 / duration) : 0;
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(progress, progress, (int) position, (int) duration);
        }
        if (mCurrentState == CURRENT_STATE_PLAYING && duration > 0 && position >= duration) {
            mEngine.pause();
            stopTicking();
            mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
            updateUi();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
            }
        }
    }

    private void startTicking() {
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, PROGRESS_INTERVAL_MS);
    }

    private void stopTicking() {
        mHandler.removeCallbacks(mTick);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** Position in ms while playing or paused, else 0. */
    public int getCurrentPositionWhenPlaying() {
        if (mEngine == null || (mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE)) return 0;
        return (int) mEngine.getCurrentPosition();
    }

    /** Where (ms) the next start begins; used once, then back to 0. */
    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public long getSeekOnStart() {
        return mSeekOnStart;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mProgressListener = listener;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public View getStartButton() {
        return mStartButton;
    }

    /** The cover, shown until playing starts and again after the end. */
    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getThumbImageView() {
        return mThumbImageViewLayout.getChildAt(0);
    }

    /** The cover shows while neither playing nor paused; the start button names what a tap does. */
    private void updateUi() {
        boolean showThumb = mCurrentState != CURRENT_STATE_PLAYING && mCurrentState != CURRENT_STATE_PAUSE;
        mThumbImageViewLayout.setVisibility(showThumb ? VISIBLE : INVISIBLE);
        mStartButton.setText(mCurrentState == CURRENT_STATE_PLAYING ? "暂停" : "播放");
    }
}
