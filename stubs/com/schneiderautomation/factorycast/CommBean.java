// Stand-in for the device communication bean: connects to the simulated PLC and polls its monitors.
package com.schneiderautomation.factorycast;

import com.schneiderautomation.namespace.NameSpace;
import com.schneiderautomation.namespace.VarLookupInterface;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommBean {
	private static Plc plc;
	private final Plc server = device();
	private NameSpace lookup;
	private int pollingDelay = 200;
	private Thread poller;
	final List<MonitorRef> monitors = new CopyOnWriteArrayList<>();

	static synchronized Plc device() {
		if (plc == null) plc = new Plc();
		return plc;
	}

	public Plc getServer() { return server; }
	public CommBean getAdaptor() { return this; }

	public void connect(String host, boolean wait) throws Exception {
		InetAddress.getByName(host);
		lookup = new NameSpace(server.namespace);
	}

	public void disconnect() { lookup = null; }

	// null while not connected
	public VarLookupInterface getVarLookup() {
		return lookup;
	}

	public void setPollingDelay(int delay) { pollingDelay = delay; }

	public synchronized void start() throws Exception {
		if (lookup == null) throw new Exception("not connected");
		if (poller != null) return;
		poller = new Thread(() -> {
			try {
				while (true) {
					for (MonitorRef m : monitors) m.poll();
					Thread.sleep(pollingDelay);
				}
			} catch (InterruptedException e) {
			}
		});
		poller.setDaemon(true);
		poller.start();
	}

	public synchronized void stop() throws Exception {
		if (poller != null) { poller.interrupt(); poller.join(); poller = null; }
	}
}
