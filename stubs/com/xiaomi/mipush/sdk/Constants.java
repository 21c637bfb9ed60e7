// Stand-in for the Xiaomi push SDK's server selection: there is only the local stand-in, so nothing changes.
package com.xiaomi.mipush.sdk;

public class Constants {
	public static void useOfficial() {
		Logger.log("useOfficial: the push stand-in has no servers to choose");
	}
}
