/*
 * Supplies the French text for the lookup variable dialog as a list resource bundle, keyed exactly
 * like the English bundle so the same key finds the translated label.
 */
package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

public class VarSelectStrBundle_fr extends ListResourceBundle {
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
        { "TITLE", "Recherche des variables" }, 
        { "TYPEFILT_LBL", "Masquer les variables structurées" }, 
        { "SHOW_ONLY_LBL", "Visualiser les variables/types commençant par " }, 
        { "OK_BTN_LBL", "OK" }, 
        { "APPLY_BTN_LBL", "Appliquer" }, 
        { "CANCEL_BTN_LBL", "Annuler" },  
        { "NAMESPACE_VARIABLES", "Variables d'espace de noms" }, 
        { "DATA_DICTIONARY_VARIABLES", "Variables de dictionnaire de données" }, 
        { "GET_DATA_DICT", "Récupération des Variables... Patientez svp..." }, 
    };
}
