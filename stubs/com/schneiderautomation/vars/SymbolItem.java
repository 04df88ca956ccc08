// Stand-in for the device communication library's symbol table entry (not the vendor's code).
package com.schneiderautomation.vars;

public class SymbolItem extends VarInfo {
	public SymbolItem(String name, String address, int maxStrLen, int dataType, short symbolType, boolean readOnly, String comment) {
		super(name, address, 0, maxStrLen, dataType, (short) 1, symbolType, readOnly, comment, null, null, null);
	}

	public String getComments() { return getComment(); }
}
