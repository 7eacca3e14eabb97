// Stand-in for the Inneractive SDK, which no registry here serves: the one error its ad spot gives.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode
{
	NO_FILL
}
