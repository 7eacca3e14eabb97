/*
 * Runs DefaultRequestHandler against a loopback TestServer under Robolectric. It checks how GET
 * replies turn into DefaultAdResponse fields and error codes, and what JSON a POST sends. setUp
 * gives each test a fresh server and RequestData. tearDown stops the server and clears the static
 * consent strings. The ext checks set device state through Robolectric shadows and then read back
 * the values that MWXContextualParamsUtil reports.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyreno.mwx2.MWXBidderInfo;
import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.MWXSettings;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestHandlerTest
{
	private TestServer server;
	private RequestData requestData;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// Later tests expect the server to have seen exactly this User-Agent.
		requestData = new RequestData(RuntimeEnvironment.getApplication(), "TestAgent/1.0");
	}

	@After
	public void tearDown() {
		server.close();
		// MWXSettings fields are static, so consent strings left set here would appear in every
		// later request.
		MWXSettings.tcfString = null;
		MWXSettings.addConsentString = null;
	}

	/**
	 * Package-visible and static so MWX2DigitalTurbineBannerTest can build the same handler. The
	 * builder and response handler have no members, so only adType changes how requests behave.
	 */
	static DefaultRequestHandler handler(AdType adType) {
		return new DefaultRequestHandler(new AdRequestUrlBuilder() {}, new AdResponseHandler() {}, adType);
	}

	@Test
	public void getReadsTheBodyAndHeaders() {
		// The leading spaces and trailing newline test the trim: the stored response must be
		// "<div>ad</div>".
		server.replyBody = "  <div>ad</div>\n";
		server.replyHeaders.put("X-Adtype", "html");
		server.replyHeaders.put("X-Clickthrough", "https://click.example.com/c");
		server.replyHeaders.put("X-AdTimeout", "7");
		server.replyHeaders.put("X-Custom-Event-Class-Name", "digitalturbine");
		server.replyHeaders.put("X-MWX-Enable-Om-Viewability", "1");
		server.replyHeaders.put("X-Precacherequired", "1");
		server.replyHeaders.put("X-nurl", "https://win.example.com/n");

		// httpGet is declared to return AdResponse; a successful reply is expected to be a
		// DefaultAdResponse so its header fields can be read.
		DefaultAdResponse response = (DefaultAdResponse) handler(AdType.BANNER).httpGet(requestData, server.url());

		assertNull(response.getErrorCode());
		assertEquals(server.url(), response.getUrl());
		assertEquals("<div>ad</div>", response.getResponse());
		assertEquals("TestAgent/1.0", server.userAgent);
		assertEquals("html", response.getAdType());
		assertEquals("https://click.example.com/c", response.getClickTrackingUrl());
		assertEquals(7, response.getMWX2AdTimeout());
		assertTrue(response.isDigitalTurbineAd());
		assertTrue(response.isSdkBidder());
		assertTrue(response.isOMEnabled());
		assertTrue(response.isPrecacheRequired());
		// No header here names a VAST player, so the flag keeps its false default.
		assertFalse(response.isVASTVideoPlayer());
		assertEquals("https://win.example.com/n", response.getnurl());
	}

	@Test
	public void getGivesNoFillWithoutAnAdAndAnInternalErrorForABadUrl() {
		// Three no-fill cases in turn: an X-Adtype of "clear" with a body, no X-Adtype at all, and
		// status 204 with an empty body.
		server.replyBody = "<div>ad</div>";
		server.replyHeaders.put("X-Adtype", "clear");
		assertEquals(MWXErrorCode.NO_FILL, handler(AdType.BANNER).httpGet(requestData, server.url()).getErrorCode());

		server.replyHeaders.clear();
		assertEquals(MWXErrorCode.NO_FILL, handler(AdType.BANNER).httpGet(requestData, server.url()).getErrorCode());

		server.replyHeaders.put("X-Adtype", "html");
		server.status = 204;
		// With an empty body, TestServer sends a length of -1, so the reply has no body.
		server.replyBody = "";
		assertEquals(MWXErrorCode.NO_FILL, handler(AdType.BANNER).httpGet(requestData, server.url()).getErrorCode());

		// A string that is not a URL gives INTERNAL_ERROR on GET, while the POST test below
		// expects SERVER_ERROR for the same string.
		assertEquals(MWXErrorCode.INTERNAL_ERROR, handler(AdType.BANNER).httpGet(requestData, "not a url").getErrorCode());
	}

	@Test
	public void repliesAreReadByTheirRules() {
		server.replyHeaders.put("X-Adtype", "rewarded_video");
		// "soon" is not a number, so the timeout falls back on BANNER's default of 10 seconds.
		server.replyHeaders.put("X-AdTimeout", "soon");
		server.replyBody = "<vast/>";
		DefaultAdResponse rewarded = (DefaultAdResponse) handler(AdType.BANNER).httpGet(requestData, server.url());
		assertTrue(rewarded.isRewardedVideo());
		assertEquals(AdType.BANNER.defaultAdTimeout, rewarded.getMWX2AdTimeout());

		// X-Adtype is still "rewarded_video", yet an empty body is expected to give no fill.
		server.replyBody = "";
		assertEquals(MWXErrorCode.NO_FILL, handler(AdType.BANNER).httpGet(requestData, server.url()).getErrorCode());
	}

	@Test
	public void postSendsConsentPostbidAndBidders() throws Exception {
		// These two settings are expected to be sent as the top-level keys tcfstring and
		// addtl_consent.
		MWXSettings.tcfString = "TCF-1";
		MWXSettings.addConsentString = "1~2.3";
		ArrayList<MWXBidderInfo> bidders = new ArrayList<>();
		bidders.add(new MWXBidderInfo("bidderA", new JSONObject().put("price", 1.5)));
		bidders.add(new MWXBidderInfo("bidderB", new JSONObject().put("token", "t")));
		DefaultRequestHandler handler = handler(AdType.BANNER);
		// Each bidder's name becomes a top-level key that holds its values, next to the postbid
		// object.
		handler.setBidderInfo(bidders);
		handler.setPostbidInfo(new JSONObject().put("floor", 2));
		server.replyBody = "<div>ad</div>";

		DefaultAdResponse response = (DefaultAdResponse) handler.httpPost(requestData, server.url());

		JSONObject sent = server.requestJson();
		assertEquals(android.os.Build.VERSION.RELEASE, sent.getString("osver"));
		// Only the form is checked: a sign followed by one or more digits, so "+0" passes and "5"
		// would fail.
		assertTrue(sent.getString("utcoffset").matches("[+-]\\d+"));
		assertEquals("TCF-1", sent.getString("tcfstring"));
		assertEquals("1~2.3", sent.getString("addtl_consent"));
		assertEquals(2, sent.getJSONObject("postbid").getInt("floor"));
		assertEquals(1.5, sent.getJSONObject("bidderA").getDouble("price"), 0);
		assertEquals("t", sent.getJSONObject("bidderB").getString("token"));
		JSONObject ext = sent.getJSONObject("ext");
		// Only presence is checked for these keys, since disk, session and click values differ
		// from run to run.
		for (String key : new String[] {"apilevel", "devicename", "totaldisk", "diskspace", "sessionduration",
				"clickrate", "lastclick", "impdepth", "inputlanguage"}) {
			assertTrue(key, ext.has(key));
		}
		assertEquals("native", ext.getString("fmwname"));
		assertEquals("TestAgent/1.0", server.userAgent);
		assertNull(response.getErrorCode());
		assertEquals("<div>ad</div>", response.getResponse());
	}

	@Test
	public void postExtReadsTheDeviceState() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// "+night" sets the night bits of uiMode, so isDeviceNightModeEnabled sees
		// UI_MODE_NIGHT_YES.
		RuntimeEnvironment.setQualifiers("+night");
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
		shadowOf(app.getSystemService(BatteryManager.class)).setIsCharging(true);
		// SILENT is not RINGER_MODE_NORMAL, so getRingMuteStatus returns true.
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// PRIORITY is greater than INTERRUPTION_FILTER_ALL, so isInDoNotDisturbMode returns true.
		app.getSystemService(NotificationManager.class).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
		// A wired headset is one of the types isHeadsetPluggedIn looks for, and its type number
		// becomes the first entry of audiooutputtypes.
		shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(List.of(headset));
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// networkType checks wifi first, and the active network is given only the wifi transport.
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
		// radio returns null on SecurityException, so this permission must be granted for "lte" to
		// come back.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

		handler(AdType.BANNER).httpPost(requestData, server.url());

		JSONObject ext = server.requestJson().getJSONObject("ext");
		assertTrue(ext.getBoolean("darkmode"));
		assertTrue(ext.getBoolean("airplane"));
		assertEquals(42, ext.getInt("batterylevel"));
		assertTrue(ext.getBoolean("charging"));
		assertTrue(ext.getBoolean("ringmute"));
		assertTrue(ext.getBoolean("dnd"));
		assertTrue(ext.getBoolean("headset"));
		assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, ext.getJSONArray("audiooutputtypes").getInt(0));
		assertEquals("wifi", ext.getString("networktype"));
		assertEquals("lte", ext.getString("radio"));
	}

	@Test
	public void postGivesServerErrorsAndNothingForAdTypeNone() throws Exception {
		server.status = 500;
		server.replyBody = "oops";
		assertEquals(MWXErrorCode.SERVER_ERROR, handler(AdType.BANNER).httpPost(requestData, server.url()).getErrorCode());
		// The same non-URL string that GET reports as INTERNAL_ERROR gives SERVER_ERROR on POST.
		assertEquals(MWXErrorCode.SERVER_ERROR, handler(AdType.BANNER).httpPost(requestData, "not a url").getErrorCode());
		server.status = 200;
		// The server declares a chunked body and drops the connection partway through; even with
		// status 200 this is expected to end as SERVER_ERROR.
		server.cutBody = true;
		assertEquals(MWXErrorCode.SERVER_ERROR, handler(AdType.BANNER).httpPost(requestData, server.url()).getErrorCode());
		// Reset so the NONE request below gets a complete reply.
		server.cutBody = false;

		DefaultRequestHandler none = handler(AdType.NONE);
		ArrayList<MWXBidderInfo> bidders = new ArrayList<>();
		bidders.add(new MWXBidderInfo("bidderA", new JSONObject()));
		none.setBidderInfo(bidders);
		// Cleared so that a body left from an earlier call can't satisfy the checks below.
		server.requestBody = null;
		// With AdType.NONE, httpPost is expected to return null and still send a request, but
		// without bidder keys and without clickrate in ext.
		assertNull(none.httpPost(requestData, server.url()));
		JSONObject sent = server.requestJson();
		assertFalse(sent.has("bidderA"));
		assertFalse(sent.getJSONObject("ext").has("clickrate"));
	}

	@Test
	public void postCarriesTheLastClickThroughDomain() throws Exception {
		server.replyBody = "<div>ad</div>";
		server.replyHeaders.put("X-Clickthrough", "https://shop.example.com/item?id=3");
		handler(AdType.BANNER).httpPost(requestData, server.url());

		handler(AdType.BANNER).httpPost(requestData, server.url());

		assertEquals("shop.example.com", server.requestJson().getJSONObject("ext").getString("lastdomain"));
	}
}
