package com.zentevo.rde.sacomm.lookup;

import com.schneiderautomation.misc.Compare;
import com.schneiderautomation.misc.SortVector;
import com.schneiderautomation.vars.VarInfo;

/*******************************************************************************
 * 
 * The intent of this class is that it can be used identically to the SortVector
 * methods except that it will only sort the vector immediately before the
 * elementAt method runs first after the last time a vector element has been
 * added.
 * 
 ******************************************************************************/

class VarSortVector {
	/**
	 * Elements are sorted only lazily, on the first elementAt after an add. Callers must read
	 * through elementAt to get sorted order.
	 */
	private SortVector v = new SortVector(new VarCompare());

	private boolean sorted = false;

	 /**
	  * Every add marks the list unsorted, so a batch of adds costs one sort, not one sort per add.
	  */
	 void addElement(VarInfo o) {
		v.addElement(o);

		sorted = false;
	}

	 void removeAllElements() {
		v.removeAllElements();
	}

	 VarInfo elementAt(int i) {
		if (!sorted) {
			v.sort();
			sorted = true;
		}

		return (VarInfo) v.elementAt(i);
	}

	 int size() {
		return v.size();
	}

	static class VarCompare implements Compare {
		public boolean lessThan(Object a, Object b) {
			VarInfo v1, v2;

			v1 = (VarInfo) a;
			v2 = (VarInfo) b;

			// Names are compared case-insensitively, so "Abc" and "abc" count as equal. A null
			// name throws here.
			if (v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()) < 0) {
				return true;
			} else {
				return false;
			}
		}

		public boolean lessThanOrEqual(Object a, Object b) {
			VarInfo v1, v2;

			v1 = (VarInfo) a;
			v2 = (VarInfo) b;

			if (v1.getName().toLowerCase().compareTo(v2.getName().toLowerCase()) <= 0) {
				return true;
			} else {
				return false;
			}
		}
	}
}
