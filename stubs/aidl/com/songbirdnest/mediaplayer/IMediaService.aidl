/*
 * Stand-in for Songbird's media service interface: only the method that the wallpaper calls.
 */
package com.songbirdnest.mediaplayer;

interface IMediaService {
    boolean isPlaying();
}
