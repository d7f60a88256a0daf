// Stands in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer), which no registry serves here: the
// engine class the players use (SplashActivity sets Exo2PlayerManager). Unset, a plain BasePlayerManager is used.
package com.shuyu.gsyvideoplayer.player;

public final class PlayerFactory {
    private static Class<? extends IPlayerManager> sPlayerManager;

    private PlayerFactory() {
    }

    public static void setPlayManager(Class<? extends IPlayerManager> playManager) {
        sPlayerManager = playManager;
    }

    /** A new engine of the class set. */
    public static IPlayerManager getPlayManager() {
        if (sPlayerManager == null) {
            return new BasePlayerManager() {
            };
        }
        try {
            return sPlayerManager.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + sPlayerManager.getName(), e);
        }
    }
}
