// Stands in for GSYVideoPlayer's GSYVideoProgressListener (com.shuyu.gsyvideoplayer), which no registry serves
// here; declared in the form the app overrides: progress and buffered part in percent, position and duration in ms.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgressChanged(int progress, int secProgress, int currentPosition, int duration);
}
