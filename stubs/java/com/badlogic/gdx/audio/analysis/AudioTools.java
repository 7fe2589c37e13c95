/*
 * Stand-in for libgdx audio's AudioTools: buffers for PCM samples.
 */
package com.badlogic.gdx.audio.analysis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioTools {

	/**
	 * A direct buffer in native byte order for the given number of 16-bit samples per channel.
	 */
	public static ShortBuffer allocateShortBuffer(int samples, int channels) {
		return ByteBuffer.allocateDirect(samples * channels * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}
}
