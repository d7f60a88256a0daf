// Stands in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer), which no registry serves here;
// only the callback a detail-player host needs: playback ran to the end (objects: title, player).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onAutoComplete(String url, Object... objects);
}
