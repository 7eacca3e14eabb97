// Stand-in for the Inneractive SDK, which no registry here serves: loadAd answers at once, with
// no network and no rendering.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot
{
	public interface RequestListener
	{
		void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

		void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
	}

	private RequestListener requestListener;

	public void addUnitController(InneractiveAdViewUnitController controller) {
		controller.adSpot = this;
	}

	public void setRequestListener(RequestListener listener) {
		requestListener = listener;
	}

	/**
	 * Fails with NO_FILL when the payload is empty, else reports the ad as loaded.
	 */
	public void loadAd(String payload) {
		if (payload == null || payload.isEmpty()) {
			requestListener.onInneractiveFailedAdRequest(this, InneractiveErrorCode.NO_FILL);
		}
		else {
			requestListener.onInneractiveSuccessfulAdRequest(this);
		}
	}

	public void destroy() {
		requestListener = null;
	}
}
