/*
 * Stand-in for libgdx audio's Decoder: a decoder of an audio file that can be told to stop.
 */
package com.badlogic.gdx.audio.io;

public interface Decoder {

	void stopDecoding();
}
