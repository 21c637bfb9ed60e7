// Stand-in for ThinkAndroid's TAException (com.ta.net): the library's checked exception.
package com.ta.net;

public class TAException extends Exception {
	public TAException(String message) {
		super(message);
	}
}
