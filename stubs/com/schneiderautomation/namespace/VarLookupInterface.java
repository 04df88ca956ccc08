// Stand-in for the device communication library's symbol lookup (not the vendor's code).
package com.schneiderautomation.namespace;

import com.schneiderautomation.vars.VarInfo;
import java.util.Enumeration;

public interface VarLookupInterface {
	VarInfo get(String name) throws Exception;
	boolean isReadOnly(String address, int numRefs) throws Exception;
	Enumeration getSymbols() throws Exception;
}
