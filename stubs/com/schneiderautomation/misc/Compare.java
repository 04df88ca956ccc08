// Stand-in for the device communication library's comparator (not the vendor's code).
package com.schneiderautomation.misc;

public interface Compare {
	boolean lessThan(Object a, Object b);
	boolean lessThanOrEqual(Object a, Object b);
}
