// Stand-in for the device communication library's namespace: the symbols the simulated PLC exports.
package com.schneiderautomation.namespace;

import com.schneiderautomation.vars.VarInfo;
import java.util.Enumeration;
import java.util.Map;

public class NameSpace implements VarLookupInterface {
	private final Map<String, VarInfo> symbols;

	public NameSpace(Map<String, VarInfo> symbols) { this.symbols = symbols; }

	public VarInfo get(String name) { return symbols.get(name); }

	/** inputs (%I) and constants (%K) can't be written */
	public boolean isReadOnly(String address, int numRefs) {
		return address == null || address.startsWith("%I") || address.startsWith("%K");
	}

	public Enumeration getSymbols() { return java.util.Collections.enumeration(symbols.values()); }
}
