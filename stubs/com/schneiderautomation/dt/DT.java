// Stand-in for the device communication library's data type table (not the vendor's code).
package com.schneiderautomation.dt;

public class DT {
	public static final String[] typeNames = { "NONE", "BOOL", "INT", "UINT", "DINT", "UDINT", "SINT", "USINT",
		"REAL", "STRING", "TIME", "LINT", "ULINT", "LREAL", "DATE", "TOD", "DT", "ARRAY", "STRUCT", "DDT", "FB",
		"BYTE", "WORD", "DWORD", "LWORD", "EBOOL" };

	public static short toDT(String name) {
		for (short i = 0; i < typeNames.length; i++)
			if (typeNames[i].equalsIgnoreCase(name == null ? "" : name.trim())) return i;
		return 0;
	}

	/** storage type of a type: the integer type of its width */
	public static short getNumericDataType(short t) {
		switch (t) {
		case 25: return 1;
		case 10: case 14: case 15: case 16: case 23: return 5;
		case 21: return 7;
		case 22: return 3;
		default: return t;
		}
	}

	/** number of words a type takes in memory */
	public static int getNumRefs(short t) {
		switch (getNumericDataType(t)) {
		case 4: case 5: case 8: return 2;
		case 11: case 12: case 13: case 24: return 4;
		default: return 1;
		}
	}
}
