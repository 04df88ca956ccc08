// Stand-in for the device communication library's number monitor.
package com.schneiderautomation.factorycast;

public class MonitorNumber extends MonitorRef {
	public MonitorNumber(CommBean comm) { super(comm); }

	public Number getValue() { return (Number) value; }

	Object convert(Object m) {
		if (m instanceof Number) return getDatatype() == 8 ? (Object) Float.valueOf(((Number) m).floatValue()) : (Object) Long.valueOf(((Number) m).longValue());
		return Long.valueOf(0);
	}
}
