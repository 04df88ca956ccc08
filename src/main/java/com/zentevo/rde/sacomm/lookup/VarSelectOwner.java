package com.zentevo.rde.sacomm.lookup;

/**
 * Interface to be implemented by objects which want to be informed of the
 * events coming from the variable selector dialog
 */
public interface VarSelectOwner
{
    /**
     * this is called when there are names selected from the variable selector
     * @param vse the event
     */
    public void varSelectionPerformed (VarSelectEvent vse);
    
    /**
     * this is invoked when the var select dialog closes
     */
    public void varSelectClosed ();
}
