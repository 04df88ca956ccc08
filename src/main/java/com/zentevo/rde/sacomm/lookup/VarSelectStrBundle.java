/*
 * Supplies the default English labels for the variable selector; ResourceBundle falls back to this
 * base bundle when no locale-specific one matches, and VarSelect looks each label up by its key.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle extends ListResourceBundle
{
   private static final Object[][] strings =
   {
      { "TITLE",       "Lookup Variable"  },
      { "TYPEFILT_LBL",  "Hide structured variables" },
      { "SHOW_ONLY_LBL",     "Show only variables/types starting with " },
      { "OK_BTN_LBL",    "OK" },
      { "APPLY_BTN_LBL", "Apply" },
      { "CANCEL_BTN_LBL", "Cancel"},
      { "NAMESPACE_VARIABLES", "Namespace Variables" },
      { "DATA_DICTIONARY_VARIABLES", "Data Dictionary Variables" },
      { "GET_DATA_DICT", "Retrieving Variables... Please Wait..." }
   };
   
   /**
    * ListResourceBundle reads this key and value array to build its lookup table.
    */
   public Object[][] getContents() { return strings; }
}
