/*
 * Stand-in for RealPlayer's playback service interface: only the methods that the wallpaper calls.
 */
package com.real.RealPlayer;

interface IMediaPlaybackService {
    void pause();
    void play();
    void next();
    long position();
    long seek(long pos);
    String getPath();
    int getRepeatMode();
}
