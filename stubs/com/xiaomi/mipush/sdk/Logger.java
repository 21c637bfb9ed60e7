// Stand-in for the Xiaomi push SDK's logger registry: the push stand-in logs through the set logger.
package com.xiaomi.mipush.sdk;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	private static LoggerInterface logger;

	public static void setLogger(LoggerInterface newLogger) {
		logger = newLogger;
		if (logger != null) {
			logger.setTag("MiPushClient");
		}
	}

	static void log(String content) {
		if (logger != null) {
			logger.log(content);
		}
	}
}
