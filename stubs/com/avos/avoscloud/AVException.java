// Stand-in for the AVOS Cloud SDK's error type, handed to callbacks (null when all went well).
package com.avos.avoscloud;

public class AVException extends Exception {

	private static final long serialVersionUID = 1L;

	public AVException(String message) {
		super(message);
	}
}
