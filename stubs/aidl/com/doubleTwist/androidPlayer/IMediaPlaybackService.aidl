/*
 * Stand-in for doubleTwist's player's playback service interface: only the methods that the wallpaper calls.
 */
package com.doubleTwist.androidPlayer;

interface IMediaPlaybackService {
    boolean isPlaying();
    void pause();
    void play();
    void next();
    long position();
    long seek(long pos);
    String getPath();
    int getRepeatMode();
}
