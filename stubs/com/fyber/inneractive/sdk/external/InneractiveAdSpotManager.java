// Stand-in for the Inneractive SDK, which no registry here serves: it hands out ad spots and
// nothing more.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpotManager
{
	private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();

	public static InneractiveAdSpotManager get() {
		return instance;
	}

	public InneractiveAdSpot createSpot() {
		return new InneractiveAdSpot();
	}
}
