/*
 * Stand-in for Umeng's social sign-in, which is not served here: a failed sign-in.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
