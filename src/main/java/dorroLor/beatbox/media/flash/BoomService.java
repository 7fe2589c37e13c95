/*
 * Bridges Java and a native audio library: static and instance native methods tag, decode, seek,
 * buffer and filter audio files. The plain instance methods pass their integer arguments to the
 * shared player service in BoomServiceX.playerService. The library must be loaded before any
 * native method runs, or the call throws UnsatisfiedLinkError.
 */
package dorroLor.beatbox.media.flash;

import com.dorroLor.wallpaper.BoomServiceX;

public class BoomService
{
  int sampleCounter = 0;
  
  public static native int setFLACTags(String filePath, Object tagObject, String title, String artist, String album, int year, String genre, int trackNumber, String comment);
  
  public static native Object[] getFLACTags(String filePath, Object tagObject);
  
  public static native int decodeFLAC(String filePath);
  
  public static native int stopDecoding();
  
  public static native int trackSeek(String filePath, int position);
  
  public static native int stopFLAC();
  
  public static native int seekFLAC(String filePath, int position);
  
  public static native int checkToResend();
  
  public static native void disableFilters(int filter);
  
  public static native void increaseSampleSize(int size);
  
  public static native void toggleFilters(int filter);
  
  public static native void toggleEffects(int effect, double value);
  
  public static native void setEQParams2(int preAmp, int eqVal1, int eqVal2, int eqVal3, int eqVal4, int eqVal5, int eqVal6, int eqVal7, int eqVal8, int eqVal9, int eqVal10);
  
  public static native void setBassValues(int value1, int value2, int value3);
  
  public static native void setTrebleValues(int value1, int value2, int value3);
  
  public static native void Buffer(int size);
  
  public static native void audioChunkNotify();
  
  public static native int getCPUInfo();
  
  public static native int safeBuffer();
  
  public static native void setFilterParams(int value1, int value2, int value3);
  
  public static native void InitFilters(Object first, Object second);
  
  public static native void mediaTime(int value1, int value2, int value3, int value4, int value5, int value6);
  
  public static native void MP3IDINT(int id);
  
  public static native void nativeAudioBuffer(String filePath, Object buffer, Object callback);
  
  public static native String getIMEI(Object context);
  
  public static native int openFFMpegAudio(String filePath, int flags);
  
  /**
   * These native methods are non-static, so they need a BoomService instance, unlike the static
   * ones above.
   */
  public native void sendBuffer(int value1, int value2, int value3, String message);
  
  public native byte[] fileload();
  
  public native byte[] getTags(String filePath);
  
  /**
   * Passes the preamp and ten band values to setEQParams2 unchanged, with no range check or
   * conversion.
   */
  public static void setEQParams(int preAmp, int eqVal1, int eqVal2, int eqVal3, int eqVal4, int eqVal5, int eqVal6, int eqVal7, int eqVal8, int eqVal9, int eqVal10)
  {
    setEQParams2(preAmp, eqVal1, eqVal2, eqVal3, eqVal4, eqVal5, eqVal6, eqVal7, eqVal8, eqVal9, eqVal10);
  }
  
  /**
   * Has no try/catch, unlike the three forwarders below, so an exception from the player service
   * propagates to the caller. That includes a NullPointerException when playerService is null.
   */
  public void audioInit(int rate)
  {
    BoomServiceX.playerService.audioInit(rate);
  }
  
  public void getBufferOutput() {}
  
  public void getSampleAverage(int avgEnergy, int rate)
  {
    // Catches any Exception, so a player-service failure or a null playerService never reaches the
    // caller. The stack trace prints only while isLoggable is true.
    try
    {
      BoomServiceX.playerService.getSampleAverage(avgEnergy, rate);
    }
    catch (Exception e)
    {
      if (BoomServiceX.isLoggable) {
        e.printStackTrace();
      }
    }
  }
  
  public void getSamplesTotal(int totalEnergy)
  {
    // Same swallow-and-optionally-log handling as getSampleAverage.
    try
    {
      BoomServiceX.playerService.getSamplesTotal(totalEnergy);
    }
    catch (Exception e)
    {
      if (BoomServiceX.isLoggable) {
        e.printStackTrace();
      }
    }
  }
  
  public void notifyStoppage(int hasStopped)
  {
    // hasStopped is passed on as an int, with no conversion to a boolean here.
    try
    {
      BoomServiceX.playerService.notifyStoppage(hasStopped);
    }
    catch (Exception e)
    {
      if (BoomServiceX.isLoggable) {
        e.printStackTrace();
      }
    }
  }
}
