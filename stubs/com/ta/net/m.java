// Stand-in for ThinkAndroid's obfuscated TAException name (com.ta.net.m).
package com.ta.net;

public class m extends TAException {
	public m(String message) {
		super(message);
	}
}
