// Stand-in for the PLC web service's browse page.
package com.schneider_electric.ws.umas;

import java.util.Vector;

public class ScopeInfos {
	private final Vector varInfos;
	private final int nextIndex;

	ScopeInfos(Vector varInfos, int nextIndex) { this.varInfos = varInfos; this.nextIndex = nextIndex; }

	public Vector getVarInfos() { return varInfos; }
	public Integer getnextIndex() { return nextIndex; }
}
