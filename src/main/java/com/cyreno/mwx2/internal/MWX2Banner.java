package com.cyreno.mwx2.internal;

import android.content.Context;
import android.widget.FrameLayout;

import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

/**
 * The banner that a bidder's ad view is bound into. It tells the app's listener of load, error
 * and click, and records impressions and clicks for the next ad request.
 */
public class MWX2Banner extends FrameLayout
{
	public interface Listener
	{
		void onBannerLoaded();

		void onBannerFailed(String error);

		void onBannerClicked();
	}

	private MWX2BannerBidder bidder;
	private Listener listener;

	public MWX2Banner(Context context) {
		super(context);
	}

	public void setListener(Listener value) {
		listener = value;
	}

	/**
	 * Clears the bidder held before, then has the new one load the payload into this banner.
	 */
	public boolean loadBidder(MWX2BannerBidder newBidder, String payload) {
		clearBidder();
		bidder = newBidder;
		bidder.banner = this;
		bidder.payload = payload;
		return bidder.processPayload();
	}

	public void clearBidder() {
		if (bidder != null) {
			bidder.clearBanner();
			bidder = null;
		}
	}

	public void bidderLoaded() {
		MWXContextualParamsUtil.recordImpression(MWXContextualParamsUtil.AdType.BANNER);
		if (listener != null) {
			listener.onBannerLoaded();
		}
	}

	public void bidderError(String error) {
		if (listener != null) {
			listener.onBannerFailed(error);
		}
	}

	public void bidderClicked() {
		MWXContextualParamsUtil.recordClick(MWXContextualParamsUtil.AdType.BANNER);
		if (listener != null) {
			listener.onBannerClicked();
		}
	}
}
