/*
 * Carries a variable selector result to its owner, as either names or symbol items; each
 * constructor fills one array and leaves the other null.
 */
package com.zentevo.rde.sacomm.lookup;

import com.schneiderautomation.vars.SymbolItem;

import java.util.EventObject;

public class VarSelectEvent extends EventObject
{
    private String[] selections;
    private SymbolItem[] symbols;

    public VarSelectEvent (Object obj, String[] selB)
    {
       super(obj);
       selections = selB;
    }
    
    public VarSelectEvent (Object obj, SymbolItem[] symbolB)
    {
       super(obj);
       symbols = symbolB;
    }

    /**
     * Null when the event was built from symbol items.
     */
    public String[]  getSelection () 
    {
       return selections; 
    }
    
    public SymbolItem[] getSymbols (){
    	return symbols;
    }

}
