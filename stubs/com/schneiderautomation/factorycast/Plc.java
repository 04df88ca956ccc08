// Stand-in for the PLC itself: an in-process simulated device. Its symbols, addresses, types and
// memory come from the data file plc.txt (name;address;type;flags;value;comment, flags r = read-only,
// d = in the data dictionary only).
package com.schneiderautomation.factorycast;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.factorycast.comm.UtilInterface;
import com.schneiderautomation.vars.SymbolItem;
import com.schneiderautomation.vars.VarInfo;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Plc implements UtilInterface {
	private static final Pattern ADDRESS = Pattern.compile("%?([MSKIQ])([WDF]?)(\\d+)((\\.\\d+)*)");
	final Map<String, VarInfo> namespace = new LinkedHashMap<>();
	public final Map<String, VarInfo> dictionary = new LinkedHashMap<>();
	private final Map<String, Object> memory = new LinkedHashMap<>();

	public Plc() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(Plc.class.getResourceAsStream("/plc.txt"), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(";", 6);
				if (f.length < 6 || line.startsWith("#")) continue;
				boolean located = !f[1].equals("UNLOCATED");
				String address = located ? normalizeAddress(f[1]) : "";
				short type = DT.toDT(f[2]);
				VarInfo v = new SymbolItem(f[0], address, type == 9 ? f[4].length() + 8 : 0, type,
						(short) (located ? 1 : 2), f[3].contains("r"), f[5]);
				dictionary.put(f[0], v);
				if (!f[3].contains("d")) namespace.put(f[0], v);
				memory.put(located ? address : f[0], type == 9 ? f[4] : (Object) Double.valueOf(f[4]));
			}
		} catch (Exception e) {
			throw new IllegalStateException("plc.txt: " + e.getMessage());
		}
	}

	public boolean isDataDictionaryEnabled() { return true; }
	public boolean isDebugModeEnabled() { return false; }
	public UtilInterface getUtil() { return this; }

	/** memory key of a symbol or an address, null if unknown */
	synchronized String key(String ref) {
		VarInfo v = dictionary.get(ref);
		if (v != null) return v.getSymbolType() == 1 ? v.getAddress() : v.getName();
		String a = normalizeAddress(ref);
		if (a != null && !memory.containsKey(a)) memory.put(a, Double.valueOf(0));
		return a;
	}

	synchronized Object read(String key) { return memory.get(key); }

	synchronized void write(String key, Object value) { memory.put(key, value); }

	public String normalizeAddress(String address) {
		Matcher m = ADDRESS.matcher(address == null ? "" : address.trim().toUpperCase());
		if (!m.matches()) return null;
		String dots = m.group(4).replaceAll("\\.0+(\\d)", ".$1");
		return "%" + m.group(1) + m.group(2) + Integer.parseInt(m.group(3)) + dots;
	}

	public short[] getDataTypesFromAddress(String address) {
		String a = normalizeAddress(address);
		if (a == null) return new short[0];
		char size = a.length() > 2 && Character.isLetter(a.charAt(2)) ? a.charAt(2) : ' ';
		switch (size) {
		case 'W': return new short[] { 2, 3, 22, 9 };
		case 'D': return new short[] { 4, 5, 23, 10 };
		case 'F': return new short[] { 8 };
		default: return a.charAt(1) == 'M' ? new short[] { 25, 1 } : new short[] { 1 };
		}
	}

	public String[] getAddressSeries(String address, short type, int length) {
		Matcher m = ADDRESS.matcher(normalizeAddress(address));
		m.matches();
		String[] s = new String[length];
		for (int i = 0; i < length; i++)
			s[i] = "%" + m.group(1) + m.group(2) + (Integer.parseInt(m.group(3)) + i * DT.getNumRefs(type)) + m.group(4);
		return s;
	}
}
