// Stand-in for the Inneractive SDK, which no registry here serves.
package com.fyber.inneractive.sdk.external;

public interface InneractiveUnitController
{
	class AdDisplayError
	{
	}
}
