// Stand-in for the device communication library's display formats (not the vendor's code).
package com.schneiderautomation.dt;

public class FT {
	public static final String[] fmtNames = { "NONE", "BOOLEAN", "DECIMAL", "HEX", "BINARY", "REAL", "ASCII", "TIME", "BCD" };

	public static int toFT(String name) {
		for (int i = 0; i < fmtNames.length; i++)
			if (fmtNames[i].equalsIgnoreCase(name == null ? "" : name.trim())) return i;
		return 0;
	}

	private static int bits(short type) {
		return DT.getNumRefs(type) * 16;
	}

	public static String formatValue(Number n, int format, short type) {
		if (n == null) return "";
		if (type == 8 || format == 5) return Float.toString(n.floatValue());
		long v = n.longValue();
		int b = bits(type);
		long u = b >= 64 ? v : v & ((1L << b) - 1);
		switch (format) {
		case 1: return v != 0 ? "1" : "0";
		case 3: return "16#" + Long.toHexString(u).toUpperCase();
		case 4: return "2#" + Long.toBinaryString(u);
		case 6: {
			StringBuffer s = new StringBuffer();
			for (int i = b - 8; i >= 0; i -= 8) s.append((char) ((u >> i) & 0xFF));
			return s.toString();
		}
		case 7: return "T#" + u + "ms";
		case 8: return Long.toHexString(u);
		default: return Long.toString(v);
		}
	}

	public static Number parseValue(String s, int format, short type) {
		s = s.trim();
		if (type == 8 || format == 5) return Float.valueOf(s);
		switch (format) {
		case 3: return Long.valueOf(Long.parseLong(s.startsWith("16#") ? s.substring(3) : s, 16));
		case 4: return Long.valueOf(Long.parseLong(s.startsWith("2#") ? s.substring(2) : s, 2));
		case 6: {
			long v = 0;
			for (int i = 0; i < s.length(); i++) v = (v << 8) | (s.charAt(i) & 0xFF);
			return Long.valueOf(v);
		}
		case 7: return Long.valueOf(s.replaceAll("(?i)^T#|ms$", ""));
		case 8: return Long.valueOf(Long.parseLong(s, 16));
		default: return Long.valueOf(s);
		}
	}
}
