/*
 * Sends ad requests and turns the server's reply into a DefaultAdResponse. httpGet fetches a URL,
 * while httpPost sends a JSON body of device context, consent strings, optional postbid data and
 * per-bidder entries. Both read the X-Adtype header to choose between no fill and handing the open
 * connection to processResponse, which reads the body and copies tracking and mediation headers
 * onto the response. The bidder and postbid setters must be called before httpPost for their data
 * to be sent. The adType given at construction decides whether ad-specific fields, the URL and a
 * response object are produced. Both request methods disconnect the connection in a finally block.
 */
package com.cyreno.mwx2.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.cyreno.mwx2.MWXBidderInfo;
import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.MWXSettings;
import com.cyreno.mwx2.internal.util.HttpUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultRequestHandler extends AdRequestHandler
{
	/**
	 * Each entry is written into the POST body as its own top-level key; null leaves all bidders
	 * out.
	 */
	private ArrayList<MWXBidderInfo> bidderInfo;
	/**
	 * NONE leaves out the ad-specific body fields and the bidder keys, and makes httpPost return
	 * null after a successful post.
	 */
	private MWXContextualParamsUtil.AdType adType;
	/**
	 * Sent under the "postbid" key only when non-null.
	 */
	private JSONObject postbidInfo;

	public DefaultRequestHandler(AdRequestUrlBuilder builder, AdResponseHandler handler, MWXContextualParamsUtil.AdType adType) {
		super(builder, handler);
		this.adType = adType;
	}

	public void setBidderInfo(ArrayList<MWXBidderInfo> value) {
		bidderInfo = value;
	}

	public void setPostbidInfo(JSONObject bidInfo) {
		postbidInfo = bidInfo;
	}

	/**
	 * A missing X-Adtype header, the value "clear" or a 204 status gives NO_FILL. Any other type
	 * goes to processResponse, which also handles non-200 codes. Any exception yields
	 * INTERNAL_ERROR with the exception attached.
	 */
	@Override
	public AdResponse httpGet(RequestData requestData, String urlStr)
	{
		DefaultAdResponse response = new DefaultAdResponse();
		HttpURLConnection connection = null;

		try {
			response.setUrl(urlStr);
			connection = HttpUtil.getHttpUrlConnection(
					urlStr,
					requestData.getUserAgent());

			String adTypeHeader = connection.getHeaderField("X-Adtype");

			if (adTypeHeader == null || adTypeHeader.equals("clear") || connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
				response.setErrorCode(MWXErrorCode.NO_FILL);
			}
			else {
				if (adTypeHeader.equals("rewarded_video")) {
					response.setRewardedVideo(true);
				}

				// The return is inside the try, so the finally still disconnects after
				// processResponse has read the body.
				return processResponse(connection, response, adTypeHeader);
			}
		}
		catch (Exception e) {
			response.setException(e);
			response.setErrorCode(MWXErrorCode.INTERNAL_ERROR);
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Builds the JSON body, posts it, then sorts the reply: "clear" or 204 gives NO_FILL, another
	 * non-200 code gives SERVER_ERROR, and a 200 goes to processResponse. Unlike httpGet, a
	 * missing X-Adtype header is not by itself a no fill.
	 */
	@Override
	public AdResponse httpPost(RequestData requestData, String urlStr) {
		DefaultAdResponse response = new DefaultAdResponse();
		JSONObject postData = null;
		HttpURLConnection connection = null;

		// A request is specified by an HTTP request URL and a request method.
		try {
			 if (this.adType != MWXContextualParamsUtil.AdType.NONE) {
				 response.setUrl(urlStr);
			 }

		/*
		   Next add the post data
		*/
			// get languages property for user language
			JSONArray languages = new JSONArray();
			// Every configured locale adds its lowercase language code, e.g. en_US and de_DE give
			// ["en","de"]; Locale.US keeps the lowercasing independent of the default locale.
			LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
			for (int i = 0; i < locales.size(); i++)
				languages.put(locales.get(i).getLanguage().toLowerCase(Locale.US));

			// get contextual params from util
			Context context = requestData.getContext();
			JSONObject extendedBody = new JSONObject();
				extendedBody.put("apilevel", Build.VERSION.SDK_INT);
				extendedBody.put("devicename", Build.MODEL);
				extendedBody.put("totaldisk", MWXContextualParamsUtil.getTotalInternalMemorySize());
				extendedBody.put("diskspace", MWXContextualParamsUtil.getAvailableInternalMemorySize());
				extendedBody.put("headset", MWXContextualParamsUtil.isHeadsetPluggedIn(context));
				extendedBody.put("batterylevel", MWXContextualParamsUtil.getBatteryPercentage(context));
				extendedBody.put("charging", MWXContextualParamsUtil.isDeviceCharging(context));
				extendedBody.put("batterysaver", MWXContextualParamsUtil.isDeviceInPowerSaveMode(context));
				extendedBody.put("darkmode", MWXContextualParamsUtil.isDeviceNightModeEnabled(context));
				extendedBody.put("sessionduration", MWXContextualParamsUtil.getSessionDuration());
				extendedBody.put("fmwname", MWXContextualParamsUtil.isUnity() ? "unity" : "native");

				// Click rate, last click and impression depth are read per ad type, so they are
				// omitted when there is none.
				if (this.adType != MWXContextualParamsUtil.AdType.NONE) {
					extendedBody.put("clickrate", MWXContextualParamsUtil.getClickCount(this.adType));
					extendedBody.put("lastclick", MWXContextualParamsUtil.getLastClicked(this.adType));
					extendedBody.put("impdepth", MWXContextualParamsUtil.getImpDepth(this.adType));
				}

				extendedBody.put("airplane", MWXContextualParamsUtil.isInAirplaneMode(context));
				extendedBody.put("dnd", MWXContextualParamsUtil.isInDoNotDisturbMode(context));
				extendedBody.put("ringmute", MWXContextualParamsUtil.getRingMuteStatus(context));
				extendedBody.put("inputlanguage", languages);
				
				// Optional values from here on are added only when present: strings when
				// non-empty, ints when not the -1 marker, arrays when non-empty.
				String radio = MWXContextualParamsUtil.radio(context);
				if (radio != null && radio.length() > 0) {
					extendedBody.put("radio", radio);
				}

				String networkType = MWXContextualParamsUtil.networkType(context);
				if (networkType != null && networkType.length() > 0) {
					extendedBody.put("networktype", networkType);
				}

				// Returns what processResponse stored for this ad type from the X-Clickthrough
				// header of its last filled reply.
				String lastDomain = MWXContextualParamsUtil.lastDomain(this.adType);
				if (lastDomain != null && lastDomain.length() > 0) {
					extendedBody.put("lastdomain", lastDomain);
				}

				int lastSkip = MWXContextualParamsUtil.lastSkip();
				if (lastSkip != -1) {
					extendedBody.put("lastskip", lastSkip);
				}

				int lastVastClickType = MWXContextualParamsUtil.lastVastClickType();
				if (lastVastClickType != -1) {
					extendedBody.put("lastclicktype", lastVastClickType);
				}

			JSONArray audioOutputs = MWXContextualParamsUtil.getAudioOutputs(context);
			if (audioOutputs != null && audioOutputs.length() > 0) {
				extendedBody.put("audiooutputs", audioOutputs);
			}

			JSONArray audioOutputTypes = MWXContextualParamsUtil.getAudioOutputTypes(context);
			if (audioOutputTypes != null && audioOutputTypes.length() > 0) {
				extendedBody.put("audiooutputtypes", audioOutputTypes);
			}

			JSONArray audioInputTypes = MWXContextualParamsUtil.getAudioInputTypes(context);
			if (audioInputTypes != null && audioInputTypes.length() > 0) {
				extendedBody.put("audioinputtypes", audioInputTypes);
			}

			postData = new JSONObject();
			postData.put("osver", Build.VERSION.RELEASE);
			TimeZone tz = TimeZone.getDefault();
			// The offset for the current instant includes daylight saving. It is in milliseconds
			// and becomes signed whole minutes, e.g. -18000000 ms gives "-300" and 19800000 ms
			// gives "+330".
			int offset = tz.getOffset(new Date().getTime());
			int offset_pos = Math.abs(offset / (60 * 1000));
			String offset_str = (offset >= 0) ? ("+" + offset_pos) : ("-" + offset_pos);
			postData.put("utcoffset", offset_str);
			if (MWXSettings.tcfString != null) {
				postData.put("tcfstring", MWXSettings.tcfString);
			}

			if (MWXSettings.addConsentString != null) {
				postData.put("addtl_consent", MWXSettings.addConsentString);
			}

			if (postbidInfo != null) {
				postData.put("postbid", postbidInfo);
			}

			postData.put("ext", extendedBody);

			// add the bidder data to the post data
			if (adType != MWXContextualParamsUtil.AdType.NONE) {
				if (bidderInfo != null) {
					// Each bidder becomes a top-level key holding its values.
					for (MWXBidderInfo bidder : bidderInfo) {
						// JSONObject.put replaces an existing key, so a bidder named like an
						// earlier key or another bidder overwrites it; the last one wins.
						postData.put(bidder.name, bidder.values);
					}
				}
			}

	        // Constructing a URL throws on a malformed string before any connection is opened; the
	        // catch below turns that into the failure result.
	        new URL(urlStr);
	        connection = HttpUtil.getHttpUrlConnection(
	                urlStr,
	                requestData.getUserAgent());
	        connection.setRequestMethod("POST");
	        connection.setRequestProperty("Content-Type", "application/json; utf-8");
	        connection.setDoOutput(true);
	        OutputStream os = connection.getOutputStream();
			// The body is encoded as UTF-8 bytes and written in full before the status is read.
			byte[] input = postData.toString().getBytes("utf-8");
			os.write(input, 0, input.length);

			// Reading the status code completes sending the body and waits for the reply.
			int responsecode = connection.getResponseCode();
			// without an ad type there is no ad response to process
			if (adType == MWXContextualParamsUtil.AdType.NONE) {
				return null;
			}
			// check the ad type header
			String adTypeHeader = connection.getHeaderField("X-Adtype");
			// A null header is allowed here; only the explicit "clear" value or a 204 means no
			// fill.
			if ((adTypeHeader != null && adTypeHeader.equals("clear")) || responsecode == HttpURLConnection.HTTP_NO_CONTENT) {
				response.setErrorCode(MWXErrorCode.NO_FILL);
			}
			else if (responsecode != HttpURLConnection.HTTP_OK) {
				Log.e("MWX2", "http response code =" + responsecode);
				response.setErrorCode(MWXErrorCode.SERVER_ERROR);
			}
			else {
				if (adTypeHeader != null && adTypeHeader.equals("rewarded_video")) {
					response.setRewardedVideo(true);
				}
				return processResponse(connection, response, adTypeHeader);
			}
		}
		catch (Throwable e) {
			// Any Throwable, including a malformed URL or a JSON error, becomes SERVER_ERROR for
			// ad requests; with NONE no error code is set and the bare response is returned.
			if (this.adType != MWXContextualParamsUtil.AdType.NONE) {
				response.setErrorCode(MWXErrorCode.SERVER_ERROR);
			}
			e.printStackTrace();
		}
		finally {
			if (connection != null) {
				try {
					connection.disconnect();
				}
				catch (Throwable ignored) {
				}
			}
		}

	    return response;
	}

	/**
	 * Reads the body of a 200 reply and copies the tracking, mediation, auction and flag headers
	 * onto the response, but only when a response handler is set. A non-200 code gives
	 * SERVER_ERROR. An empty body gives NO_FILL, so a 200 with nothing in it counts as no ad.
	 */
	private DefaultAdResponse processResponse(HttpURLConnection connection,
		DefaultAdResponse response, String adTypeHeader)
	{
		BufferedInputStream inputStream = null;

		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK 
				&& getResponseHandler() != null) {
				String clickTracking = connection.getHeaderField("X-Clickthrough");
				String imp = connection.getHeaderField("X-Imptracker");
				String mwx2_tracker = connection.getHeaderField("X-MWX-Tracker");
				String mwx2_fail_url = connection.getHeaderField("X-Failurl");
				String mwx2_adtimeout = connection.getHeaderField("X-AdTimeout");
				String precacheRequired = connection.getHeaderField("X-Precacherequired");
				String vastPlayer = connection.getHeaderField("X-Vastvideoplayer");
				String customEventClass = connection.getHeaderField("X-Custom-Event-Class-Name");
				String customEventData =  connection.getHeaderField("X-Custom-Event-Class-Data");
				String mwxNativeBrowserClick =  connection.getHeaderField("MWX-Native-Browser-Click");
				String creativeId = connection.getHeaderField("X-CreativeId");
				String rewardedCurrencyData = connection.getHeaderField("x-rewarded-currencies");
				String mwx2EnableOMViewability = connection.getHeaderField("X-MWX-Enable-Om-Viewability");
				String mwx2OMVendorValues = connection.getHeaderField("X-MWX-Om-Vendor-Values");
				String lurl = connection.getHeaderField("X-lurl");
				String nurl = connection.getHeaderField("X-nurl");
				String minToWin = connection.getHeaderField("X-AUCTION_MIN_TO_WIN");
				String belowFloorStr = connection.getHeaderField("X-below-floor");
				// Only the exact string "1" counts as true; an absent or any other value is false.
				// The OM, precache and VAST flags below follow the same rule.
				boolean belowFloor = belowFloorStr != null && belowFloorStr.equals("1");
				boolean isFANCustomEvent = false;
				boolean isUnityCustomEvent = false;
				boolean isVungleCustomEvent = false;
				boolean isIronSourceCustomEvent = false;
				boolean isGoogleCustomEvent = false;
				boolean isChartboostCustomEvent = false;
				boolean isDigitalTurbineCustomEvent = false;
				boolean isCustomEvent = false;
				// A class name longer than one character marks the reply as coming from an SDK
				// bidder. Each specific flag matches one fixed name, so an unknown name sets only
				// isCustomEvent.
				if (customEventClass != null && customEventClass.length() > 1) {
					isFANCustomEvent = customEventClass.equals("com.cyreno.mwx.FacebookInterstitial") || customEventClass.equals("com.mopub.mobileads.FacebookInterstitial");
					isUnityCustomEvent = customEventClass.equals("unity");
					isVungleCustomEvent = customEventClass.equals("vungle");
					isIronSourceCustomEvent = customEventClass.equals("ironsource");
					isGoogleCustomEvent = customEventClass.equals("google");
					isChartboostCustomEvent = customEventClass.equals("chartboost");
					isDigitalTurbineCustomEvent = customEventClass.equals("digitalturbine");
					isCustomEvent = true;
				}

				ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
				byte[] buffer = new byte[8092];
				inputStream = new BufferedInputStream(
					connection.getInputStream());

				// Reads until end of stream, skipping zero-length reads, so the whole body is held
				// in memory before it is decoded.
				while (true) {
					int bytesRead = inputStream.read(buffer);

					if (bytesRead == -1) {
						break;
					}
					else if (bytesRead > 0) {
						responseBody.write(buffer, 0, bytesRead);
					}
				}

				// set response data and headers
				if (responseBody.size() == 0) {
					response.setErrorCode(MWXErrorCode.NO_FILL);
				}
				else {
					// have a response to report
					response.setResponse(responseBody.toString("utf-8").trim());
					// The headers are copied only on this filled path; a NO_FILL response carries
					// none of them.
					response.setClickTrackingUrl(clickTracking);
					response.setImpressionTrackingUrl(imp);
					response.setMWX2TrackerUrl(mwx2_tracker);
					response.setMWX2FailUrl(mwx2_fail_url);
					response.setMWX2AdTimeout(mwx2_adtimeout, this.adType);
					response.setAdType(adTypeHeader);
					response.setFANAd(isFANCustomEvent);
					response.setUnityAd(isUnityCustomEvent);
					response.setVungleAd(isVungleCustomEvent);
					response.setIronSourceAd(isIronSourceCustomEvent);
					response.setGoogleAd(isGoogleCustomEvent);
					response.setChartboostAd(isChartboostCustomEvent);
					response.setDigitalTurbineAd(isDigitalTurbineCustomEvent);
					response.setSdkBidder(isCustomEvent);
					response.setCustomData(customEventData);
					response.setCreativeId(creativeId);
					response.setRewardedCurrencyData(rewardedCurrencyData);
					response.setMWXNativeBrowserClick(mwxNativeBrowserClick);
					response.setMWX2EnableOMViewability(mwx2EnableOMViewability);
					response.setMWX2OMVendorValues(mwx2OMVendorValues);
					response.setlurl(lurl);
					response.setnurl(nurl);
					response.setMTW(minToWin);
					response.setBelowFloor(belowFloor);

					if (mwx2EnableOMViewability != null && mwx2EnableOMViewability.equals("1")) {
						response.setOMEnabled(true);
					}
					else {
						response.setOMEnabled(false);
					}

					response.setOMVendorValues(mwx2OMVendorValues);

					if (precacheRequired != null && precacheRequired.equals("1")) {
						response.setPrecacheRequired(true);
					}
					else {
						response.setPrecacheRequired(false);
					}

					if (vastPlayer != null && vastPlayer.equals("1")) {
						response.setVASTVideoPlayer(true);
					}
					else {
						response.setVASTVideoPlayer(false);
					}

					// Remembers the click-through URL for this ad type so the next POST can send
					// it as lastdomain.
					MWXContextualParamsUtil.setLastDomain(this.adType, clickTracking);
				}
			}
			else if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Reached only for a non-200 code; a 200 with no response handler leaves the
				// response without an error code.
				response.setErrorCode(MWXErrorCode.SERVER_ERROR);
			}
		} 
		catch (Throwable e) {
			// The reply broke off while it was read: no ad came.
			response.setErrorCode(MWXErrorCode.SERVER_ERROR);
			e.printStackTrace();
		}
		finally {
			// Closing errors are only printed, so they never replace the result already set on the
			// response.
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return response;
	}
}
