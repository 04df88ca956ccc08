// Stand-in for the device communication library's monitor: reports a memory value of the simulated PLC.
package com.schneiderautomation.factorycast;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class MonitorRef {
	protected final CommBean comm;
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private String address;
	private short quantity = 1, datatype;
	private boolean registered, subscribed;
	protected Object value;

	MonitorRef(CommBean comm) { this.comm = comm; }

	public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
	public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
	public String getAddress() { return address; }
	public void setAddress(String a) { address = a; }
	public short getQuantity() { return quantity; }
	public void setQuantity(short q) { quantity = q; }
	public short getDatatype() { return datatype; }
	public void setDatatype(short t) { datatype = t; }
	public boolean isRegistered() { return registered; }
	public boolean isSubscribed() { return subscribed; }

	public void register() {
		registered = true;
		comm.monitors.add(this);
		pcs.firePropertyChange("registered", false, true);
	}

	public void deregister() {
		comm.monitors.remove(this);
		registered = subscribed = false;
		value = null;
		pcs.firePropertyChange("registered", true, false);
	}

	abstract Object convert(Object memory);

	void poll() {
		String key = comm.getServer().key(address);
		if (key == null) {
			pcs.firePropertyChange("subscribeStatus", null, "Invalid address");
			return;
		}
		if (!subscribed) {
			subscribed = true;
			pcs.firePropertyChange("subscribeStatus", null, "");
		}
		Object v = convert(comm.getServer().read(key));
		Object old = value;
		value = v;
		pcs.firePropertyChange("value", old, v);
	}
}
