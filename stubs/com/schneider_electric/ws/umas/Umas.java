// Stand-in for the PLC's variable web service client: answers from the simulated PLC's data dictionary.
package com.schneider_electric.ws.umas;

import com.schneiderautomation.factorycast.CommBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Umas {
	private static final int PAGE = 10;
	private String baseUrl;

	public void setBaseUrl(String url) { baseUrl = url; }

	private List<com.schneiderautomation.vars.VarInfo> dictionary() {
		return new ArrayList<>(new CommBean().getServer().dictionary.values());
	}

	public ScopeInfos BrowseVariableScope(int typeReq, int index) {
		List<com.schneiderautomation.vars.VarInfo> all = dictionary();
		Vector<VarInfo> page = new Vector<>();
		for (int i = index; i < all.size() && i < index + PAGE; i++)
			page.add(new VarInfo(all.get(i).getName(), all.get(i).getDataType()));
		int next = index + PAGE < all.size() ? index + PAGE : 0;
		return new ScopeInfos(page, next);
	}

	public Vector GetVariablesInfos(Vector names) {
		Vector<VariableInfos> out = new Vector<>();
		List<com.schneiderautomation.vars.VarInfo> all = dictionary();
		for (Object n : names)
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).getName().equals(n)) {
					com.schneiderautomation.vars.VarInfo v = all.get(i);
					VariableInfos info = new VariableInfos();
					info.setSymbol(v.getName());
					info.setTypeID(v.getDataType());
					info.address = v.getSymbolType() == 1 ? v.getAddress() : "UNLOCATED";
					info.offset = i;
					info.status = v.isReadOnly();
					out.add(info);
				}
		return out;
	}
}
