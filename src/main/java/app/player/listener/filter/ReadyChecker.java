/*
 * Single boolean check, which a player exposes through getPlaybackChecker.
 */
package app.player.listener.filter;

/**
 * 判断播放器是否是已经准备好的判断
 */
public interface ReadyChecker {
    boolean isReady();
}
