/*
 * Stand-in for the licensing library's ValidationException: a value that does not unobfuscate.
 */
package com.android.vending.licensing;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
