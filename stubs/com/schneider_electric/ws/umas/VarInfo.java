// Stand-in for the PLC web service's browsed variable.
package com.schneider_electric.ws.umas;

public class VarInfo {
	private final String name;
	private final long typeId;

	VarInfo(String name, long typeId) { this.name = name; this.typeId = typeId; }

	public String getvarName() { return name; }
	public Long getvarTypeId() { return typeId; }
}
