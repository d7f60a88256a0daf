// Stands in for GSYVideoPlayer's IPlayerManager (com.shuyu.gsyvideoplayer), which no registry serves here: the
// engine behind a player view. Positions and durations in milliseconds.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
    void initVideoPlayer(String url);

    void start();

    void pause();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void release();
}
