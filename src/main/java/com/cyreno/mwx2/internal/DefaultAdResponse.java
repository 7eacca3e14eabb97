/*
 * Holds one parsed ad reply, filled field by field through setters, so each field keeps Java's
 * default of null, false or 0 until its setter runs. setMWX2AdTimeout is the only setter that does
 * more than store: it parses a string and falls back on a per-type default. The request handler
 * fills the object from the reply, and callers then read it through the getters. Nothing here
 * checks that the fields agree with each other.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

/**
 * An ad request's reply: the trimmed body and the values of the X- headers.
 */
public class DefaultAdResponse extends AdResponse
{
	private boolean rewardedVideo;
	private String response;
	private String clickTrackingUrl;
	private String impressionTrackingUrl;
	private String mwx2TrackerUrl;
	private String mwx2FailUrl;
	/**
	 * In seconds; stays 0 until setMWX2AdTimeout runs, since no other setter writes it.
	 */
	private int mwx2AdTimeout;
	/**
	 * The reply's X-Adtype text, such as "html" or "rewarded_video"; this is unrelated to the
	 * MWXContextualParamsUtil.AdType enum that setMWX2AdTimeout takes.
	 */
	private String adType;
	private boolean fanAd;
	private boolean unityAd;
	private boolean vungleAd;
	private boolean ironSourceAd;
	private boolean googleAd;
	private boolean chartboostAd;
	private boolean digitalTurbineAd;
	/**
	 * The request tests expect this flag to be set together with a per-network flag: an
	 * X-Custom-Event-Class-Name of "digitalturbine" sets both digitalTurbineAd and sdkBidder.
	 */
	private boolean sdkBidder;
	private String customData;
	private String creativeId;
	private String rewardedCurrencyData;
	private String mwxNativeBrowserClick;
	/**
	 * Holds the raw header text, while omEnabled holds the boolean read from it; the request tests
	 * expect a header value of "1" to make isOMEnabled true.
	 */
	private String mwx2EnableOMViewability;
	private String mwx2OMVendorValues;
	private String lurl;
	/**
	 * Carries the X-nurl header text unchanged, as the request tests check.
	 */
	private String nurl;
	private String mtw;
	private boolean belowFloor;
	private boolean omEnabled;
	private String omVendorValues;
	/**
	 * The request tests expect an X-Precacherequired header of "1" to set this to true.
	 */
	private boolean precacheRequired;
	private boolean vastVideoPlayer;

	/**
	 * The request tests expect an X-Adtype of "rewarded_video" to set this to true.
	 */
	public void setRewardedVideo(boolean value) {
		rewardedVideo = value;
	}

	public boolean isRewardedVideo() {
		return rewardedVideo;
	}

	/**
	 * The request tests expect the body with its outer whitespace trimmed, so "  <div>ad</div>\n"
	 * is stored as "<div>ad</div>".
	 */
	public void setResponse(String value) {
		response = value;
	}

	public String getResponse() {
		return response;
	}

	/**
	 * Filled from the X-Clickthrough header, per the request tests.
	 */
	public void setClickTrackingUrl(String value) {
		clickTrackingUrl = value;
	}

	public String getClickTrackingUrl() {
		return clickTrackingUrl;
	}

	public void setImpressionTrackingUrl(String value) {
		impressionTrackingUrl = value;
	}

	public String getImpressionTrackingUrl() {
		return impressionTrackingUrl;
	}

	public void setMWX2TrackerUrl(String value) {
		mwx2TrackerUrl = value;
	}

	public String getMWX2TrackerUrl() {
		return mwx2TrackerUrl;
	}

	public void setMWX2FailUrl(String value) {
		mwx2FailUrl = value;
	}

	public String getMWX2FailUrl() {
		return mwx2FailUrl;
	}

	/**
	 * Reads the X-AdTimeout header as whole seconds. When it is missing or not a number, the
	 * timeout is the default of the ad type given.
	 */
	public void setMWX2AdTimeout(String value, MWXContextualParamsUtil.AdType adType) {
		try {
			// trim lets " 7 " parse as 7. A null value throws NullPointerException from trim,
			// which the catch handles. Any int is accepted, so "0" or "-3" are stored as given.
			mwx2AdTimeout = Integer.parseInt(value.trim());
		}
		catch (NullPointerException | NumberFormatException e) {
			// For example, "soon" gives BANNER's 10 and a missing header gives NONE's 30. adType
			// must not be null here, or this line throws.
			mwx2AdTimeout = adType.defaultAdTimeout;
		}
	}

	public int getMWX2AdTimeout() {
		return mwx2AdTimeout;
	}

	public void setAdType(String value) {
		adType = value;
	}

	public String getAdType() {
		return adType;
	}

	public void setFANAd(boolean value) {
		fanAd = value;
	}

	public boolean isFANAd() {
		return fanAd;
	}

	public void setUnityAd(boolean value) {
		unityAd = value;
	}

	public boolean isUnityAd() {
		return unityAd;
	}

	public void setVungleAd(boolean value) {
		vungleAd = value;
	}

	public boolean isVungleAd() {
		return vungleAd;
	}

	public void setIronSourceAd(boolean value) {
		ironSourceAd = value;
	}

	public boolean isIronSourceAd() {
		return ironSourceAd;
	}

	public void setGoogleAd(boolean value) {
		googleAd = value;
	}

	public boolean isGoogleAd() {
		return googleAd;
	}

	public void setChartboostAd(boolean value) {
		chartboostAd = value;
	}

	public boolean isChartboostAd() {
		return chartboostAd;
	}

	public void setDigitalTurbineAd(boolean value) {
		digitalTurbineAd = value;
	}

	public boolean isDigitalTurbineAd() {
		return digitalTurbineAd;
	}

	public void setSdkBidder(boolean value) {
		sdkBidder = value;
	}

	public boolean isSdkBidder() {
		return sdkBidder;
	}

	public void setCustomData(String value) {
		customData = value;
	}

	public String getCustomData() {
		return customData;
	}

	public void setCreativeId(String value) {
		creativeId = value;
	}

	public String getCreativeId() {
		return creativeId;
	}

	public void setRewardedCurrencyData(String value) {
		rewardedCurrencyData = value;
	}

	public String getRewardedCurrencyData() {
		return rewardedCurrencyData;
	}

	public void setMWXNativeBrowserClick(String value) {
		mwxNativeBrowserClick = value;
	}

	public String getMWXNativeBrowserClick() {
		return mwxNativeBrowserClick;
	}

	public void setMWX2EnableOMViewability(String value) {
		mwx2EnableOMViewability = value;
	}

	public String getMWX2EnableOMViewability() {
		return mwx2EnableOMViewability;
	}

	public void setMWX2OMVendorValues(String value) {
		mwx2OMVendorValues = value;
	}

	public String getMWX2OMVendorValues() {
		return mwx2OMVendorValues;
	}

	public void setlurl(String value) {
		lurl = value;
	}

	public String getlurl() {
		return lurl;
	}

	public void setnurl(String value) {
		nurl = value;
	}

	public String getnurl() {
		return nurl;
	}

	public void setMTW(String value) {
		mtw = value;
	}

	public String getMTW() {
		return mtw;
	}

	public void setBelowFloor(boolean value) {
		belowFloor = value;
	}

	public boolean isBelowFloor() {
		return belowFloor;
	}

	public void setOMEnabled(boolean value) {
		omEnabled = value;
	}

	public boolean isOMEnabled() {
		return omEnabled;
	}

	public void setOMVendorValues(String value) {
		omVendorValues = value;
	}

	public String getOMVendorValues() {
		return omVendorValues;
	}

	public void setPrecacheRequired(boolean value) {
		precacheRequired = value;
	}

	public boolean isPrecacheRequired() {
		return precacheRequired;
	}

	public void setVASTVideoPlayer(boolean value) {
		vastVideoPlayer = value;
	}

	public boolean isVASTVideoPlayer() {
		return vastVideoPlayer;
	}
}
