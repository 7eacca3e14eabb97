package com.cyreno.mwx2.internal.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONArray;

/**
 * Reads the device context that an ad request carries, and keeps per ad type the clicks,
 * impressions and last click-through domain of the ads shown before.
 */
public class MWXContextualParamsUtil
{
	public enum AdType
	{
		NONE(30),
		BANNER(10);

		/** Seconds an ad of this type may take when the reply gives no X-AdTimeout. */
		public final int defaultAdTimeout;

		AdType(int defaultAdTimeout) {
			this.defaultAdTimeout = defaultAdTimeout;
		}
	}

	private static final int[] clickCounts = new int[AdType.values().length];
	private static final long[] lastClicks = new long[AdType.values().length];
	private static final int[] impDepths = new int[AdType.values().length];
	private static final String[] lastDomains = new String[AdType.values().length];

	public static long getTotalInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static boolean isHeadsetPluggedIn(Context context) {
		for (AudioDeviceInfo device : audioManager(context).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
			switch (device.getType()) {
				case AudioDeviceInfo.TYPE_WIRED_HEADSET:
				case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
				case AudioDeviceInfo.TYPE_USB_HEADSET:
				case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
				case AudioDeviceInfo.TYPE_BLE_HEADSET:
					return true;
			}
		}
		return false;
	}

	public static int getBatteryPercentage(Context context) {
		return context.getSystemService(BatteryManager.class).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	public static boolean isDeviceCharging(Context context) {
		return context.getSystemService(BatteryManager.class).isCharging();
	}

	public static boolean isDeviceInPowerSaveMode(Context context) {
		return context.getSystemService(PowerManager.class).isPowerSaveMode();
	}

	public static boolean isDeviceNightModeEnabled(Context context) {
		int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return nightMode == Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Seconds since this process started.
	 */
	public static long getSessionDuration() {
		return (SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()) / 1000;
	}

	public static boolean isUnity() {
		try {
			Class.forName("com.unity3d.player.UnityPlayer");
			return true;
		}
		catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static boolean isInAirplaneMode(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static boolean isInDoNotDisturbMode(Context context) {
		// PRIORITY, NONE and ALARMS all hold back some notifications; ALL and UNKNOWN do not.
		return context.getSystemService(NotificationManager.class).getCurrentInterruptionFilter()
				> NotificationManager.INTERRUPTION_FILTER_ALL;
	}

	/**
	 * True when the ringer is silent or on vibrate.
	 */
	public static boolean getRingMuteStatus(Context context) {
		return audioManager(context).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * The cellular network technology of mobile data, or null where it can't tell.
	 */
	public static String radio(Context context) {
		try {
			switch (context.getSystemService(TelephonyManager.class).getDataNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_NR:
					return "nr";
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "lte";
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					return "hspa";
				case TelephonyManager.NETWORK_TYPE_UMTS:
					return "umts";
				case TelephonyManager.NETWORK_TYPE_EDGE:
					return "edge";
				case TelephonyManager.NETWORK_TYPE_GPRS:
					return "gprs";
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					return "cdma";
				default:
					return null;
			}
		}
		catch (SecurityException e) {
			// READ_PHONE_STATE not granted
			return null;
		}
	}

	/**
	 * The transport of the active network: wifi, cellular or ethernet, or null where it can't tell.
	 */
	public static String networkType(Context context) {
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
		if (capabilities == null) {
			return null;
		}
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			return "wifi";
		}
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
			return "cellular";
		}
		if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
			return "ethernet";
		}
		return null;
	}

	/**
	 * The product names of the audio output devices.
	 */
	public static JSONArray getAudioOutputs(Context context) {
		JSONArray outputs = new JSONArray();
		for (AudioDeviceInfo device : audioManager(context).getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
			outputs.put(String.valueOf(device.getProductName()));
		}
		return outputs;
	}

	/**
	 * The AudioDeviceInfo types of the audio output devices.
	 */
	public static JSONArray getAudioOutputTypes(Context context) {
		return audioDeviceTypes(context, AudioManager.GET_DEVICES_OUTPUTS);
	}

	/**
	 * The AudioDeviceInfo types of the audio input devices.
	 */
	public static JSONArray getAudioInputTypes(Context context) {
		return audioDeviceTypes(context, AudioManager.GET_DEVICES_INPUTS);
	}

	public static int getClickCount(AdType adType) {
		return clickCounts[adType.ordinal()];
	}

	/**
	 * When an ad of this type was last clicked, in milliseconds since the epoch, or 0.
	 */
	public static long getLastClicked(AdType adType) {
		return lastClicks[adType.ordinal()];
	}

	/**
	 * How many ads of this type were shown in this session.
	 */
	public static int getImpDepth(AdType adType) {
		return impDepths[adType.ordinal()];
	}

	public static void recordClick(AdType adType) {
		clickCounts[adType.ordinal()]++;
		lastClicks[adType.ordinal()] = System.currentTimeMillis();
	}

	public static void recordImpression(AdType adType) {
		impDepths[adType.ordinal()]++;
	}

	/**
	 * The host of the last click-through URL of this ad type, or null.
	 */
	public static String lastDomain(AdType adType) {
		return lastDomains[adType.ordinal()];
	}

	public static void setLastDomain(AdType adType, String clickThroughUrl) {
		lastDomains[adType.ordinal()] = clickThroughUrl == null ? null : Uri.parse(clickThroughUrl).getHost();
	}

	/**
	 * Nothing in this library records a skip yet: -1, no value.
	 */
	public static int lastSkip() {
		return -1;
	}

	/**
	 * Nothing in this library records a VAST click yet: -1, no value.
	 */
	public static int lastVastClickType() {
		return -1;
	}

	private static AudioManager audioManager(Context context) {
		return context.getSystemService(AudioManager.class);
	}

	private static JSONArray audioDeviceTypes(Context context, int flags) {
		JSONArray types = new JSONArray();
		for (AudioDeviceInfo device : audioManager(context).getDevices(flags)) {
			types.put(device.getType());
		}
		return types;
	}
}
