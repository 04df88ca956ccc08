// Stand-in for the device communication library's string setter.
package com.schneiderautomation.factorycast;

public class SetString extends SetRef {
	private String value;
	private short quantity;

	public SetString(Plc server) { super(server); }

	public void setQuantity(short q) { quantity = q; }
	public void setValue(String v) { value = v; }

	Object value() { return value.length() > quantity ? value.substring(0, quantity) : value; }
}
