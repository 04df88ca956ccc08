// Stand-in for the device communication library's setter: writes to the simulated PLC's memory.
package com.schneiderautomation.factorycast;

public abstract class SetRef {
	protected final Plc server;
	private String address;

	SetRef(Plc server) { this.server = server; }

	public void setAddress(String a) { address = a; }

	abstract Object value();

	public void sendValues() throws Exception {
		String key = server.key(address);
		if (key == null) throw new Exception("Invalid address " + address);
		server.write(key, value());
	}
}
