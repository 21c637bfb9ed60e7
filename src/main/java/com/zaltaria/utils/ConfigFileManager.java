/*
 * getInstance creates the one instance on its first call and returns it afterwards; enFile takes
 * the config's path and the device id.
 */
package com.zaltaria.utils;

/**
 * Meant to encrypt a downloaded tour config for one device. Its cipher is not part of this code:
 * enFile leaves the file as it is, and ReadJsonUtil reads configs as plain text.
 */
public class ConfigFileManager {
	private static ConfigFileManager instance;

	public static ConfigFileManager getInstance() {
		if (instance == null) {
			instance = new ConfigFileManager();
		}
		return instance;
	}

	public void enFile(String path, String imei) {
	}
}
