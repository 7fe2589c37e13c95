/*
 * Stand-in for the remote interface of the media player service that this package belongs to:
 * only the methods that the wallpaper calls.
 */
package dorroLor.beatbox.media.flash;

interface IRemoteMediaService {
    boolean isPlaying();
    long position();
    String getPath();
}
