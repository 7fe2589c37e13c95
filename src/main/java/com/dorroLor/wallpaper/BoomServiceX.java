/*
 * Runs a live wallpaper that draws a speaker whose cone image changes with the loudness of
 * whatever audio is playing, and also drives a decoding pipeline for local music files. On the
 * wallpaper side, CubeEngine's surface callbacks load, rotate and place the speaker and background
 * bitmaps. When the wallpaper becomes visible, a MainDrawingThread attaches an output-mix
 * Visualizer, and its FFT callback calls visualize, which picks one of five sprites for each
 * capture. On the decode side, onStart calls StartAudioInit, which pushes bass and equaliser
 * settings from shared preferences, stops any running decode and starts DecodeThread; SeekAudio
 * restarts decoding at a position. Nearly all state is static and shared by these threads, which
 * coordinate through isDecodingDead and the stoppageChecker and serviceBinder monitors. A further
 * set of static methods sends play, pause, seek and query calls to whichever bound external player
 * isMusicPlaying last found playing.
 */
package com.dorroLor.wallpaper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.android.music.IMediaPlaybackService;
import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.PreferenceObfuscator;
import com.badlogic.gdx.audio.analysis.AudioTools;
import com.badlogic.gdx.audio.io.Decoder;
import com.dorroLor.wallpaper.live.wall.speaker.free.AddOnBroadcaster;
import com.dorroLor.wallpaper.live.wall.speaker.free.AdsScreen;
import com.dorroLor.wallpaper.live.wall.speaker.free.AudioController;
import com.dorroLor.wallpaper.live.wall.speaker.free.GlobalReceiver;
import com.dorroLor.wallpaper.live.wall.speaker.free.R;
import com.dorroLor.wallpaper.live.wall.speaker.free.SimpleCrypto;
import com.songbirdnest.mediaplayer.IMediaService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.abrantix.rockon.rockonnggl.IRockOnNextGenService;

import dorroLor.beatbox.media.flash.BoomService;
import dorroLor.beatbox.media.flash.IRemoteMediaService;

/**
 * Fields are mostly static so that engines, worker threads and callbacks can reach them without
 * holding a reference. globalContext and playerService point at the one service instance only
 * after onCreate has run, and much of the code below hits a caught NullPointerException if it runs
 * before that.
 */
public class BoomServiceX extends WallpaperService {
	
	
	  /**
	   * This method and the static methods through setEQParams are thin pass-throughs to
	   * BoomService. sendBuffer alone goes through the JNIService instance, which is created in
	   * onCreate, so calling it before onCreate throws a NullPointerException.
	   */
	  public void sendBuffer(int duration, int channels, int sampleRate, String file) {
		  JNIService.sendBuffer(duration,channels,sampleRate,file);
		}
	  
	  public static void mediaTime(int remainingCounter,int remainingMilliseconds,int songLength,int songSeconds,int seconds,int position) {
		  BoomService.mediaTime(remainingCounter,remainingMilliseconds,songLength,songSeconds,seconds,position);
		}
	  
	  public static void InitFilters(Object objPlayer, Object objActivity) {
		  BoomService.InitFilters(objPlayer,objActivity);
		}
	  
	  public static void toggleFilters(final int x2) {
		  BoomService.toggleFilters(x2);
		}
	  
	  public static void disableFilters(final int x) {
		  BoomService.disableFilters(x);
		}
	  
	  public static void increaseSampleSize(final int x) {
		  BoomService.increaseSampleSize(x);
		}
	  
	  public static void toggleEffects(final int x, final double y) {
		  BoomService.toggleEffects(x,y);
		}
	  
	  public static void setFilterParams(final int bassVal, final int freqVal, final int cutOffVal) {
		  BoomService.setFilterParams(bassVal,freqVal,cutOffVal);
		}
	  
	  public static void setBassValues(final int bassVal, final int freqVal, final int cutOffVal) {
		  BoomService.setBassValues(bassVal,freqVal,cutOffVal);
		}
	  
	  public static void setTrebleValues(final int bassVal, final int freqVal, final int cutOffVal) {
		  BoomService.setTrebleValues(bassVal,freqVal,cutOffVal);
		}
	  
	  public static void setEQParams2(final int preAmp,final int eqVal1,final int eqVal2,final int eqVal3,final int eqVal4,final int eqVal5,final int eqVal6,final int eqVal7, final int eqVal8, final int eqVal9, final int eqVal10) {
		  BoomService.setEQParams2(preAmp,eqVal1,eqVal2,eqVal3,eqVal4,eqVal5,eqVal6,eqVal7,eqVal8,eqVal9,eqVal10);
	  }
	  
	    public void audioChunkNotify() {
		  BoomService.audioChunkNotify();
	    }
	  
	  public static int getCPUInfo() {
		   return BoomService.getCPUInfo();
	  }
	  
	  public static void nativeAudioBuffer(String a, Object obs1, Object obs2) {
		   BoomService.nativeAudioBuffer(a,obs1,obs2);
	  }
	  
	  public static int safeBuffer() {
		   return BoomService.safeBuffer();
	  }
	  
	  public static int checkToResend() {
		   return BoomService.checkToResend();
	  }
	  
	  public static void Buffer(int x) {
		   BoomService.Buffer(x);
	  }
	  
	  public static void MP3IDINT(int x) {
		   BoomService.MP3IDINT(x);
	  }
	  
	  public static int openFFMpegAudio(String filepath, int seekTime) {
		   return BoomService.openFFMpegAudio(filepath, seekTime);
	  }
	  
	  public int decodeFLAC(String filepath) {
		   return BoomService.decodeFLAC(filepath);
	  }
	  
	  public static int seekFLAC(String filename, int secSamples) {
		   return BoomService.seekFLAC(filename, secSamples);
	  }
	  
	  
	  public static Object[] getFLACTags(String sourceFileFLAC, Object context) {
             return BoomService.getFLACTags(sourceFileFLAC,context);
     }

    public static int setFLACTags(String sourceFileFLAC, Object context, String trackName, String trackArtist,String trackAlbum, final int trackNumber, String trackGenre,final int trackYear, String trackComment){
            return BoomService.setFLACTags(sourceFileFLAC,context,trackName,trackArtist,trackAlbum,trackNumber,trackGenre,trackYear, trackComment);
    }
	    
	  public static int stopDecoding() {
		   return BoomService.stopDecoding();
		  }
	  
	  public static int stopFLAC() {
		   return BoomService.stopFLAC();
		  }
	 
	  public static void setEQParams(final int preAmp,final int eqVal1,final int eqVal2,final int eqVal3,final int eqVal4,final int eqVal5,final int eqVal6,final int eqVal7, final int eqVal8, final int eqVal9, final int eqVal10){
	        // The arguments go on in the same order: the pre-amp value first, then ten band
	        // values. StartAudioInit reads all eleven from string preferences.
	        setEQParams2(preAmp,eqVal1,eqVal2,eqVal3,eqVal4,eqVal5,eqVal6,eqVal7,eqVal8,eqVal9,eqVal10);
	    }

	static {
		// Runs once, when the class is first loaded. If the native library is missing, loadLibrary
		// throws UnsatisfiedLinkError, class initialisation fails and the service cannot start.
		System.loadLibrary("vizengine");
	}
	
	
	/**
	 * Created in onCreate. It is the only instance-based route into BoomService; every other
	 * forwarder calls its static methods.
	 */
	public static BoomService JNIService;
	public static BoomServiceX playerService;

	/**
	 * Most catch blocks print only while this is true, so with the default false those failures
	 * pass silently and execution continues with whatever state was already set.
	 */
	public static boolean isLoggable = false;
	public static boolean IsDeviceExternalStorage = false;
	/**
	 * Path handed to sendBuffer through getCurrentTempFile at the start of every decode and seek.
	 */
	public static String wavFileOut = ""; 
	public static String firstFileOut = ""; 
	public static String secondFileOut = "";
	public static String externalStoragePath = "";
	public static int i = 0;



	int beatGain;
	int fpsAvg;
	int fpsMax;

	Thread BassAnim;

	public static AudioTrack mAudio;
	public static AudioTrack mAudio2;
	public int bufSize;
	public int encoding;
	
	public short[] audioPlayBuffer;
	public short[] audioPlayBuffer2;
	public int audioArraySize;
	
	/**
	 * A 16 KB scratch buffer passed as inTempStorage to every bitmap decode in CubeEngine, so all
	 * those decodes share one array.
	 */
	public byte[] tempStorage = new byte[16384];

	private final Paint mBgPaint = new Paint();

	public static final String SHARED_PREFS_NAME = "visualbeatssettings";

	public static PendingIntent checkerPendingIntent;
	public static PendingIntent visualPendingIntent;
	public static PendingIntent admobPendingIntent;

	public static DisplayMetrics metrics;

	public static Repeat repeatStatus;
	public static BroadcastReceiver mReceiver;

	public Thread OnCompleteThread = null;
	int fadeOutCounter = 0;


	int mSamplesPerFrame = 0;
	int mSoundSampleRate = 0;
	int incre = 0;

	double currentComplexMag = 0;

	double prevComplexMag = 0;
	int beatVal = 0;

	int framesSkipper = 0;
	int prevFrame = 0;


	double level = 0;
	int k = 0;

	int v = 0;
	int AudioErrorLooper = 0;
	public int bufferLooper = 0;
	public int framesSkip = 0;
	public int avgSampleSkipper = 0;

	public static int CurrentMediaPos = 0;
	public int savedCurrentPos = 0;
	public int savedCurrentPos2 = 0;
	int previousMillis = 0;
	int exitCounter = 0;

	int speakerNum = 0;


	public static int mDuration = 0;
	public static int channels = 0;
	public static int rate = 0;
	static boolean isPrioritySet = false;
	static boolean isPriorityIncreased = false;
	static boolean isAudioPriorityIncreased = true;
	static long currentfileLength = 0;
	static long totalBytes = 0;

	static boolean onoffSet = false;



	public static int genText;
	public static boolean isSinglePlay;
	public static AudioManager audioManager;
	
	public static String mFilename;
	public static String mStartFilename;

	public static Decoder musicDecoder;
	public static ShortBuffer samplesBuffer;

	public static String AlbumID;
	public static Bitmap currentAlbumArt;
	public static Obfuscator mObfuscator;
	public static Obfuscator mainAppObfuscator;
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";

	public static Handler mHandler = null;

	public static Context globalContext = null;
	public static Context BoomBoxoidContext = null;
	
	public static PreferenceObfuscator mObsPreferences;
	


	public static String AddonPackage = "";



	public static AudioController.Now_Playing_List Current_Playlist_Item;






	public static SharedPreferences sharedMediaPrefs;



	/**
	 * Selection suffix with a leading AND, meant to be appended to an existing media-store
	 * selection. FORMATFILTER_NONAND is the same file-type match in a form that can stand alone.
	 */
	public static String FORMATFILTER = " AND _data LIKE '%.mp3'"
			+ " OR _data LIKE '%.ogg'"
			+ " OR _data LIKE '%.flac'";
	public static String FORMATFILTER_NONAND =
			"_data LIKE '%.mp3'"
			+ " OR _data LIKE '%.ogg'"
			+ " OR _data LIKE '%.flac'";

	public static int globalTimeLimiter = 0;
	public static int userTimeLimiter = 0;





	public static KeyguardManager mKeyguardManager;
	public static KeyguardManager.KeyguardLock mKeyguardLock;

	public static Thread AndroidMusicThread = null;
	public static Thread AndroidMusicThread2 = null;


	public static boolean hasMethodExecutedBeforeFinish = false;


	public static boolean isMethodUserInitiated = false;
	public static boolean isAppUnsupportedMedia = false;
	public static boolean willPlayBackTerminate = false;
	
	public static int audioThreadSleepTime = 5;
	
	public static boolean isScreenOn = true;
	public static boolean isMP3Media = false;
	
	
	public static boolean isDecodingDead = false;
	
	
	public static int CPUInfo = 0;








	public static boolean isInterrupted = false;

	public static boolean hasScanned = false;


	public static boolean widgetTimerUpdated = false;
	public static boolean widgetArtUpdated = false;
	public static boolean newMusicSelected = false;
	public static DroidAudioTaskTimer droidAudioTask = null;
	public static Timer droidAudioTimer;
	public static int musicBufferSize = 12;
	public static int musicSecondsWait = 10000;
	public static int audioOverflowCheck = 3000;
	public static boolean playbackSkippedManually = false;
	public static boolean playbackSkipped = false;
	public static boolean playbackFlacSeeked = false;

	public static int newPos_AfterSkipped = 0;


	public static Object stopPlaySync = new Object();

	public Bitmap wall_bg;
	private Bitmap Viz_Speaker0;
	private Bitmap Viz_Speaker1;
	private Bitmap Viz_Speaker2;
	private Bitmap Viz_Speaker3;
	private Bitmap Viz_Speaker4;
	private Bitmap Viz_Speaker5;
	private Bitmap Viz_Speaker6;
	
	
	
	public static Object widgetSync2 = new Object();
	public static Object widgetSync = new Object();

	public static Object albumArtSync = new Object();

	public static Object audioInitLock = new Object();
	public static Object audioInitLock2 = new Object();

	public static boolean audioIsReady = true;
	public static boolean audioIsReady2 = true;



	public static Object stoppageChecker = new Object();
	public static boolean trackCompleted = false;
	public static boolean trackCompleted2 = false;
	public static Object trackCompleteSync = new Object();

	public static Object mixerSyncTrack1 = new Object();
	public static Object mixerSyncTrack2 = new Object();


    public static Object PauseSyncer = new Object();

	public static boolean alreadyPaused = false;

	public static float mFadeInVolume = 0.2f;
	public static float mFadeOutRightVolume2 = 1.0f;
	public static float mFadeOutRightVolume = 1.0f;
	public static float mFadeOutVolume = 1.0f;
	public static float mFadeInVolume2 = 0.2f;
	public static float mFadeOutVolume2 = 1.0f;

	static boolean isAudioInterrupted = false;
	static boolean isAudio2Interrupted = false;

	static boolean isAudioWaiting = false;
	static boolean isAudio2Waiting = false;

	public static MediaPlayer AudioMusicPlayer;
	public static MediaPlayer AudioMusicPlayer2;
	public static Timer AudioTimer;
	public static Timer AudioTimer2;
	public static boolean isaudioTrack1Playing = true;
	public static boolean isaudioTrack2Playing = false;

	public static boolean isAlreadyMixing = false;
	public static boolean isAlreadyMixing2 = false;





	static DecodeThread mDecodeThread = null;
	public static Thread mSeekThread = null;
	public static Thread mDrawingThread = null;
	
	public static boolean isMediaActivity_Visible = false;
	public static boolean isUiActivity_Visible = false;
	public static boolean isLockSceen_Visible = false;
	public static boolean isWidgetVisible = false;
	



	private static NotificationManager mNM;

	public static PowerManager.WakeLock mStartingService;
	private static final Object mStartingServiceSync = new Object();

	public static int mDuration1 = 0;
	public static int mDuration2 = 0;

	public static double progressMove = 0.0;

	public static CubeEngine CubeEngine_2 = null;

	public static String currentSong = "";



	public static boolean isPlaying = false;
	public static boolean isPaused = false;
	public static boolean isDrawingPaused = false;
	public static boolean isDrawingWait = true;
	public static int mPlayerCurrentPos = 0;
	public static int mPlayerTempPos = 0;
	public static int mSleeperTime = 140;
	public static boolean surfaceCreated = false;

	public static boolean isShuffleOn = false;


	public static ArrayList<short[]> PcmArray_audioTrack_1 = new ArrayList<short[]>();
	public static ArrayList<short[]> PcmArray_audioTrack_2 = new ArrayList<short[]>();


	/**
	 * Filled in order by getSampleAverage, one value per call, up to 800 entries. Each new decode
	 * or seek replaces it with a fresh zeroed array.
	 */
	public static int[] arrPCMAvgs = new int[800];
	public static int[] arrPCMPeaks = new int[800];
	/**
	 * Filled in order by getSamplesTotal, up to 200000 entries. It is replaced together with
	 * arrPCMAvgs.
	 */
	public static int[] arrSampleTotals = new int[200000];



	public static int frameCount = 0;


	private static final Class[] mStartForegroundSignature = new Class[] {
	    int.class, Notification.class};
	private static final Class[] mStopForegroundSignature = new Class[] {
	    boolean.class};


	/**
	 * Reflected method handles used by startForegroundCompat and stopForegroundCompat. While they
	 * are null, those methods take the direct-call path.
	 */
	private Method mStartForeground;

	private Method mStopForeground;


	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	/**
	 * Order matters here. globalContext must be set first, because constructPreferences and
	 * showTips read it. sharedMediaPrefs must be set before constructPreferences, which wraps the
	 * static field rather than its argument. Any exception skips the rest of the try, but the
	 * finally block still runs.
	 */
	@Override
	public void onCreate() {

		super.onCreate();





		try {


			
			
			if (isLoggable) {
				Log.d("onCreate", "Boom");
			}


			globalContext = this;
			audioManager = (AudioManager) globalContext.getSystemService(Context.AUDIO_SERVICE);
			mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mHandler = new Handler();





				// playerService and JNIService are published before any preference work, so code
				// that reaches them statically can use them even if a later step throws.
				BoomServiceX.playerService = BoomServiceX.this;
				JNIService = new BoomService();
				
				// Both ready flags start false for each new service instance.
				audioIsReady = false;
				audioIsReady2 = false;

				sharedMediaPrefs = getSharedPreferences(SHARED_PREFS_NAME,
						MODE_PRIVATE);
				mObsPreferences = constructPreferences(sharedMediaPrefs,globalContext);
				
				
				// Starts the tips activity, provided no AdsScreen_2 instance exists.
				showTips("Please note that you can further increase or decrease the sensitivity of the speakers, and also adjust other tweaks simply by purchasing the full version.",
						"hide_viz_tips");

				// Binds each external player's service, so its connection sets the proxy.
				bindPlayer("com.android.music", "MediaPlaybackService", new AndroidPlayerServiceConnection());
				bindPlayer("com.htc.music", "MediaPlaybackService", new HTCPlayerServiceConnection());
				bindPlayer("com.real.RealPlayer", "MediaPlaybackService", new RealPlayerServiceConnection());
				bindPlayer("com.songbirdnest.mediaplayer", "MediaService", new SongBirdServiceConnection());
				bindPlayer("com.nullsoft.winamp", "MediaPlaybackService", new WinampServiceConnection());
				bindPlayer("com.doubleTwist.androidPlayer", "MediaPlaybackService", new DoubleTwistServiceConnection());
				bindPlayer("com.piratemedia.musicmod", "MediaPlaybackService", new MusicModServiceConnection());
				bindPlayer("org.abrantix.rockon.rockonnggl", "RockOnNextGenService", new RockPlayerServiceConnection());
				bindPlayer("dorroLor.beatbox.media.flash", "RemoteMediaService", new BoomServiceAIDLConnection());
			
		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		} finally {


			try {
				// Runs whether or not the setup above succeeded. If sharedMediaPrefs was never
				// assigned, getBoolean throws and the inner catch absorbs it. The check runs only
				// when the stored flag is true.
				if (sharedMediaPrefs.getBoolean("hasLikedUsOnFacebook",
						false) == true) {

					// Does the check off the main thread. The result is written to userIsFan
					// either way, so a negative answer also clears a flag set earlier.
					Thread checkerThread = new Thread() {

						@Override
						public void run() {
							try {
								if (globalContext != null
										&& AudioController.checkIfLikes(globalContext) == true) {


									mObsPreferences.putBoolean("userIsFan", true);
									mObsPreferences.commit();

									try {
										// mHandler was created on the thread that ran onCreate, so
										// the toast is posted back there 3000 ms after a positive
										// result.
										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {
												try {
													AudioController
													.sendToastUserMessage(
															mHandler,
															"Extra visualization features have been unlocked. Enjoy!",
															false);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, 3000);
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									mObsPreferences.putBoolean("userIsFan", false);
									mObsPreferences.commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					checkerThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}



	private void bindPlayer(String packageName, String serviceName, ServiceConnection connection) {
		Intent intent = new Intent();
		intent.setClassName(packageName, packageName + "." + serviceName);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static long getDateTimeAfter(int field, int interval) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(field, interval);
		return cal.getTimeInMillis();
	}


	public void setAlarms() {


	}


	/**
	 * If the reflected startForeground handle is set, it is invoked through the reused
	 * mStartForegroundArgs array and the method returns; reflection failures are only logged.
	 * Otherwise the method calls startForeground directly and then posts the notification through mNM.
	 */
	void startForegroundCompat(int id, Notification notification) {
	    // If we have the new startForeground API, then use it.
	    if (mStartForeground != null) {
	        // This two-slot array is shared by every call, so each call overwrites the previous id
	        // and notification.
	        mStartForegroundArgs[0] = Integer.valueOf(id);
	        mStartForegroundArgs[1] = notification;
	        try {
	            mStartForeground.invoke(this, mStartForegroundArgs);
	        } catch (InvocationTargetException e) {
	        	if (isLoggable) {
	        		Log.w("ApiDemos", "Unable to invoke startForeground", e);
	        	}
	        } catch (IllegalAccessException e) {
	        	if (isLoggable) {
	        		Log.w("ApiDemos", "Unable to invoke startForeground", e);
	        	}
	        }
	        return;
	    }

	    startForeground(id, notification);

	    // Fall back on the old API.
	    mNM.notify(id, notification);
	}

	/**
	 * The reflected path passes Boolean.TRUE, which removes the notification along with the
	 * foreground state. The fallback cancels the notification by id first and then calls
	 * stopForeground(false), so the notification is already gone either way.
	 */
	void stopForegroundCompat(int id) {
	    // If we have the new stopForeground API, then use it.
	    if (mStopForeground != null) {
	        mStopForegroundArgs[0] = Boolean.TRUE;
	        try {
	            mStopForeground.invoke(this, mStopForegroundArgs);
	        } catch (InvocationTargetException e) {
	        	if (isLoggable) {
	        		Log.w("ApiDemos", "Unable to invoke stopForeground", e);
	        	}
	        } catch (IllegalAccessException e) {
	        	if (isLoggable) {
	        		Log.w("ApiDemos", "Unable to invoke stopForeground", e);
	        	}
	        }
	        return;
	    }

	    // Fall back on the old API: cancel the notification before
	    // changing the foreground state.
	    mNM.cancel(id);
	    stopForeground(false);
	}

	/**
	 * Argument arrays reused by the compat methods for every reflective call.
	 */
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	/**
	 * Needs globalContext, sharedMediaPrefs and mObsPreferences to be set, as onCreate does. It
	 * writes and commits on every call, so allow_full_version always matches the most recent
	 * getAppVersion result, compared to "Professional" without regard to case.
	 */
	public static void configureAppPermissions() {
		if (SimpleCrypto.getAppVersion(globalContext, sharedMediaPrefs).equalsIgnoreCase("Professional")) {
			mObsPreferences.putBoolean("allow_full_version", true);
		} else {
			mObsPreferences.putBoolean("allow_full_version", false);
		}
		mObsPreferences.commit();
	}

	/**
	 * The onStart() method of this service
	 */

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent or a missing "Action" or "Filename" extra throws inside the try and is
		// swallowed. Only actions other than "Create" (compared without regard to case) start
		// decoding.
		super.onStart(intent, startId);

		try {
			if (intent.getStringExtra("Action").equalsIgnoreCase("Create") == false) {



				mFilename = intent.getStringExtra("Filename").toString();
				// A new samples buffer is allocated on every start request, replacing the previous
				// static one.
				samplesBuffer = AudioTools.allocateShortBuffer(41024, 2);
				if (mFilename != null) {
					StartAudioInit(mFilename);
				}
			}
		} catch (Exception e) {
			if (isLoggable == true) {
				e.printStackTrace();
			}
		}
	}

	boolean calledBackSuccessfully = false;

	static int hasDecodingStopped = 0;
	static boolean testHomeScreen = false;
	public static boolean isHTCMedia = false;
	
	

	public static PreferenceObfuscator constructPreferences(SharedPreferences sharedPreferences, Context mContext) {
		
		TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Try to use more data here. ANDROID_ID is a single point of attack.
		String deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		String simSerial = mTelephonyMgr.getSimSerialNumber();
		String lineNum = mTelephonyMgr.getLine1Number();
		// String concatenation turns a null SIM serial or line number into the text "null". A
		// device without a SIM still gets a stable identifier, but it differs from the one
		// produced once a SIM is present.
		mainAppObfuscator = new AESObfuscator(SALT,mContext.getPackageName(),deviceId + simSerial + lineNum);
		// Wraps the static sharedMediaPrefs, not the sharedPreferences parameter, so that field
		// must already be assigned.
		return new PreferenceObfuscator(sharedMediaPrefs, mainAppObfuscator);
	}
	
	
			// Called back when decoding has stopped.
			public void notifyStoppage(int hasStopped) {

				// Records the stop status reported to this callback. StartAudioInit and SeekAudio
				// also force hasDecodingStopped to 1 themselves when they stop a musicDecoder.
				hasDecodingStopped = hasStopped;
				calledBackSuccessfully = true;

				if (isLoggable) {
					Log.d("calledBackSuccessfully", "hasStopped" + hasStopped);
				}

			}

	public void DisplayMessage(String MediaMeta, String Title) {
		try {

			Context context = globalContext;
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);

			long when = System.currentTimeMillis();

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=BoomBoxoid"));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		} catch (Exception e) {

			if (isLoggable) {
				Log.e("Fatal Error", e.getMessage());
			}

		}
	}

	/**
	 * Lowercases the whole string, then uppercases each letter that starts the string or follows a
	 * non-word character. For example "hELLO wORLD-abc" becomes "Hello World-Abc". Letters after
	 * digits or underscores stay lower case, since those count as word characters.
	 */
	static String properCase(String s) {
		Pattern p = Pattern.compile("(^|\\W)([a-z])");
		Matcher m = p.matcher(s.toLowerCase());
		StringBuffer sb = new StringBuffer(s.length());
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(2).toUpperCase()));
		}
		m.appendTail(sb);

		return sb.toString();
	}

	/**
	 * Replaces any held wake lock with a new one of the given mode and
	 * acquires it.
	 * 
	 * @param context
	 * @param flags
	 */

	public static void setWakeMode(Context context, int flags) {
		// Releases and drops any previous lock first, so at most one lock created here is live at
		// a time.
		if (mStartingService != null) {
			if (mStartingService.isHeld()) {
				mStartingService.release();
			}
			mStartingService = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// Both branches build the same lock. ACQUIRE_CAUSES_WAKEUP is always ORed in with the
		// caller's flags.
		if (Build.VERSION.RELEASE.contains("1.5")) {
			mStartingService = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | flags,
					MediaPlayer.class.getName());
		} else {
			mStartingService = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP | flags,
					MediaPlayer.class.getName());
		}
		// With reference counting off, one release frees the lock however many times acquire was
		// called, which lets onDestroy free it with a single release.
		mStartingService.setReferenceCounted(false);
		mStartingService.acquire();
	}




	


	/**
	 * Re-enables the keyguard only if disableKeyguard created a lock, then clears the field so the
	 * pair can be used again.
	 */
	private synchronized void enableKeyguard() {
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}

	/**
	 * Creates and disables through a lock only when none is held, so repeated calls do not stack
	 * locks.
	 */
	private synchronized void disableKeyguard() {
		if (mKeyguardLock == null) {
			mKeyguardLock = mKeyguardManager.newKeyguardLock(" ");
			mKeyguardLock.disableKeyguard();
		}
	}



	/**
	 * Returns the current wavFileOut path.
	 */
	public synchronized String getCurrentTempFile() {
		
		String currentTempFilePath = null;
		try {
			
			currentTempFilePath = wavFileOut;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return currentTempFilePath;

	}


		/**
		 * Resets per-track state, reapplies the purchase flag and the filter and equaliser
		 * settings, stops any running decode and starts a new DecodeThread on filename. It runs on
		 * the caller's thread and can block for up to about 2.2 s while waiting for an earlier
		 * decode to finish.
		 */
		public void StartAudioInit(String filename) {

		try {
			
			
			// These fields are static, so they are reached here through this. They are reset
			// together with avgCounter and sampleCounter below, so the callbacks write from index
			// 0 into the fresh arrays.
			this.arrPCMPeaks = new int[800];
			this.arrPCMAvgs = new int[800];
			this.arrSampleTotals = new int[200000];
			

			isInterrupted = false;
			isAudioWaiting = true;
			isAudio2Waiting = true;
			playbackSkipped = false;
			widgetArtUpdated = false;
			avgCounter = 0;
			framesSkip = 0;
			frameCount = 0;
			avgSampleSkipper = 0;
			mPlayerTempPos = 0;
			mPlayerCurrentPos = 0;
			sampleCounter = 0;
			isMethodUserInitiated = false;
			mFilename = filename;

	

			
			// Runs before allow_full_version is read, so the check below sees the result for the
			// current version.
			configureAppPermissions();


			if (mObsPreferences.getBoolean("allow_full_version",false) ==  true) {
				sharedMediaPrefs.edit().putBoolean("visual_sensitivity", true).commit();
			} else {
				sharedMediaPrefs.edit().putBoolean("visual_sensitivity", false).commit();
			}
			






			// Each toggle call comes before its parameter call: 2 before the bass filter values
			// and 6 before the equaliser values. The values are stored as strings, so a
			// non-numeric entry makes Integer.valueOf throw NumberFormatException. The outer catch
			// then skips everything below, including the decoder restart.
			toggleFilters(2);
			
			// Bass Filter configuration.
			setFilterParams(
					Integer.valueOf(sharedMediaPrefs.getString("bass_value", "0")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("freq_value", "0")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("cutoff_freq_value", "0")).intValue());
			
			toggleFilters(6);
			// Defaults when unset: pre-amp 10, then bands 50, 50, 30, 25, 20, 20, 20, 20, 20, 20.
			setEQParams(
					Integer.valueOf(sharedMediaPrefs.getString("preamp_value", "10")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar1_value", "50")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar2_value", "50")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar3_value", "30")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar4_value", "25")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar5_value", "20")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar6_value", "20")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar7_value", "20")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar8_value", "20")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar9_value", "20")).intValue(),
					Integer.valueOf(sharedMediaPrefs.getString("eq_bar10_value", "20")).intValue());
			
			// When a musicDecoder object exists, it is told to stop directly and no wait takes
			// place.
			if (musicDecoder != null) {
				
				hasDecodingStopped = 1;
				stopDecoding();
				musicDecoder.stopDecoding();
				willPlayBackTerminate = true;
			} else {

				// Otherwise, if a decode thread exists, the native stop calls are sent, the thread
				// sleeps 1000 ms, and then the calls are retried every 100 ms until DecodeThread
				// reports isDecodingDead. The counter check allows 12 retries (p = 0 through 11),
				// so the wait is capped at about 1000 + 1200 ms.
				if (mDecodeThread != null) {
					
					stopDecoding();
					stopFLAC();
					
					Thread.sleep(1000);
					willPlayBackTerminate = true;

					int p = 0;
					while (isDecodingDead == false) {
						stopDecoding();
						stopFLAC();
						Thread.sleep(100);
						if (p > 10) {
							break;
						} else {
							p++;
							if (isLoggable) {
								Log.d("isDecodingDead", " False");
							}
						}
					}
				}
			}

			// The old DecodeThread reference is simply replaced; it is not joined.
			AudioTimer = null;
			mDecodeThread = null;
			mDecodeThread = new DecodeThread(globalContext,filename);
			mDecodeThread.start();

		
		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Worker that streams one file through the native decoder. The decode calls run synchronously
	 * on this thread, so the thread lives as long as decoding lasts.
	 */
	private class DecodeThread extends Thread {

		String filename;

		public DecodeThread(Context context, String filePath) {

			this.filename = filePath;

		}

		@Override
		public void run() {
			// PARTIAL_WAKE_LOCK is ORed with ACQUIRE_CAUSES_WAKEUP in setWakeMode, so the CPU
			// stays on while the thread decodes.
			setWakeMode(globalContext, PowerManager.PARTIAL_WAKE_LOCK);
			
			if(isLoggable){Log.e("Thread Priority " , " "+this.getPriority());}

			// With audioArraySize at its default of 0 this guard passes. Any value above 100 would
			// make the thread exit without decoding or touching isDecodingDead.
			if (audioArraySize <= 100) {
				try {
					
					
					
					if (isLoggable) {
						Log.d("Decode Thread", "Started");
					}

					if (mObsPreferences.getBoolean("allow_crossfading", false) == true && sharedMediaPrefs.getBoolean("toggle_cross_fade", false) == true) {

						// While track 1 is the one playing, its right-channel fade starts at 0.5
						// and track 2's fade-in starts at getMinVolume() + 0.4, which is 0.4. The
						// else branch mirrors this for track 2 and also clears
						// isaudioTrack2Playing and hasDecodingStopped.
						if (isaudioTrack1Playing == true) {

							arrPCMAvgs = null;
							arrSampleTotals = null;
							arrPCMAvgs = new int[800];
							arrSampleTotals = new int[200000];
							fadeOutCounter = 0;
							mFadeOutRightVolume = 0.5f;
							mFadeOutVolume = 1.0f;
							mFadeInVolume2 = AudioTrack.getMinVolume() + 0.4f;

						} else {

							hasDecodingStopped = 0;
							isaudioTrack2Playing = false;

							arrPCMAvgs = null;
							arrSampleTotals = null;
							arrPCMAvgs = new int[800];
							arrSampleTotals = new int[200000];

							fadeOutCounter = 0;
							mFadeOutRightVolume2 = 0.5f;
							mFadeOutVolume2 = 1.0f;
							mFadeInVolume = AudioTrack.getMinVolume() + 0.4f;

						}

					} else {
						isAudioInterrupted = false;
						
						
						arrPCMAvgs = null;
						arrSampleTotals = null;
						arrPCMAvgs = new int[800];
						arrSampleTotals = new int[200000];
					}
					
					// Cleared before decoding, so the wait loops in StartAudioInit and SeekAudio
					// see a live decode until one of the assignments below sets it again.
					isDecodingDead = false;
					

					// Sends the current mDuration, channels and rate, plus the wavFileOut path,
					// before decoding starts. The values are whatever the previous track or
					// audioInit left behind.
					sendBuffer(mDuration,channels,rate,getCurrentTempFile()); 
				
					// Files ending in ".flac" (any case) go to the FLAC decoder, and every other
					// extension goes to openFFMpegAudio from position 0. The anonymous Runnable
					// below is called with run(), not started, so it executes synchronously on
					// this thread.
					if (getExtensionFromFilename(filename).equalsIgnoreCase(".flac") == true) {
						if (isLoggable) {Log.e("FLACDecoder", "Start decoding.");}
						decodeFLAC(filename);
					
					} else {
						(new Runnable() {
							@Override
							public void run() {
								openFFMpegAudio(filename, 0);
							}
						}).run();
					}

					if (isLoggable) {
						Log.e("musicDecoder", "Finished sampling.");
					}
					
					
					
					// Reached only after the decode call returns. notifyAll then wakes any thread
					// waiting on stoppageChecker.
					isDecodingDead = true;

				
				

					synchronized (stoppageChecker) {
						stoppageChecker.notifyAll();
					}
				
				} catch (Exception e) {
					
					// Also set on failure, including a filename without a dot, so the
					// StartAudioInit and SeekAudio wait loops do not keep waiting for a decode
					// that has already ended.
					isDecodingDead = true;
					
					e.printStackTrace();
				}
			}
			// Decoding has ended, so the CPU may sleep again.
			mStartingService.release();
		}
	}

	/**
	 * Returns everything from the last dot onward, dot included: "song.FLAC" gives ".FLAC". The
	 * dot is searched for in the whole string, so "dir.v2/track" gives ".v2/track". With no dot,
	 * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	static String getExtensionFromFilename(String filename) {

		int indexOfDot = filename.lastIndexOf('.');
		return filename.substring(indexOfDot, filename.length());

	}
	
	
	/**
	 * Stops the current decode and starts a new thread that decodes filename from position. The
	 * caller's thread waits in the stop loop before the new thread is created.
	 */
	public void SeekAudio(final String filename, final int position) {

		try {



			// A musicDecoder object is stopped directly. Otherwise the native stops are resent
			// every 10 ms. Unlike StartAudioInit, this loop has no retry cap: it returns only once
			// isDecodingDead becomes true.
			if (musicDecoder != null) {
				
				hasDecodingStopped = 1;
				stopDecoding();
				musicDecoder.stopDecoding();
				willPlayBackTerminate = true;
			} else {
				stopDecoding();
				stopFLAC();
				willPlayBackTerminate = true;
				while (isDecodingDead == false) {
					stopDecoding();
					stopFLAC();
					Thread.sleep(10);
					if (isLoggable) {
						Log.d("isDecodingDead", " False");
					}
				}
			}

			AudioTimer = null;
			mSeekThread = null;
			mSeekThread = new Thread() {

				@Override
				public void run() {
					
					if(isLoggable){Log.e("Thread Priority " , " "+this.getPriority());}
					
					// Same audioArraySize guard as in DecodeThread. This thread takes no wake lock
					// of its own.
					if (audioArraySize <= 100) {
						try {
							
							if (isaudioTrack2Playing == false) {

								arrPCMAvgs = null;
								arrSampleTotals = null;
								arrPCMAvgs = new int[800];
								arrSampleTotals = new int[200000];

							} else if (isaudioTrack2Playing == true) {

								arrPCMAvgs = null;
								arrSampleTotals = null;
								arrPCMAvgs = new int[800];
								arrSampleTotals = new int[200000];
							}
							// As in StartAudioInit, the callbacks write from index 0 into the
							// fresh arrays.
							avgCounter = 0;
							sampleCounter = 0;

							// Cleared before the decode starts and set again once the seek call
							// returns or fails.
							isDecodingDead = false;
							
							sendBuffer(mDuration,channels,rate,getCurrentTempFile()); 
							
							
							if (getExtensionFromFilename(filename).equalsIgnoreCase(".flac") == true) {

								if (isLoggable) { Log.d("FLAC Decoder", "Seeking");
								}
								// position is in seconds and is multiplied by the current rate to
								// get a sample index. For example, 30 s at 44100 Hz gives
								// 1,323,000. Other formats receive the seconds value unchanged.
								seekFLAC(filename,position*rate);
							} else {
								if (isLoggable) { Log.d("MP3 Decoder", "Seeking");}
								(new Runnable() {
									@Override
									public void run() {
										Log.d("FFMPEG", "Seeking: " + position);
										openFFMpegAudio(filename,position);
									}
								}).run();
							}

							isDecodingDead = true;

							if (isLoggable) {
								Log.d("musicDecoder", "Finished sampling.");
							}

						} catch (Exception e) {
							// As in DecodeThread, a failed seek has ended too.
							isDecodingDead = true;
							e.printStackTrace();
						}
					}
				}
			};
			mSeekThread.start();
		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts seconds to frames, rounding to the nearest frame by adding 0.5 before truncation.
	 * For example, 10 s at 44100 Hz with 1152 samples per frame gives 382.8 + 0.5, which truncates
	 * to 383.
	 */
	public int secondsToFrames(int seconds, int SampleRate, int SamplesPerFrame) {
		return (int) (1.0 * seconds * SampleRate / SamplesPerFrame + 0.5);
	}

	int avgCounter = 0;
	int sampleCounter = 0;
	
	/**
	 * Stores one average per call at avgCounter and also updates the shared rate. Once 800 values
	 * have been stored, the next write throws ArrayIndexOutOfBoundsException, which is caught. The
	 * counter still advanced before that point, so later values are dropped.
	 */
	public void getSampleAverage(int avgEnergy, int jniRate) {
		try {

			rate = jniRate;


			arrPCMAvgs[avgCounter] = avgEnergy;
			avgCounter++;

		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same pattern as getSampleAverage for totals, with a capacity of 200000. Writes past the end
	 * are caught and dropped.
	 */
	public void getSamplesTotal(int totalEnergy) {
		try {

			arrSampleTotals[sampleCounter] = totalEnergy;
			sampleCounter++;

		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only sets the shared sample rate. DecodeThread and SeekAudio later pass it to sendBuffer,
	 * and SeekAudio uses it for the FLAC sample offset.
	 */
	public void audioInit(int mSampleRate) {

		rate = mSampleRate; 
	}

	public static synchronized void sendIt() {
		
	}

	/**
	 * Throttles calls to InitFilters to at most one burst per 10 s. The last call time is kept in
	 * the sendTimer preference and defaults to 12 s ago, so the first call does not wait. The new
	 * time is stored before sleeping. A call made 4 s after the previous one therefore sleeps the
	 * full 10 s, not the remaining 6 s.
	 */
	public static void sendFiltersThrottled() {
		try {

			long lastTime = sharedMediaPrefs.getLong(
					"sendTimer", System.currentTimeMillis() - 12000);

			long timeLength = System.currentTimeMillis() - lastTime;

			sharedMediaPrefs.edit()
					.putLong("sendTimer", System.currentTimeMillis()).commit();

			if (timeLength < 10000) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// An empty Intent stands in for the player object argument. Any exception in this
			// method is swallowed without logging.
			InitFilters(new Intent(), globalContext);

		} catch (Exception e) {

		}

	}

	/**
	 * Runs sendFiltersThrottled on a new thread, so its sleep of up to 10 s never blocks the
	 * caller.
	 */
	public static void sendFiltersInBackground() {

		Thread sendThread = new Thread() {
			@Override
			public void run() {
				sendFiltersThrottled();
			}
		};
		sendThread.start();
	}

	/**
	 * Returns null for both a null value and an empty string. A column name missing from the
	 * cursor makes getColumnIndexOrThrow throw IllegalArgumentException to the caller.
	 */
	private static String getStringFromColumn(Cursor c, String column) {
		int columnIdx = c.getColumnIndexOrThrow(column);
		String s = c.getString(columnIdx);
		if (s == null || s.length() <= 0)
			return null;
		return s;
	}


	/**
	 * Releases the shared wake lock and unregisters the receiver that MainDrawingThread
	 * registered. Either call failing is caught, but an exception in the first step skips the
	 * second.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {


			if (mStartingService != null) {

				mStartingService.release();
			}

			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}

		} catch (RuntimeException e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			if (isLoggable) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Timer task whose constructor prepares playback counters: it computes the expected PCM byte
	 * total, clears the termination and skip flags and installs a new AudioTimer.
	 */
	public class DroidAudioTaskTimer extends TimerTask {

		boolean isInterrupted = false;
		
		File file;
		
		public DroidAudioTaskTimer(Context context) {
			// Bytes are rate × channels × 2 per unit of mDuration. For example, 44100 Hz stereo
			// gives 176,400 per unit. The product is computed in int before widening to long, so
			// it is exact only while it stays below 2^31; at 44100 Hz stereo that means mDuration
			// up to 12173.
			totalBytes = rate * channels * 16 / 8 * mDuration;
			currentfileLength = 0;
			willPlayBackTerminate = false;
			playbackSkippedManually = false;
			// Create a fresh Timer for playback.
			AudioTimer = new Timer();
			

		}

		@Override
		public void run() {
		}
	}

	/**
	 * Marks the task interrupted before cancelling it, then cancels and purges the timer so queued
	 * tasks are dropped. Both references are nulled, so calling this twice is harmless.
	 */
	public void cancelTimerTask() {
		if (droidAudioTask != null) {
			droidAudioTask.isInterrupted = true;
			droidAudioTask.cancel();
			droidAudioTask = null;
		}
		if (droidAudioTimer != null) {
			droidAudioTimer.cancel();
			droidAudioTimer.purge();
			droidAudioTimer = null;
		}
	}

	/**
	 * Returns a new bitmap rotated about the origin, with the bounds recomputed. A 90-degree turn
	 * swaps width and height. The source bitmap is left as it is.
	 */
	public Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}






	/**
	 * Only one player key is handled here. For every other key the call does nothing.
	 */
	public static void setMediaMode(boolean inMediaMode) {
		try {



			if (currentPlayer == "mHTCService") {
				mHTCService.setMediaMode(inMediaMode);
			} 

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Proxies to external player services, set by the ServiceConnection classes below. Each stays
	 * null until its connection succeeds.
	 */
	public static com.htc.music.IMediaPlaybackService mHTCService;
	public static IMediaPlaybackService mAndroidService;
	public static com.real.RealPlayer.IMediaPlaybackService mRealPlayerService;
	public static IMediaService mSongBirdService;
	public static com.nullsoft.winamp.IMediaPlaybackService mWinampService;
	public static com.doubleTwist.androidPlayer.IMediaPlaybackService mDoubleTwistService;
	public static com.piratemedia.musicmod.IMediaPlaybackService mMusicModService;
	public static IRockOnNextGenService mRockCubedService;
	public static IRemoteMediaService mBoomServiceAIDL;

	/**
	 * Returns the repeat mode of the player named by currentPlayer. It returns 0 when no branch
	 * matches or a remote call fails.
	 */
	public static int getRepeatMode() {
		try {
			if (currentPlayer == "mHTCService") {
				return mHTCService.getRepeatMode();
			} else if (currentPlayer == "mAndroidService") {
				return mAndroidService.getRepeatMode();
			} else if (currentPlayer == "mRealPlayerService") {
				return mRealPlayerService.getRepeatMode();
			} else if (currentPlayer == "mDoubleTwistService") {
				return mDoubleTwistService.getRepeatMode();
			} else if (currentPlayer == "mMusicModService") {
				return mMusicModService.getRepeatMode();
			} else if (currentPlayer == "mRockCubedService") {
				return mRockCubedService.getRepeatMode();
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static enum Repeat {
		Off, All, One
	}

	/**
	 * Random index source that never returns the same value twice in a row when interval > 1.
	 * mPrevious starts at 0, so even the first call never returns 0 in that case. An interval of 1
	 * always gives 0, and an interval of 0 or below makes Random.nextInt throw
	 * IllegalArgumentException.
	 */
	private static class Shuffler {

		private int mPrevious;

		private Random mRandom = new Random();

		public int nextInt(int interval) {
			int ret;
			do {
				ret = mRandom.nextInt(interval);
			} while (ret == mPrevious && interval > 1);
			mPrevious = ret;
			return ret;
		}
	}

	public static boolean isMusicPlaying() {

		// Checks each bound media player service in turn, remembers the first
		// one that is playing as the current player and returns true;
		// otherwise returns false.

		try {
			// Players are probed in a fixed order, and the first one playing wins, so two players
			// playing at once resolve to the earlier one. All probes share one try block, so a
			// RemoteException from any probe ends the scan and returns false, even if a later
			// player is playing.
			boolean isMusicPlaying = false;

			if (mHTCService != null) {
				isMusicPlaying = mHTCService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mHTCService";
					return isMusicPlaying;
				}
			}

			if (mAndroidService != null) {
				isMusicPlaying = mAndroidService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mAndroidService";
					return isMusicPlaying;
				}
			}


			if (mSongBirdService != null) {
				isMusicPlaying = mSongBirdService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mSongBirdService";
					return isMusicPlaying;
				}
			}

			if (mWinampService != null) {
				isMusicPlaying = mWinampService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mWinampService";
					return isMusicPlaying;
				}
			}

			if (mDoubleTwistService != null) {
				isMusicPlaying = mDoubleTwistService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mDoubleTwistService";
					return isMusicPlaying;
				}
			}

			if (mMusicModService != null) {
				isMusicPlaying = mMusicModService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mMusicModService";
					return isMusicPlaying;
				}
			}

			if (mRockCubedService != null) {
				isMusicPlaying = mRockCubedService.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mRockCubedService";
					return isMusicPlaying;
				}
			}
			
			if (mBoomServiceAIDL != null) {
				isMusicPlaying = mBoomServiceAIDL.isPlaying();

				if (isMusicPlaying == true) {
					currentPlayer = "mBoomServiceAIDL";
					return isMusicPlaying;
				}
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns 0 when currentPlayer matches no branch or the remote call throws, so callers cannot
	 * tell position 0 from a failure.
	 */
	public static long position() {
		try {

			long currentPosition = 0;

			if (currentPlayer == "mHTCService") {
				currentPosition = mHTCService.position();
			} else if (currentPlayer == "mAndroidService") {
				currentPosition = mAndroidService.position();
			} else if (currentPlayer == "mRealPlayerService") {
				currentPosition = mRealPlayerService.position();
			} else if (currentPlayer == "mDoubleTwistService") {
				currentPosition = mDoubleTwistService.position();
			} else if (currentPlayer == "mMusicModService") {
				currentPosition = mMusicModService.position();
			} else if (currentPlayer == "mRockCubedService") {
				currentPosition = mRockCubedService.position();
			}  else if (currentPlayer == "mBoomServiceAIDL") {
				currentPosition = mBoomServiceAIDL.position();
			}
			
			
			
			return currentPosition;

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * pause, play, next and seek all share one dispatch table. Some keys that isMusicPlaying can
	 * set, including mBoomServiceAIDL, have no branch in these methods, so the calls do nothing
	 * for those players.
	 */
	public static void pause() {
		try {
			if (currentPlayer == "mHTCService") {
				mHTCService.pause();
			} else if (currentPlayer == "mAndroidService") {
				mAndroidService.pause();
			} else if (currentPlayer == "mRealPlayerService") {
				mRealPlayerService.pause();
			} else if (currentPlayer == "mDoubleTwistService") {
				mDoubleTwistService.pause();
			} else if (currentPlayer == "mMusicModService") {
				mMusicModService.pause();
			} else if (currentPlayer == "mRockCubedService") {
				mRockCubedService.pause();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dispatch and fallthrough as pause.
	 */
	public static void play() {
		try {
			if (currentPlayer == "mHTCService") {
				mHTCService.play();
			} else if (currentPlayer == "mAndroidService") {
				mAndroidService.play();
			} else if (currentPlayer == "mRealPlayerService") {
				mRealPlayerService.play();
			} else if (currentPlayer == "mDoubleTwistService") {
				mDoubleTwistService.play();
			} else if (currentPlayer == "mMusicModService") {
				mMusicModService.play();
			} else if (currentPlayer == "mRockCubedService") {
				mRockCubedService.play();
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dispatch and fallthrough as pause.
	 */
	public static void next() {
		try {

			if (currentPlayer == "mHTCService") {
				mHTCService.next();
			} else if (currentPlayer == "mAndroidService") {
				mAndroidService.next();
			} else if (currentPlayer == "mRealPlayerService") {
				mRealPlayerService.next();
			} else if (currentPlayer == "mDoubleTwistService") {
				mDoubleTwistService.next();
			} else if (currentPlayer == "mMusicModService") {
				mMusicModService.next();
			} else if (currentPlayer == "mRockCubedService") {
				mRockCubedService.next();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * pos goes to the remote player unchanged, in whatever unit that player uses.
	 */
	public static void seek(long pos) {
		try {
			if (currentPlayer == "mHTCService") {
				mHTCService.seek(pos);

			} else if (currentPlayer == "mAndroidService") {
				mAndroidService.seek(pos);
			} else if (currentPlayer == "mRealPlayerService") {
				mRealPlayerService.seek(pos);
			} else if (currentPlayer == "mDoubleTwistService") {
				mDoubleTwistService.seek(pos);
			} else if (currentPlayer == "mMusicModService") {
				mMusicModService.seek(pos);
			} else if (currentPlayer == "mRockCubedService") {
				mRockCubedService.seek(pos);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every dispatch method compares this with == against string literals. That works only because
	 * the shown code assigns it nothing but literals, which are interned; a string built at run
	 * time with the same text would match no branch.
	 */
	public static String currentPlayer = "";

	/**
	 * Cache for the queue-based branch of getPath: the last queue position seen and the audio id
	 * found there.
	 */
	static long rocklastAudioID = 0;
	static int rocklastQueue = -1;

	/**
	 * Returns the current track path from the active player, or an empty string when no branch
	 * matches or a remote call fails. One key has an empty branch and also falls through to the
	 * empty string.
	 */
	public static String getPath() {
		try {
			if (currentPlayer == "mHTCService") {
				return mHTCService.getPath();

			} else if (currentPlayer == "mAndroidService") {
				return mAndroidService.getPath();
			} else if (currentPlayer == "mMusicModService") {
				return mMusicModService.getPath();
			} else if (currentPlayer == "mDoubleTwistService") {
				return mDoubleTwistService.getPath();
			} else if (currentPlayer == "mRealPlayerService") {
				return mRealPlayerService.getPath();
			} else if (currentPlayer == "mBoomServiceAIDL") {
				return mBoomServiceAIDL.getPath();
			} else if (currentPlayer == "mPowerAMP") {
				
			}else if (currentPlayer == "mRockCubedService") {

				
				// Reads the queue again only when the queue position has changed; rocklastQueue
				// starts at -1, so the first call always reads it. A position outside the returned
				// queue throws ArrayIndexOutOfBoundsException, which is caught, and the method
				// returns an empty string.
				int queuePosition = mRockCubedService.getQueuePosition();

				if (rocklastQueue != queuePosition) {
					rocklastQueue = queuePosition;

					long queue[] = mRockCubedService.getQueue();

					rocklastAudioID = queue[queuePosition];

					return String.valueOf(rocklastAudioID);

				} else {

					return String.valueOf(rocklastAudioID);
				}

			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Gives a holder of this binder direct access to the running service instance.
	 */
	public class BoomServiceBinder extends Binder {
		public BoomServiceX getService() {
			return BoomServiceX.this;
		}
	}

	/**
	 * Opens the tips activity with the message and the preference key it belongs to. This happens
	 * only when a context exists and AdsScreen_2 is null. NEW_TASK is required because the
	 * activity is started from a service context.
	 */
	public static void showTips(String Tips, String tipsKey) {



		try {


			if (globalContext != null &&
					AdsScreen.AdsScreen_2 == null) {

				Intent intent = new Intent(globalContext, Tips_Help.class);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

				intent.putExtra("Tips", Tips);
				intent.putExtra("Key", tipsKey);
				globalContext.startActivity(intent);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every connection class follows one pattern: wrap the binder in its AIDL stub, set the shared
	 * media flag and wake threads waiting on serviceBinder. Only the second class sets that flag
	 * to true, so it reflects whichever player connected last.
	 */
	private class AndroidPlayerServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mAndroidService = IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				// notifyAll is legal only while holding the monitor, hence the synchronized block.
				// Any thread waiting for a player to bind wakes here.
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Only logs the disconnection. The proxy field keeps its stale value, so later calls on it
		 * throw RemoteException, which callers catch.
		 */
		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class HTCPlayerServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mHTCService = com.htc.music.IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = true;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}

	private class BoomServiceAIDLConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mBoomServiceAIDL = IRemoteMediaService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class WinampServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mWinampService = com.nullsoft.winamp.IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class RealPlayerServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {
			

				mRealPlayerService = com.real.RealPlayer.IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class DoubleTwistServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mDoubleTwistService = com.doubleTwist.androidPlayer.IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class MusicModServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mMusicModService = com.piratemedia.musicmod.IMediaPlaybackService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class SongBirdServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mSongBirdService = IMediaService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
	private class RockPlayerServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			
			Log.i("MediaPlayerServiceConnection", "Connected! Name: " + className.getClassName());
			
			try {

				mRockCubedService = IRockOnNextGenService.Stub.asInterface(boundService);
				isHTCMedia = false;
				
				synchronized (serviceBinder) {
					serviceBinder.notifyAll();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.i("MediaPlayerServiceConnection", "Disconnected!");
		}
	}
	
		
	
	
	/**
	 * Monitor notified by every player connection and by MainDrawingThread after setup, so code
	 * waiting on it can resume once a binding or the visualizer is ready.
	 */
	public static Object serviceBinder = new Object();

	/**
	 * Returns a new engine on every call, for example one for the preview and one for the home
	 * screen. All engines share the outer bitmaps and static state.
	 */
	@Override
	public Engine onCreateEngine() {
		return new CubeEngine();
	}

	/**
	 * Wallpaper engine. Surface callbacks prepare and place the bitmaps, visibility starts and
	 * stops the capture pipeline, and visualize draws one frame per FFT capture.
	 */
	class CubeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private float mOffset;
		private float mTouchX = -1;
		private float mTouchY = -1;
		private float mCenterX;
		private float mCenterY;
		private float mBarWidth;
		private float mBarHeight;

		/**
		 * These two fields shadow the outer static fields of the same names. Inside the engine,
		 * surfaceCreated and isMediaActivity_Visible always refer to these per-engine copies.
		 */
		private boolean surfaceCreated = false;


		private boolean isMediaActivity_Visible = false;

		private long mStartTime;

		private final Paint mPaint = new Paint();





		private float mSpeakerWidth;
		private float mSpeakerHeight;
		


		private Bitmap BackGroundJPG;



		private int BGColor = 0xFFFFFFFF;

		Matrix mBgmatrix = new Matrix();

		private Visualizer mVisualizer;
		
		

		/**
		 * Runs on each engine creation. It refreshes the static metrics from the default display,
		 * which the layout code in onSurfaceChanged reads for density and height.
		 */
		CubeEngine() {



			// Create the foreground Paint
			final Paint paint = mPaint;
			paint.setColor(0xff0000ff);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(20f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.FILL);

			// mBgPaint belongs to the service, so dithering is applied to the paint shared by
			// every engine.
			mBgPaint.setDither(true);

			// Save the start time
			mStartTime = SystemClock.elapsedRealtime();



			metrics = new DisplayMetrics();
			final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
					.getDefaultDisplay();

			display.getMetrics(metrics);
		}

		public boolean isThreadRunning = false;

		/**
		 * Loads the five speaker sprites and the background once per process: the outer block runs
		 * only when sprite 0 is missing or recycled. Inside it, each bitmap is decoded only if it
		 * is null or recycled.
		 */
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			try {

				if (Viz_Speaker0 == null || Viz_Speaker0.isRecycled() == true) {
					try {

						// Fetches the CPU value once here and stores it in the static CPUInfo.
						CPUInfo = getCPUInfo();

						// Recorded so that onSurfaceChanged can tell when the orientation has
						// changed since the bitmaps were loaded.
						LastOrientation = globalContext.getResources()
								.getConfiguration().orientation;
						BitmapFactory.Options bmOpts = new BitmapFactory.Options();

						// The later inDither = false overrides the earlier true. inScaled = false
						// keeps the resource pixel size whatever the screen density, which the
						// fixed pixel offsets in onSurfaceChanged depend on. inPurgeable lets the
						// system drop the pixel data under memory pressure.
						bmOpts.inTempStorage = tempStorage;
						bmOpts.inDither = true;
						bmOpts.inScaled = false; // Don't allow scaling
						bmOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						bmOpts.inDither = false;
						bmOpts.inPurgeable = true;

						if (Viz_Speaker0 == null) {
							Viz_Speaker0 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz0, bmOpts);
						} else if (Viz_Speaker0.isRecycled() == true) {
							Viz_Speaker0 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz0, bmOpts);
						}

						if (Viz_Speaker1 == null) {
							Viz_Speaker1 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz1, bmOpts);
						} else if (Viz_Speaker1.isRecycled() == true) {
							Viz_Speaker1 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz1, bmOpts);
						}

						if (Viz_Speaker2 == null) {
							Viz_Speaker2 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz2, bmOpts);
						} else if (Viz_Speaker2.isRecycled() == true) {
							Viz_Speaker2 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz2, bmOpts);
						}

						if (Viz_Speaker3 == null) {
							Viz_Speaker3 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz3, bmOpts);
						} else if (Viz_Speaker3.isRecycled() == true) {
							Viz_Speaker3 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz3, bmOpts);
						}

						if (Viz_Speaker4 == null) {
							Viz_Speaker4 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz4, bmOpts);
						} else if (Viz_Speaker4.isRecycled() == true) {
							Viz_Speaker4 = BitmapFactory.decodeResource(
									globalContext.getResources(),
									R.drawable.speaker_vizz4, bmOpts);
						}

						if (wall_bg == null) {
							decodeWall(bmOpts);
						} else if (wall_bg.isRecycled() == true) {
							decodeWall(bmOpts);
						}

					} catch (OutOfMemoryError e) {

						if (isLoggable == true) {
							e.printStackTrace();
						}

					}
				}

				// With touch events disabled, onTouchEvent does not receive events and the touch
				// fields keep their initial -1.
				setTouchEventsEnabled(false);

			}

			catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalMonitorStateException ex) {
				ex.printStackTrace();
			} catch (RuntimeException e) {

				if (isLoggable == true) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		
		

		/**
		 * Clears userIsFan whenever any engine is destroyed. The next start of the check thread in
		 * the service's onCreate can set it again.
		 */
		public void onDestroy() {
			super.onDestroy();

			try {
				
				mObsPreferences.putBoolean("userIsFan",false);
				mObsPreferences.commit();
			
			}

			catch (RuntimeException e) {

				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		 /**
		  * Returns the display's densityDpi, or 0 on failure. The context must be an Activity; any
		  * other context throws ClassCastException, which is caught, and the method returns 0.
		  */
		 public int checkDensity(Context context) {
			 
			 int deviceDensity = 0;
			 
			try {
				DisplayMetrics metrics = new DisplayMetrics();
			    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			    display.getMetrics(metrics);

				deviceDensity = metrics.densityDpi;
				
				



			} catch (Exception e) {


				e.printStackTrace();


			}

	        return deviceDensity;
			 
		 }

	        /**
	         * Returns the masked screen-size constant. A size outside the listed cases keeps 0,
	         * which equals SCREENLAYOUT_SIZE_UNDEFINED, as does any exception.
	         */
	        public int checkScreenSize(Context context){
	    		int screenSize = 0;
	            try{
	                Configuration myConfig = context.getResources().getConfiguration();

	                switch(myConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK){
	                    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	                        screenSize = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
	                        break;
	                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	                        screenSize = Configuration.SCREENLAYOUT_SIZE_SMALL;
	                        break;
	                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
	                        screenSize = Configuration.SCREENLAYOUT_SIZE_LARGE;
	                        break;
	                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	                        screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	                        break;
	                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	                        screenSize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
	                        break;
	                }
	            }catch(Exception e){
	                e.printStackTrace();
	                screenSize = 0;
	            }

	            return screenSize;
	        }

	        /**
	         * Same pattern with the long-screen mask. Unlisted values and failures both give 0,
	         * the UNDEFINED constant.
	         */
	        public int checkAspectRatio(Context context){


	            int aspectRatio = 0;

	            try{
	                Configuration myConfig = context.getResources().getConfiguration();

	                switch(myConfig.screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {
	                    case Configuration.SCREENLAYOUT_LONG_UNDEFINED:
	                        aspectRatio = Configuration.SCREENLAYOUT_LONG_UNDEFINED;
	                        break;
	                    case Configuration.SCREENLAYOUT_LONG_YES:
	                        aspectRatio = Configuration.SCREENLAYOUT_LONG_YES;
	                        break;
	                    case Configuration.SCREENLAYOUT_LONG_NO:
	                        aspectRatio = Configuration.SCREENLAYOUT_LONG_NO;
	                        break;
	                }
	            }catch(Exception e){
					e.printStackTrace();
					aspectRatio = 0;
	            }
	            return aspectRatio;

	        }


		/**
		 * Orientation for which the current bitmaps were loaded. It starts at 0, which matches no
		 * real orientation, and is set in onCreate.
		 */
		public int LastOrientation = 0;

		/**
		 * Decodes the background chosen by viz_wall_colour (0 to 5) into the service's wall_bg,
		 * reached through globalContext, which is the service instance. Any other value leaves
		 * wall_bg unchanged, which may mean still null.
		 */
		public void decodeWall(BitmapFactory.Options bmOpts) {
			int themes = sharedMediaPrefs.getInt("viz_wall_colour", 0);
			switch (themes) {

				case 0:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(), R.drawable.wall_bg,
							bmOpts);
					break;
				case 1:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.wall_bg_red, bmOpts);
					break;
				case 2:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.wall_bg_metal, bmOpts);
					break;

				case 3:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.wall_bg_pink, bmOpts);
					break;

				case 4:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.wall_bg_bright, bmOpts);
					break;
				case 5:
					((BoomServiceX) globalContext).wall_bg = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.wall_bg_other, bmOpts);
					break;

			}
		}

		/**
		 * Reloads bitmaps when needed, rotates them for landscape, works out the scale and offset
		 * for this screen class, then draws one idle frame so the wallpaper is not blank before
		 * audio arrives.
		 */
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			try {

				// On an orientation change, every bitmap is recycled and nulled so the reload
				// below decodes fresh copies. A recycle failure, such as a bitmap that is already
				// null, is caught and the nulling still happens.
				if (LastOrientation != globalContext.getResources().getConfiguration().orientation) {

					try {
						Viz_Speaker0.recycle();
						Viz_Speaker1.recycle();
						Viz_Speaker2.recycle();
						Viz_Speaker3.recycle();
						Viz_Speaker4.recycle();
						wall_bg.recycle();
					} catch (Exception ex) {
						ex.printStackTrace();
					}


					Viz_Speaker0 = null;
					Viz_Speaker1 = null;
					Viz_Speaker2 = null;

					Viz_Speaker3 = null;
					Viz_Speaker4 = null;
					wall_bg = null;

					// Asks for a collection right after the recycles, before the new decodes
					// allocate.
					System.gc();

					LastOrientation = globalContext.getResources().getConfiguration().orientation;
				} 

				BitmapFactory.Options bmOpts = new BitmapFactory.Options();

				bmOpts.inTempStorage = tempStorage;
				bmOpts.inDither = true;
				bmOpts.inScaled = false; // Don't allow scaling
				bmOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bmOpts.inDither = false;
				bmOpts.inPurgeable = true;

				if (Viz_Speaker0 == null) {
					Viz_Speaker0 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz0, bmOpts);
				} else if (Viz_Speaker0.isRecycled() == true) {
					Viz_Speaker0 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz0, bmOpts);
				}

				if (Viz_Speaker1 == null) {
					Viz_Speaker1 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz1, bmOpts);
				} else if (Viz_Speaker1.isRecycled() == true) {
					Viz_Speaker1 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz1, bmOpts);
				}

				if (Viz_Speaker2 == null) {
					Viz_Speaker2 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz2, bmOpts);
				} else if (Viz_Speaker2.isRecycled() == true) {
					Viz_Speaker2 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz2, bmOpts);
				}

				if (Viz_Speaker3 == null) {
					Viz_Speaker3 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz3, bmOpts);
				} else if (Viz_Speaker3.isRecycled() == true) {
					Viz_Speaker3 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz3, bmOpts);
				}

				if (Viz_Speaker4 == null) {
					Viz_Speaker4 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz4, bmOpts);
				} else if (Viz_Speaker4.isRecycled() == true) {
					Viz_Speaker4 = BitmapFactory.decodeResource(
							globalContext.getResources(),
							R.drawable.speaker_vizz4, bmOpts);
				}

				if (wall_bg == null) {
					decodeWall(bmOpts);
				} else if (wall_bg.isRecycled() == true) {
					decodeWall(bmOpts);
				}

				// In landscape the sprites and the background are turned 90 degrees clockwise
				// while still taller than wide, so a later surface change or a wall set by
				// Settings is not turned twice; each turn allocates a new bitmap.
				if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (Viz_Speaker0.getWidth() < Viz_Speaker0.getHeight()) {
						Viz_Speaker0 = RotateBitmap(Viz_Speaker0, 90);
						Viz_Speaker1 = RotateBitmap(Viz_Speaker1, 90);
						Viz_Speaker2 = RotateBitmap(Viz_Speaker2, 90);
						Viz_Speaker3 = RotateBitmap(Viz_Speaker3, 90);
						Viz_Speaker4 = RotateBitmap(Viz_Speaker4, 90);
					}
					if (wall_bg.getWidth() < wall_bg.getHeight()) {
						wall_bg = RotateBitmap(wall_bg, 90);
					}
				}

				mSpeakerWidth = Viz_Speaker0.getWidth();
				mSpeakerHeight = Viz_Speaker0.getHeight();



				// The default layout uses scale 1 and anchors the sprite to the bottom-right
				// corner. For example, a 480-wide surface with a 400-wide sprite gives mCenterX =
				// 80.
				mScaleX = 1;
				mScaleY = 1;

				mCenterX = width - mSpeakerWidth * mScaleX;
				mCenterY = height - mSpeakerHeight * mScaleY;



				// Large and extra-large screens stretch the sprite to fill the surface with a
				// 30-pixel margin trimmed from the sprite. For example, height 1280 with a
				// 670-pixel sprite gives mScaleY = 1280 / 640 = 2.0. In landscape the offset is
				// recomputed with the new scale; in portrait the scale-1 offset from above stays.
				if (checkScreenSize(globalContext) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
					

					mScaleY = (height / (mSpeakerHeight - 30));
					mScaleX = (width / (mSpeakerWidth - 30));

					if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						mCenterX = width - mSpeakerWidth * mScaleX;
						mCenterY = height - mSpeakerHeight * mScaleY;
					}

				} else if (checkScreenSize(globalContext) == Configuration.SCREENLAYOUT_SIZE_LARGE) {


					mScaleY = (height / (mSpeakerHeight - 30));
					mScaleX = (width / (mSpeakerWidth - 30));


					if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						mCenterX = width - mSpeakerWidth * mScaleX;
						mCenterY = height - mSpeakerHeight * mScaleY;
					}
				} else if (checkScreenSize(globalContext) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {



					// Normal high-density (240 dpi) screens use fixed pixel nudges chosen by
					// orientation and by whether heightPixels exceeds 820. For example, in portrait
					// at height 800, a 480 by 800 surface with a 400 by 700 sprite gives offsets
					// 80 + 40 = 120 and 100 + 20 = 120. The values set just below are always
					// overwritten by one of these branches.
					if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
						mSpeakerWidth = Viz_Speaker0.getWidth();
						mSpeakerHeight = Viz_Speaker0.getHeight();



						mCenterX = (width - mSpeakerWidth) - 80;
						mCenterY = (height - mSpeakerHeight) - 120;

						mScaleX = 1;
						mScaleY = 1;

						if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

							if (metrics.heightPixels > 820) {
								mCenterX = (width - mSpeakerWidth) + 10;
								mCenterY = (height - mSpeakerHeight) + 60;
							} else {
								mCenterX = (width - mSpeakerWidth) + 25;
								mCenterY = (height - mSpeakerHeight) + 50;
							}


						} else {

							if (metrics.heightPixels > 820) {
								mCenterX = (width - mSpeakerWidth) + 40;
								mCenterY = (height - mSpeakerHeight) + 10;
							} else {
								mCenterX = (width - mSpeakerWidth) + 40;
								mCenterY = (height - mSpeakerHeight) + 20;
							}

						}

					} else {
						// Normal screens at any other density use scale 1 and nudge the sprite by
						// 10 and 30 pixels in portrait, or by 0 and 20 in landscape.
						mSpeakerWidth = Viz_Speaker0.getWidth();
						mSpeakerHeight = Viz_Speaker0.getHeight();

						mScaleX = 1;
						mScaleY = 1;

						mCenterX = (width - mSpeakerWidth) + 10;
						mCenterY = (height - mSpeakerHeight) + 30;

						if (globalContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							mCenterX = width - mSpeakerWidth;
							mCenterY = (height - mSpeakerHeight) + 20;
						}
					}
				}


				Log.i("Draw Status", "Preparing");

				// lockCanvas can return null when the surface is not ready. The resulting
				// NullPointerException is caught as a RuntimeException, and the idle frame is
				// skipped.
				canvas = holder.lockCanvas();
				// Scaling comes before translating, so the offset is in scaled units: an mCenterX
				// of 80 at scale 2.0 moves the sprite 160 screen pixels.
				canvas.scale(mScaleX, mScaleY);
				canvas.translate(mCenterX, mCenterY);
				
				canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
				canvas.drawBitmap(Viz_Speaker0, 0, 0, mBgPaint);
				
				holder.unlockCanvasAndPost(canvas);
				

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalMonitorStateException ex) {
				ex.printStackTrace();
			} catch (RuntimeException e) {

				if (isLoggable == true) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		private float mScaleX;
		private float mScaleY;

		/**
		 * Sets the per-engine flag that visualize checks before it draws anything.
		 */
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

			Log.d("Engine", "Surface Created");

			surfaceCreated = true;
		}

		/**
		 * Clearing isThreadRunning makes the monitor loop in MainDrawingThread exit after its
		 * current sleep.
		 */
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);



			isThreadRunning = false;
			surfaceCreated = false;



			Log.d("Engine", "Surface Destroyed");
			
			

		}

		/**
		 * Becoming visible reloads the preference object and starts a new drawing thread. Hiding
		 * disables capture and stops the monitor loop.
		 */
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			try {
				if (visible == true) {
					sharedMediaPrefs = getSharedPreferences(SHARED_PREFS_NAME,
							MODE_PRIVATE);

					// Cleared first; the MainDrawingThread constructor sets it true again on this
					// thread, before the new thread starts.
					isThreadRunning = false;
					mDrawingThread = null;
					mDrawingThread = new MainDrawingThread();
					mDrawingThread.start();
					Log.d("Engine", "Surface Visible");
					isMediaActivity_Visible = true;
				} else {
					mVisualizer.setEnabled(false);
					isMediaActivity_Visible = false;
					isThreadRunning = false;
					Log.d("Engine", "Surface Invisible");
				}
			} catch (RuntimeException e) {

				if (isLoggable) {
					e.printStackTrace();
				}

			} catch (Exception e) {

				if (isLoggable) {
					e.printStackTrace();
				}
			}

		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Only the horizontal offset is stored; the drawing code never reads it.
			mOffset = xOffset;

		}
		
		
		/**
		 * Shared by every drawing path and the catch blocks in visualize, so an error handler can
		 * unlock the canvas an interrupted draw left locked.
		 */
		Canvas canvas = null;
		

		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Tracks the finger only during a move; any other action resets both values to -1.
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}


		protected float[] mFFTPoints;


		// let's get the average volume of the beats from the data captured

		public void visualize(byte[] data) {


			// visualize turns one FFT capture into a level from 0 to 4 and draws the matching
			// sprite over the background. All drawing happens on the Visualizer's callback thread.
			SurfaceHolder surfHolder = getSurfaceHolder();

			int beatAverage = 0;
			int beatPeak = 0;

			// With one division, the loop runs once and the average equals the single peak value.
			int mDivisions = 1;

			try {


				int peak_Value_from_FFT = 0;


				for (int x = 0; x < mDivisions; x++)
				{
					byte rfk;
					byte ifk;

					// Visualizer FFT output stores the DC and Nyquist terms in bytes 0 and 1,
					// followed by real and imaginary pairs, so bytes 4 and 5 are the real and
					// imaginary parts of bin 2. A capture shorter than 6 bytes throws
					// ArrayIndexOutOfBoundsException, which the catch around the drawing section
					// absorbs without drawing.
					rfk = data[4];
					ifk = data[5];


					float sqr_par_1 = rfk * rfk;
					float sqr_par_2 = ifk * ifk;


					final float magnitude = sqr_par_1 + sqr_par_2;
					// Silence gives magnitude 0. log10(0) is negative infinity, which casts to
					// Integer.MIN_VALUE. Multiplying that by 4 wraps to 0 in int arithmetic, so
					// the peak becomes -10 and level 0 is drawn.
					final int dbValue = (int) (10 * Math.log10(magnitude));



					// Maps decibels onto a range of -10 to 170. For example, bytes 10 and 10 give
					// magnitude 200, 23 dB and a peak of 82. Bytes 127 and 127 give magnitude
					// 32258, 45 dB and the maximum of 170.
					peak_Value_from_FFT = dbValue * 4 - 10;

					if (beatPeak < peak_Value_from_FFT) beatPeak = peak_Value_from_FFT;

					beatAverage += peak_Value_from_FFT;
				}



				beatAverage /= mDivisions;

				try {

				 // The levels compare beatAverage with maxRange + mFrequency for level 4, with
				 // maxRange - sensitiveRange for level 3, with 100 for level 2 and with minRange
				 // for levels 1 and 0.
				 final int minRange = 30;
				 final int maxRange = 130;

				

				// Drawing is skipped unless this engine is visible and all five sprites are loaded
				// and not recycled.
				if (isMediaActivity_Visible == true &&
						Viz_Speaker0 != null &&
						Viz_Speaker1 != null &&
						Viz_Speaker2 != null &&
						Viz_Speaker3 != null &&
						Viz_Speaker4 != null &&
						Viz_Speaker0.isRecycled() == false &&
						Viz_Speaker1.isRecycled() == false &&
						Viz_Speaker2.isRecycled() == false &&
						Viz_Speaker3.isRecycled() == false &&
						Viz_Speaker4.isRecycled() == false) {

					try {

					try {
					if (isLoggable) {Log.d("Audio Position", mPlayerCurrentPos
								+ "");}

						isDrawingWait = true;
							if (isMediaActivity_Visible == true &&
									surfaceCreated == true &&
									sharedMediaPrefs
									.getBoolean("toggle_visual", true)) {

								if (data != null) {


									// With viz_sensi_value at its default of 2, mFrequency is 30
									// and sensitiveRange is 10, so level 4 needs more than 160 and
									// level 3 more than 120. Value 4 lowers these to 145 and 115,
									// and value 3 to 140 and 115.
									int mFrequency = 30;
									int sensitiveRange = 10;
									
									if (sharedMediaPrefs.getInt("viz_sensi_value", 2) == 4) {
										
										mFrequency = 15;
										sensitiveRange = 15;
										
									} else if (sharedMediaPrefs.getInt("viz_sensi_value", 2) == 3) {
										
										mFrequency = 10;
										sensitiveRange = 15;
										
									}
									

								// At sensitivity 2 this branch draws nothing but still sets
								// speakerNum to 4, so the previous frame stays on screen. At
								// sensitivity 4, sprites 3 and 4 are posted one after the other as
								// a two-frame pulse.
								if (beatAverage > maxRange + mFrequency) {


									if (sharedMediaPrefs.getInt("viz_sensi_value", 2) == 4) {

										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker3, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);


										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker4, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);
									}


									if (sharedMediaPrefs.getInt("viz_sensi_value", 2) == 3) {
										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker4, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);

									}

									speakerNum = 4;


								} else if (beatAverage > maxRange - sensitiveRange) {
									// Sensitivity 2 posts sprite 0 and then sprite 3, so the cone
									// visibly jumps. Every other sensitivity posts only sprite 3.
									if (sharedMediaPrefs.getInt("viz_sensi_value", 2) == 2) {
										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker0, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);

										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker3, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);
									} else {

										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker3, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);

									}
									speakerNum = 3;

								} else if (beatAverage > 100) {

									// Values from 101 to the level 3 threshold draw sprite 2. At
									// sensitivity 2 that is 101 to 120.
									canvas = surfHolder.lockCanvas();
									canvas.scale(mScaleX, mScaleY);
									canvas.translate(mCenterX, mCenterY);
									
									canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
									canvas.drawBitmap(Viz_Speaker2, 0, 0, mBgPaint);

									surfHolder.unlockCanvasAndPost(canvas);
									speakerNum = 2;

								} else if (beatAverage > minRange) {
									
									// Sprite 1 appears only at sensitivity 1 or 3. At other
									// sensitivities, values from 31 to 100 show the resting sprite
									// 0. The second lookup's default of 0 matters only if the key
									// is unset, and then it does not match 3.
									if(sharedMediaPrefs.getInt("viz_sensi_value", 2) == 1 || sharedMediaPrefs.getInt("viz_sensi_value" , 0) == 3){
										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker1, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);
										
									}else{
										canvas = surfHolder.lockCanvas();
										canvas.scale(mScaleX, mScaleY);
										canvas.translate(mCenterX, mCenterY);
										
										canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
										canvas.drawBitmap(Viz_Speaker0, 0, 0, mBgPaint);

										surfHolder.unlockCanvasAndPost(canvas);
									}
									
									
									speakerNum = 1;
								} else if (beatAverage < minRange) {

									// A value of exactly 30 matches no branch, so nothing is drawn
									// and speakerNum keeps its previous value.
									canvas = surfHolder.lockCanvas();
									canvas.scale(mScaleX, mScaleY);
									canvas.translate(mCenterX, mCenterY);
									
									canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
									canvas.drawBitmap(Viz_Speaker0, 0, 0, mBgPaint);

									surfHolder.unlockCanvasAndPost(canvas);
									speakerNum = 0;
								} 
								

								}

							} else if (isMediaActivity_Visible == true &&
									surfaceCreated == true &&
									sharedMediaPrefs.getBoolean("toggle_visual", true) == false) {

								// With toggle_visual off, every capture redraws the resting sprite
								// with no paint, so the speaker stays still while the background
								// keeps being drawn.
								canvas = surfHolder.lockCanvas();
								canvas.scale(mScaleX, mScaleY);
								canvas.translate(mCenterX, mCenterY);
								
								canvas.drawBitmap(wall_bg, 0, 0, mBgPaint);
								canvas.drawBitmap(Viz_Speaker0, 0, 0, null);

								surfHolder.unlockCanvasAndPost(canvas);

							}

						} catch (RuntimeException e) {

							// If drawing fails after lockCanvas, unlocking the shared canvas is
							// tried so the surface does not stay locked. A null canvas gives a
							// NullPointerException, which is ignored.
							if (isLoggable) {
								e.printStackTrace();
							}

							try {

								surfHolder.unlockCanvasAndPost(canvas);

							} catch (NullPointerException npe) {

							} catch (RuntimeException e1) {

								e1.printStackTrace();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					} catch (NullPointerException e) {

						// A NullPointerException, such as a null canvas or preferences not yet
						// loaded, also tries to unlock a canvas left locked. Monitor and argument
						// errors from unlocking are ignored.
						if (isLoggable) {
							e.printStackTrace();
						}

						if (canvas != null) {
							try {
								surfHolder.unlockCanvasAndPost(canvas);
							} catch (IllegalMonitorStateException monit) {

							} catch (IllegalArgumentException illega) {

							}
						}

						if (e.getMessage() != null) {
							
							if (isLoggable) {
								Log.e("NullPointerException", e.getMessage());
							}
							
						}

					}

					if (isLoggable) {
						Log.d("Drawing", "Ended");
					}
					
				}

				} catch (ArrayIndexOutOfBoundsException e) {

				}

			} catch (IllegalArgumentException illegal) {

				// An IllegalArgumentException, for example from unlocking a canvas that is not
				// locked, gets one more unlock attempt before the method returns.
				if (canvas != null) {
					try {
						surfHolder.unlockCanvasAndPost(canvas);
					} catch (IllegalMonitorStateException monit) {

					} catch (IllegalArgumentException illega) {

					}
				}

				if (illegal.getMessage() != null) {
					
					if (isLoggable) {
						Log.e("NullPointerException", illegal.getMessage());
					}
					
				}
			}
		}




		private boolean mVisible;

		/**
		 * One thread per visible period. It registers the add-on receiver and the checker alarm
		 * the first time, sets up the Visualizer capture and starts a monitor that turns capture
		 * on and off as music starts and stops.
		 */
		private class MainDrawingThread extends Thread {

			String action;

			/**
			 * Interval in milliseconds between monitor polls, shared with the FFT callback, which
			 * also sets it to 5000.
			 */
			int monitorWait = 0;

			Handler handler;

			public MainDrawingThread() {

				// Set on the creating thread, before start, so the monitor loop sees true as soon
				// as it runs.
				isThreadRunning = true;

				if (isLoggable) {
					Log.d("Drawing Thread started", "action");
				}

			}

			public void run() {

				try {
	
 					// Registered only once per process, because mReceiver is static and is checked
 					// before registering.
 					if (mReceiver == null) {

						final IntentFilter intentFilter = new IntentFilter(
								AddOnBroadcaster.AddOn_Package);
						mReceiver = new AddOnBroadcaster();
						registerReceiver(mReceiver, intentFilter);
					}

					mStartTime = SystemClock.elapsedRealtime();




					// The alarm is set only once, because checkerPendingIntent is static. The
					// first broadcast comes 35 minutes from now, then every fifteen minutes, and
					// RTC_WAKEUP wakes the device for each one.
					if (checkerPendingIntent == null) {
						Intent i = new Intent(globalContext, GlobalReceiver.class);
						checkerPendingIntent = PendingIntent.getBroadcast(
								globalContext, 0, i, 0);

						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());

						cal.add(Calendar.MINUTE, 35);


						AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
						alarms.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
								AlarmManager.INTERVAL_FIFTEEN_MINUTES, checkerPendingIntent);
					}

					// The previous visible period's Visualizer is released before a new one is made.
					if (mVisualizer != null) {
						mVisualizer.release();
					}
					mVisualizer = null;
					
					// Session 0 attaches the Visualizer to the global output mix, so it captures
					// any app's playback. It is created disabled, because capture settings can
					// only be changed while it is off.
					mVisualizer = new Visualizer(0);
					mVisualizer.setEnabled(false);
					// Uses the largest capture size the device supports, the upper end of
					// getCaptureSizeRange.
					mVisualizer.setCaptureSize(Visualizer
							.getCaptureSizeRange()[1]);
					
					Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {

						int i = 0;

						@Override
						public void onWaveFormDataCapture(Visualizer visualizer,
								byte[] bytes, int samplingRate) {

						}

						// Runs on the Visualizer's own thread for every FFT capture and draws
						// straight from there through visualize.
						@Override
						public void onFftDataCapture(Visualizer visualizer,
								byte[] bytes, int samplingRate) {

							monitorWait = 5000;

							

							visualize(bytes);

						}
					};

					// The rate is in millihertz, so the default viz_speed_value of 15 becomes
					// 15000 mHz, or 15 captures per second. The arguments ask for FFT data only,
					// without waveform data.
					mVisualizer.setDataCaptureListener(captureListener,
							sharedMediaPrefs.getInt("viz_speed_value", 15)* 1000, false, true);

					mVisualizer.setEnabled(true);

					// While isThreadRunning is true, this loop enables capture when music is
					// active and polls again after 5 s. When music is not active, it disables
					// capture and polls every 2 s.
					Thread monitor = new Thread() {
						public void run() {

							try {

								while (isThreadRunning) {
									

									if (audioManager != null) {
										if (audioManager.isMusicActive() == true) {
										
											mVisualizer.setEnabled(true);
											monitorWait = 5000;
										} else {

											mVisualizer.setEnabled(false);
											monitorWait = 2000;
										}
									}

									try {
										Log.d("Engine", "Viz Monitor Alive...");
										Thread.sleep(monitorWait);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							} catch (RuntimeException e) {

								if (isLoggable) {
									e.printStackTrace();
								}

							} catch (Exception e) {

								if (isLoggable) {
									e.printStackTrace();
								}
							}
						}
					};
					monitor.start();




					// Wakes anything waiting on serviceBinder once capture is set up, the same
					// signal the player connections send.
					synchronized (serviceBinder) {
						serviceBinder.notifyAll();
					}


				}

				catch (RuntimeException e) {

					if (isLoggable) {
						e.printStackTrace();
					}

				} catch (Exception e) {

					if (isLoggable) {
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferenes, String key) {

		}

	}

}
