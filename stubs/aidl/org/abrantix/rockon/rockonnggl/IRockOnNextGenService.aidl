/*
 * Stand-in for RockOn's playback service interface: only the methods that the wallpaper calls.
 */
package org.abrantix.rockon.rockonnggl;

interface IRockOnNextGenService {
    boolean isPlaying();
    void pause();
    void play();
    void next();
    long position();
    long seek(long pos);
    int getRepeatMode();
    int getQueuePosition();
    long[] getQueue();
}
