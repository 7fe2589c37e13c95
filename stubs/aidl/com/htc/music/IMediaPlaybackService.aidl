/*
 * Stand-in for HTC's music player's playback service interface: only the methods that the wallpaper calls.
 */
package com.htc.music;

interface IMediaPlaybackService {
    boolean isPlaying();
    void pause();
    void play();
    void next();
    long position();
    long seek(long pos);
    String getPath();
    int getRepeatMode();
    void setMediaMode(boolean inMediaMode);
}
