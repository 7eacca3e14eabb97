// Stand-in for the Inneractive SDK, which no registry here serves: bindView shows a plain grey
// view in place of the ad, and a click on it reaches the events listener.
package com.fyber.inneractive.sdk.external;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController implements InneractiveUnitController
{
	InneractiveAdSpot adSpot;
	private InneractiveAdViewEventsListener eventsListener;
	private View adView;

	public void setEventsListener(InneractiveAdViewEventsListener listener) {
		eventsListener = listener;
	}

	public void bindView(ViewGroup parent) {
		adView = new View(parent.getContext());
		adView.setBackgroundColor(Color.LTGRAY);
		adView.setOnClickListener(view -> {
			if (eventsListener != null) {
				eventsListener.onAdClicked(adSpot);
			}
		});
		parent.addView(adView);
	}

	public void unbindView(ViewGroup parent) {
		parent.removeView(adView);
	}

	public void destroy() {
		adView = null;
		adSpot = null;
	}
}
