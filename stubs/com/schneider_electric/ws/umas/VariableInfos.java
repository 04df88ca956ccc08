// Stand-in for the PLC web service's variable description.
package com.schneider_electric.ws.umas;

public class VariableInfos {
	private String symbol;
	private long typeId;
	String address = "";
	int offset;
	boolean status;

	public void setSymbol(String s) { symbol = s; }
	public String getSymbol() { return symbol; }
	public void setTypeID(long t) { typeId = t; }
	public Long getTypeID() { return typeId; }
	public String getAddress() { return address; }
	public Integer getOffset() { return offset; }
	public boolean getStatus() { return status; }
}
