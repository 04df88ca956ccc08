// Stand-in for the device communication library's string monitor.
package com.schneiderautomation.factorycast;

public class MonitorString extends MonitorRef {
	public MonitorString(CommBean comm) { super(comm); setDatatype((short) 9); }

	Object convert(Object m) {
		String s = m == null ? "" : m.toString();
		return s.length() > getQuantity() ? s.substring(0, getQuantity()) : s;
	}
}
