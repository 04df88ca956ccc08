// Stand-in for the device communication library's sortable vector (not the vendor's code).
package com.schneiderautomation.misc;

import java.util.Vector;

public class SortVector extends Vector<Object> {
	private final Compare compare;

	public SortVector(Compare c) { compare = c; }

	public void sort() {
		sort((a, b) -> compare.lessThan(a, b) ? -1 : compare.lessThanOrEqual(a, b) ? 0 : 1);
	}
}
