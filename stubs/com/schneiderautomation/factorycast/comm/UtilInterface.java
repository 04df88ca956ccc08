// Stand-in for the device communication library's address helpers (not the vendor's code).
package com.schneiderautomation.factorycast.comm;

public interface UtilInterface {
	short[] getDataTypesFromAddress(String address) throws Exception;
	String[] getAddressSeries(String address, short type, int length) throws Exception;
	String normalizeAddress(String address) throws Exception;
}
