package com.zentevo.rde.sacomm.lookup;

import java.util.ListResourceBundle;

/**
 * Chinese strings for the lookup variable dialog. ResourceBundle.getBundle picks this class by its
 * "_zh" suffix; the end-of-line comments give the English meaning.
 */
public class VarSelectStrBundle_zh extends ListResourceBundle {
    /** 
     * Get the contents of this ResourceBundle.
     * 
     * @return  String strings to use in Lookup variable dailog window
     */
    public Object[][] getContents()
    {
        return strings;
    }

    /**
     * The keys must match the other locale bundles exactly. The source file must be compiled with
     * an encoding that keeps these characters intact.
     */
    private static final Object[][] strings = {
        { "TITLE", "Lookup Variable" }, 
        { "TYPEFILT_LBL", "隐藏结构化变量" }, //Hide structured variables
        { "SHOW_ONLY_LBL", "仅显示以下列值开始的变量/类型 " }, //Show only variables/types starting with 
        { "OK_BTN_LBL", "确定" },  //OK
        { "APPLY_BTN_LBL", "应用" }, //Apply
        { "CANCEL_BTN_LBL", "取消" }, //Cancel
        { "NAMESPACE_VARIABLES", "命名空间变量" }, //Namespace Variables
        { "DATA_DICTIONARY_VARIABLES", "数据字典变量" }, //Data Dictionary Variables
        { "GET_DATA_DICT", "正在获取数据... 请稍候..." }, //Retrieving Variables... Please Wait...
    };
}
