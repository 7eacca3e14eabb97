/*
 * Shows a banner ad for a bid payload through the DigitalTurbine Inneractive SDK, passing its
 * callbacks on to the inherited banner. processPayload creates a view controller and an ad spot,
 * links them, registers a request listener and starts loading the payload. A successful load binds
 * the controller to banner and reports bidderLoaded; a failed one destroys the spot and reports
 * bidderError. clearBanner tears both objects down. Of the view event callbacks, only clicks are
 * forwarded.
 */
package com.cyreno.mwx2.internal;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

public class MWX2DigitalTurbineBanner extends MWX2BannerBidder implements InneractiveAdViewEventsListener 
{
    private InneractiveAdViewUnitController bannerView;
    private InneractiveAdSpot bannerAdSpot;

    /**
     * Returns true once loading has started, not when the ad has loaded; the outcome arrives later
     * through the request listener, and false means setup threw first.
     */
    @Override
    public boolean processPayload()
    {
		try {
            bannerView = new InneractiveAdViewUnitController();
            bannerView.setEventsListener(this);

            bannerAdSpot = InneractiveAdSpotManager.get().createSpot();
            bannerAdSpot.addUnitController(bannerView);
            bannerAdSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
                @Override
                public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                    // Keeps the spot the SDK reports as loaded, so clearBanner destroys that one.
                    bannerAdSpot = inneractiveAdSpot;
                    bannerView.bindView(banner);
                    banner.bidderLoaded();
                }

                @Override
                public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                    // The spot is destroyed and nulled here, so a later clearBanner finds nothing
                    // left to destroy.
                    if (bannerAdSpot != null) {
                        bannerAdSpot.destroy();
                        bannerAdSpot = null;
                    }
                    banner.bidderError(inneractiveErrorCode.toString());
                }
            });
            bannerAdSpot.loadAd(payload);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return false;
		}

		return true;
    }

	@Override
	public void clearBanner() 
	{
		try {
			if (bannerAdSpot != null) {
				bannerAdSpot.destroy();
                bannerAdSpot = null;
			}

			if (bannerView != null) {
			    // The view is unbound from banner and its listener removed before destroy, so this
			    // object stops receiving its events.
			    bannerView.unbindView(banner);
                bannerView.setEventsListener(null);
                bannerView.destroy();
                bannerView = null;
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			// After a throw the view reference is dropped, so a later call does not work on it
			// again.
			bannerView = null;
		}
	}

    @Override
    public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
        banner.bidderClicked();
    }

    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
    }

    @Override
    public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
    }

    @Override
    public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
    }
}
