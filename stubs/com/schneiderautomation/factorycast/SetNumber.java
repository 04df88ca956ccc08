// Stand-in for the device communication library's number setter.
package com.schneiderautomation.factorycast;

public class SetNumber extends SetRef {
	private Number value;

	public SetNumber(Plc server) { super(server); }

	public void setDatatype(short t) { }
	public void setValue(Number v) { value = v; }

	Object value() { return Double.valueOf(value.doubleValue()); }
}
