/*
 * Supplies the Spanish text for the lookup variable dialog as a list resource bundle, keyed
 * exactly like the English bundle so the same key finds the translated label.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle_es extends ListResourceBundle {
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
        { "TITLE", "Buscar variable" }, 
        { "TYPEFILT_LBL", "Ocultar variables estructuradas" }, 
        { "SHOW_ONLY_LBL", "Mostrar sólo variables/tipos que comienzan con " }, 
        { "OK_BTN_LBL", "Aceptar" }, 
        { "APPLY_BTN_LBL", "Aplicar" }, 
        { "CANCEL_BTN_LBL", "Cancelar" }, 
        { "NAMESPACE_VARIABLES", "Variables del espacio de nombres" }, 
        { "DATA_DICTIONARY_VARIABLES", "Variables del diccionario de datos" }, 
        { "GET_DATA_DICT", "Adquiriendo varibles...Espere por favor..." }, 
    };
}
