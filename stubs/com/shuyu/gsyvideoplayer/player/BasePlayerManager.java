// Stands in for GSYVideoPlayer's BasePlayerManager (com.shuyu.gsyvideoplayer), which no registry serves here. A
// plain engine (a device, not rebuilt): it decodes nothing, but keeps the URL it was given, a playing state and a
// position that advances with the clock (SystemClock.elapsedRealtime) while playing, up to a fixed duration of
// 10 minutes per URL.
package com.shuyu.gsyvideoplayer.player;

import android.os.SystemClock;

public abstract class BasePlayerManager implements IPlayerManager {
    public static final long DURATION_MS = 10 * 60 * 1000L;

    private String mUrl;
    private long mPosition;
    private long mStartedAt;
    private boolean mPlaying;

    @Override
    public void initVideoPlayer(String url) {
        mUrl = url;
        mPosition = 0;
        mPlaying = false;
    }

    @Override
    public void start() {
        if (mUrl == null) throw new IllegalStateException("initVideoPlayer was not called");
        if (!mPlaying) {
            mStartedAt = SystemClock.elapsedRealtime();
            mPlaying = true;
        }
    }

    @Override
    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
    }

    @Override
    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, getDuration()));
        mStartedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) return mPosition;
        return Math.min(mPosition + SystemClock.elapsedRealtime() - mStartedAt, getDuration());
    }

    @Override
    public long getDuration() {
        return mUrl == null ? 0 : DURATION_MS;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying && getCurrentPosition() < getDuration();
    }

    @Override
    public void release() {
        mUrl = null;
        mPosition = 0;
        mPlaying = false;
    }
}
