/*
 * Stand-in for the licensing library's PreferenceObfuscator: keeps values obfuscated in the given
 * SharedPreferences. A value that does not unobfuscate reads as the default.
 */
package com.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {

	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public void putBoolean(String key, boolean value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		editor.putString(key, obfuscator.obfuscate(Boolean.toString(value), key));
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return Boolean.parseBoolean(obfuscator.unobfuscate(value, key));
		} catch (ValidationException e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
