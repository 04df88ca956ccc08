/*
 * Supplies the Italian text for the lookup variable dialog as a list resource bundle, keyed
 * exactly like the English bundle so the same key finds the translated label.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle_it extends ListResourceBundle {
    /**
      * Get the contents of this ResourceBundle.
      * @return  String strings to use in Lookup variable dailog window
      */
    public Object[][] getContents()
    {
        // Hands back the static table unchanged; the base class reads these rows to resolve keys.
        return strings;
    }

    /**
     * Keys must match the English bundle exactly, and SHOW_ONLY_LBL keeps the trailing space of
     * its English counterpart.
     */
    private static final Object[][] strings = {
        { "TITLE", "Ricerca di Variabile" }, 
        { "TYPEFILT_LBL", "Nascondi variabili strutturate" }, 
        { "SHOW_ONLY_LBL", "Mostra solo variabili/tipi che iniziano con " }, 
        { "OK_BTN_LBL", "OK" }, 
        { "APPLY_BTN_LBL", "Applica" }, 
        { "CANCEL_BTN_LBL", "Annulla" },  
        { "NAMESPACE_VARIABLES", "Variabili di namespace" }, 
        { "DATA_DICTIONARY_VARIABLES", "Variabili di dizionario dati" }, 
        { "GET_DATA_DICT", "Retrieving Variables... Please Wait..." }, 
    };
}
