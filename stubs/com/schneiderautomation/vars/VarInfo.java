// Stand-in for the device communication library's variable description (not the vendor's code).
package com.schneiderautomation.vars;

public class VarInfo {
	private final String name, address, comment;
	private final int dataType, maxStrLen;
	private final short variableType, symbolType;
	private final boolean readOnly;

	public VarInfo(String name, String address, long id, int maxStrLen, int dataType, short variableType,
			short symbolType, boolean readOnly, String comment, String unit, String initValue, String extra) {
		this.name = name; this.address = address; this.maxStrLen = maxStrLen; this.dataType = dataType;
		this.variableType = variableType; this.symbolType = symbolType; this.readOnly = readOnly;
		this.comment = comment == null ? "" : comment;
	}

	public String getName() { return name; }
	public String getAddress() { return address; }
	public int getDataType() { return dataType; }
	public short getVariableType() { return variableType; }
	public short getSymbolType() { return symbolType; }
	public boolean isReadOnly() { return readOnly; }
	public String getComment() { return comment; }
	public short getMaxStrLen() { return (short) maxStrLen; }
}
