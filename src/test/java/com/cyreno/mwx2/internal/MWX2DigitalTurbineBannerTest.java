/*
 * Loads MWX2DigitalTurbineBanner into a real MWX2Banner under Robolectric and records each
 * listener callback, in order, in heard. One test follows a payload through load, click and clear,
 * then sends a POST to TestServer to check that the click and impression reached the static BANNER
 * counts. The other test expects an empty payload to fail with NO_FILL and add no child view.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.AdType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MWX2DigitalTurbineBannerTest
{
	/**
	 * JUnit creates a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> heard = new ArrayList<>();

	private MWX2Banner banner() {
		MWX2Banner banner = new MWX2Banner(RuntimeEnvironment.getApplication());
		banner.setListener(new MWX2Banner.Listener() {
			@Override
			public void onBannerLoaded() {
				heard.add("loaded");
			}

			@Override
			public void onBannerFailed(String error) {
				heard.add("failed " + error);
			}

			@Override
			public void onBannerClicked() {
				heard.add("clicked");
			}
		});
		return banner;
	}

	@Test
	public void loadsClicksAndClearsTheAd() throws Exception {
		MWX2Banner banner = banner();

		assertTrue(banner.loadBidder(new MWX2DigitalTurbineBanner(), "<ad payload>"));
		assertEquals(List.of("loaded"), heard);
		assertEquals(1, banner.getChildCount());

		// The click on the bidder's view is expected to reach bidderClicked, which records the
		// click and tells the listener.
		banner.getChildAt(0).performClick();
		assertEquals(List.of("loaded", "clicked"), heard);
		try (TestServer server = new TestServer()) {
			DefaultRequestHandlerTest.handler(AdType.BANNER).httpPost(new RequestData(RuntimeEnvironment.getApplication(), "ua"), server.url());
			// Both values are expected to be 1 because bidderLoaded recorded one BANNER impression
			// and bidderClicked recorded one BANNER click.
			assertEquals(1, server.requestJson().getJSONObject("ext").getInt("clickrate"));
			assertEquals(1, server.requestJson().getJSONObject("ext").getInt("impdepth"));
		}

		banner.clearBidder();
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void anEmptyPayloadFails() {
		MWX2Banner banner = banner();

		banner.loadBidder(new MWX2DigitalTurbineBanner(), "");

		assertEquals(List.of("failed NO_FILL"), heard);
		assertEquals(0, banner.getChildCount());
	}
}
