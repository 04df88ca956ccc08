/*
 * Supplies the English text for the lookup variable dialog as a list resource bundle, using the
 * same nine keys as the Spanish, French and Italian bundles in this package.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle_en extends ListResourceBundle {
    /**
      * Get the contents of this ResourceBundle.
      * @return  String strings to use in Lookup variable dailog window
      */
    public Object[][] getContents()
    {
        // Returns the shared static table itself, and the base class builds its key lookup from
        // it.
        return strings;
    }

    /**
     * Each row pairs a key with its text; if a key were repeated, the later row would replace the
     * earlier one in the lookup map.
     */
    private static final Object[][] strings = {
        { "TITLE", "Lookup Variable" }, 
        { "TYPEFILT_LBL", "Hide structured variables" }, 
        { "SHOW_ONLY_LBL", "Show only variables/types starting with " }, 
        { "OK_BTN_LBL", "OK" }, 
        { "APPLY_BTN_LBL", "Apply" }, 
        { "CANCEL_BTN_LBL", "Cancel" }, 
        { "NAMESPACE_VARIABLES", "Namespace Variables" }, 
        { "DATA_DICTIONARY_VARIABLES", "Data Dictionary Variables" }, 
        { "GET_DATA_DICT", "Retrieving Variables... Please Wait..." },
    };
}
