/*
 * Stand-in for Winamp's playback service interface: only the method that the wallpaper calls.
 */
package com.nullsoft.winamp;

interface IMediaPlaybackService {
    boolean isPlaying();
}
