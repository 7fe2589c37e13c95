/*
 * Stand-in for the stock Android music player's playback service interface: only the methods that the wallpaper calls.
 */
package com.android.music;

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
