// Stands in for GSYVideoPlayer's ExoPlayer engine (tv.danmaku.ijk.media.exo2, gsyvideoplayer-exo2), which no
// registry serves here. Decodes nothing: the clock-driven engine of BasePlayerManager.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.BasePlayerManager;

public class Exo2PlayerManager extends BasePlayerManager {
}
