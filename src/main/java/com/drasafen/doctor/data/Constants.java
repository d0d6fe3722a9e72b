package com.drasafen.doctor.data;

/**
 * App-wide settings and storage paths (paths are relative to external storage).
 */
public class Constants {

	public static final String imageSuffix = ".png";

	public static class AppConfig {
		/** The server address setting; tests point it at their own server. */
		public static String serverUrl = "http://127.0.0.1:8080/api";
		public static String hospitalId = "1";
		public static String platform = "android";
		/** The push client id, filled by AppUtils.getClientId. */
		public static String token = null;
	}

	public static class StoragePaths {
		public static final String rootDir = "/doctor/";
		public static final String imagesDir = "/doctor/images/";
		public static final String headDir = "/doctor/head/";
	}
}
