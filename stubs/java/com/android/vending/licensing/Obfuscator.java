/*
 * Stand-in for the licensing library's Obfuscator: turns a value into text that only the same
 * obfuscator, on the same device and for the same key, turns back.
 */
package com.android.vending.licensing;

public interface Obfuscator {

	String obfuscate(String original, String key);

	String unobfuscate(String obfuscated, String key) throws ValidationException;
}
