// Stand-in for the Inneractive SDK, which no registry here serves: the events of a shown ad view.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener
{
	void onAdImpression(InneractiveAdSpot adSpot);

	void onAdClicked(InneractiveAdSpot adSpot);

	void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

	void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);

	void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error);

	void onAdExpanded(InneractiveAdSpot adSpot);

	void onAdResized(InneractiveAdSpot adSpot);

	void onAdCollapsed(InneractiveAdSpot adSpot);
}
