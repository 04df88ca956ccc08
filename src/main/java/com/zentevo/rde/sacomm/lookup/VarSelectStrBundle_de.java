/*
 * Supplies German labels for the variable selector under the same keys as the base bundle;
 * ResourceBundle picks it when VarSelect gets the language "de" or the default locale is German.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle_de extends ListResourceBundle
{
   /**
    * Non-ASCII letters are written as Unicode escapes, so the source file stays plain ASCII.
    */
   private static final Object[][] strings =
   {
      { "TITLE",       "Suchvariable"  },
      { "TYPEFILT_LBL",  "Strukturierte Variablen ausblenden" },
      { "SHOW_ONLY_LBL",     "Nur Variablen/Typen zeigen, die beginnen mit " },
      { "OK_BTN_LBL",    "OK" },
      { "APPLY_BTN_LBL", "\u00DCbernehmen" },
      { "CANCEL_BTN_LBL", "Abbrechen"},
      { "NAMESPACE_VARIABLES", "Namespace-Variablen" },
      { "DATA_DICTIONARY_VARIABLES", "Datenw\u00F6rterbuch-Variablen" },
      { "GET_DATA_DICT",  "Die Variablen werden geholt... Bitte warten Sie..."}
   };
   
   public Object[][] getContents() { return strings; }
}
