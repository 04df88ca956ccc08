package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public abstract class RdeAbstract extends RdvAbstract
{
    
    //
    // abstract methods
    //
    
    protected abstract boolean checkValues();
    
    protected abstract String getPasswordFile(String tcpAddress) ;
    
    protected abstract String getFtpLogin();
    
    protected abstract String getFtpPassword();
    
    protected abstract String getFtpRoot();
    
    //
    
    protected abstract int getMaxLine();
    
    protected abstract void setEditValue(Object rowNode,
            int columnIndex, String value);
    
    protected abstract String getEditValue(int columnIndex);
    
    protected abstract void rowToEdit(int selectedIndex);
    
    protected abstract void rowToWrite(int selectedIndex);
    
    //
    // member variables
    //
    
    // animation variables
    protected Object editPanel; // "editTable" panel inside splitEditPanel
    protected Object splitEditPanel ; // root of the loaded edition file
    
    //Clipboard
     Object clipBoard;

    // display editPanel ?
    boolean displayEditPanel = false;
    
    
    final static int ROOT_NODE = 0;      // ex 'definitions'
    final static int ATTRIB_NODE = 1;
    final static int CLASS_NODE = 2;     // ex 'table'
    final static int TEXT_NODE = 3;
    final static int OBJECT_NODE = 4 ;
    final static int NEXT_NODE = 5;

    // name of the edition file currently loaded in splitEditPanel
    private String oldEditPanelName = "";

    // the save password has already been validated
    private boolean m_savePasswordOK = false;

    public RdeAbstract(Applet applet)
    {
        super(applet) ;
    }

    public RdeAbstract(String language)
    {
        super(language);
    }

    public RdeAbstract(boolean withGui, String host)
    {
        super(withGui, host) ;
    }

    public void init()
    {
        initRdeRdv();
        FileManager.setFtpLogin(getFtpLogin());
        FileManager.setFtpPassword(getFtpPassword());
        FileManager.setFtpRoot(getFtpRoot());

        if (withGui)
        {
            initUI("/rde.xml");

            // hide "saveAs" item if applet
            if (applet != null)
            {
                Object saveAsMenu = find("saveAs");
                remove(saveAsMenu);
            }
            
            // load the table model xml tree
            dataSetNode = getDataSet();
            if (dataSetNode == null) return;
            // dataSetNode must NOT be null

            // to load the default 'Empty' table (parsing an empty xml file)
            createTableModel(m_defaultName, m_defaultModel, m_defaultRate, 0);
        }

        // load remote rdt
        loadRdt(0);
    }

    //
    // PUBLIC end loads unloads animation overrides
    //

    protected void selectRow(int selectedIndex)
    {
        super.selectRow(selectedIndex);
        rowToEdit(selectedIndex);
    }

    /**
     * WARNING
     * thinlet handlers do NOT set properly the selected index of the table
     * we have to compute it ourself
     *
     * see rowSelected in rdv.xml
     */
    public void rowSelected()
    {
        super.rowSelected();
        // as thinlet handlers does not work with getSelectedIndex(vector),
        // get the selected row !!!
        int selectedIndex = getSelectedIndex(tableView);

        rowToEdit(selectedIndex);
    }

    /**
     * clear the panels, including the edit panel
     * @see RdvAbstract#clearPanels
     * @overide
     */
    protected void clearPanels()
    {
        super.clearPanels();
        // clear the edit Panel
        if (splitEditPanel != null)
        {
            if (isEditPanelVisible())
                showEditPanel(false);
            remove(splitEditPanel);
            remove(editPanel);
            removeAll(splitEditPanel);
            removeAll(editPanel);
            splitEditPanel = null;
            editPanel = null;
        }
    }
    
    // fill the edit panel fields with the selected row
    protected void animateEditPanel()
    {
    	rowToEdit(getSelectedIndex(tableView));
    }

///////////////////////////////////////////////////////////////////////////////
// DATA INTERFACE
///////////////////////////////////////////////////////////////////////////////

    //
    // handler accessibles to the end-user
    //

    public void xulApply()
    {
        message("");
        // no table selected
        if (tableNode == null) return;

        if (!checkValues()) return;

        // modify the dom :
        // rowToWrite just uses setModelCellValue
        rowToWrite( getSelectedIndex(tableView) );

        // modification succeded
        // we re-select the current index like in clipboard copy pastes
        // (for count repaint)
        setLead(tableView, getSelectedItem(tableView));
        requestFocus(tableView);
    }
     
    public void xulReset()
    {
        rowToEdit( getSelectedIndex(tableView) );
    }
    
    /**
     * createRow but with an index
     * each time a row is created the table is reloaded
     */
    public void execNewRow(){
        // compute the future index where to put the new data
        int selectedIndex = getSelectedIndex(tableView);
        // the convention is that new data are just after the current row
        // (so +1)
        selectedIndex++;

        // create the row model 
        Object row = createRowModel(selectedIndex);
        int max = getColumnCount();               

        loadTable( getSelectedItem(treeView), selectedIndex);

        //Copy default Model data into Edit Table row
        for (int i = 0; i < max; i++){
            // without this, the edit does never gets proper model data !!
        	setEditValue(row,i, getModelCellValue(row,i));
        }

        // the default behaviour
        // put the focus on the edit panel
        // -> because we see the data just put in the edit Panel
        if (isEditPanelVisible()){
        	setFocusEditPanel();
        // the edit panel is not visible
        } else {
            requestFocus(tableView);
        }
    }
    
    /**
     * DOM end-user view
     * used for creating a new row FOLLOWED BY a xulApply or xulReset
     */
    public Object createRowModel(int selectedIndex)
    {
        boolean limit = false;

        if (tableNode == null) return null;

        int rowCount = getRowCount();

        // check the table max size
        if ( rowCount == getMaxLine()) {
            // test if table full but empty last line
            String key = getModelCellValue(rowCount -1, 0);

            // if the table is full we erase the last row
            if (key == null || key.equals("")) {
                limit = true;
            } else {
                messageDialog("$ERR_MAX_LINES$");
                return null;
            }
        }

        Object row = createTag(tableNode, "data", selectedIndex);

        // Table full
        if (limit) {
            Object lastRow = getModelRowNode(rowCount);
            removeTag(tableNode, "data", lastRow);
        }

        int max = getColumnCount();
        for (int i = 0; i < max; i++)
        {
            createTag(row, getColumnType(i));
        }
        // and return the model node
        return row ;
    }

    /**
     * create a row at the beginning of the named table
     */
    public Object createRowModel(String tableName)
    {
        // always the first position
        int selectedIndex=0;

        tableNode = find(dataSetNode, tableName);
        if (tableNode == null) return null;
        Object row = createTag(tableNode, "data", selectedIndex);
        int max = getColumnCount();
        for (int i = 0; i < max; i++)
        {
            createTag(row, getColumnType(i));
        }
        return row;
    }

    /**
     * create a row in the currently selected table
     * fill its with the passed dom clipBoard note
     * if the key already exists select the row
     * @in node is a "data" node
     * @see createRowModel rowToWrite
     */
    public void execPastRow(Object node)
    {
        if (node == null) return;
        // clipboard is not a data node
        if (!getClass(node).equals("data")) return;

        int selectedIndex = getSelectedIndex(tableView);
        // we paste only when a row is selected
        if (selectedIndex < 0) return;

        Object rowNode = getModelRowNode(selectedIndex);

        if (tableNode == null) return;

        String key = getModelCellValue(node, 0);

        // the key already exists in the table, only the edit panel is updated
        boolean keyExists = keyExistingInTable(key, -1);

        int max = getColumnCount();

        // show the edit panel if it's not visible
        if (!isEditPanelVisible() && keyExists) showEditPanel(true);

        for (int i=0; i< max; i++)
        {
            String value = getModelCellValue(node, i);
            // the key is not in this table, we change the model directly
            if (!keyExists) setModelCellValue(rowNode, i, value);
            // we update the edit panel, the model will be changed with the
            // event handling of xulApply
            else setEditValue(node, i, value);
        }

        // the row is not in this table, we have to refill the table
        if (!keyExists){
            loadTable( getSelectedItem(treeView), selectedIndex);
            setLead(tableView, getSelectedItem(tableView));
            requestFocus(tableView);
        } else setFocusEditPanel();
    }

    //
    // copy or paste a row or a table to the clipboard
    //

    // copy or paste a dom table or a dom row
    public void execCopy()
    {
        if (!isAnimEditable()) return;

	// copy table
        if (getLastFocus() == treeView) execCopyTable();
	// copy row
        else if (getLastFocus() == tableView) execCopyRow();
        else clipBoard = null;
    }

    public void execCopyTable()
    {
        clipBoard = tableNode ;
        requestFocus(treeView);
    }

    //copy the selected row
    public void execCopyRow()
    {
        clipBoard = getModelRowNode(getSelectedIndex(tableView));

        requestFocus(tableView);
    }
    
    public void execPasteTable(Object dialog, Object nameField)
    {
        try {
            if (clipBoard == null) return;
            if (!getClass(clipBoard).equals("table")) return;

            String tableName = getString(nameField, "text");
            if (tableName == null || tableName.length() == 0)
            {
                messageDialog("$ERR_INVALID_NAME$");
                requestFocus(nameField);
                return;
            }
            closeDialog(dialog);

            StringBuffer xml = new StringBuffer();

            exportRecursively(0, ROOT_NODE, (Object[]) clipBoard, null, xml);
            ByteArrayInputStream in = new ByteArrayInputStream(xml.toString().getBytes("UTF-8"));

            // we rename the new table
            Object newNode = parseDOM(in);
            Object node = getDOMNode(newNode, "name", 0);
            setDOMText(node, tableName);

            // paste after the current node
            int selectedIndex = getSelectedIndex(treeView);
            // add the tag to the XML
            selectedIndex++;
            insertTag(dataSetNode, "table", newNode, selectedIndex);
            
            loadRdt(selectedIndex);
        } catch (Exception ex){
            messageDialog("$ERR_PASTE$" + ex.getMessage());
        }
    }

    //Empty all rows after paste Table
    public void execSaveEmptyTable(Object dialog, Object nameField) {
        Object selectedTable = tableNode;
        execPasteTable(dialog, nameField);
        // a refused paste leaves the selected table, whose rows must stay
        if (tableNode == selectedTable) return;
        int rowCount = getRowCount();

        for (int j = 0; j < rowCount; j++) {
            Object delrow = getModelRowNode(0);
            Object delModel = tableNode;
            removeTag(delModel, "data", delrow);
        }

        for (int j = 0; j < rowCount; j++) {
            createRowModel(-1); //put row full of empty data
        }
        loadTable(getSelectedItem(treeView), 0);
    }

    public void execDeleteRow(Object dialog)
    {
        closeDialog(dialog);

        if (tableNode == null) return;

        int selectedIndex = getSelectedIndex(tableView);

        if (getRowCount() >  0)
        {
            //delete row concerned
            Object rowNode = getModelRowNode(selectedIndex);
            removeTag(tableNode, "data", rowNode);

            //append an empty row
            createRowModel(-1);

            Object tmp = getSelectedItem(treeView);
            if (tmp != null)
            {
                // reload the table
                loadTable(tmp, selectedIndex);
                setLead(tableView, getSelectedItem(tableView));
                requestFocus(tableView);
            }
        }
    }
    
    
    public void execNewTable(Object dialog, Object nameField, Object typeOfTableField)
    {
        String tableName = getString(nameField, "text");
        if (tableName == null || tableName.length() == 0)
        {
            messageDialog("$ERR_INVALID_NAME$");
            requestFocus(nameField);
            return;
        }

        String newModelName = getString(typeOfTableField, "text");

        closeDialog(dialog);

        int selectedIndex = getSelectedIndex(treeView);

        // insert the node after the current one (carefull to the index of the tableNode)
        int index = -1;

        if (selectedIndex < getCount(treeView))
            index = ++selectedIndex;

        // create the empty table with xml model
        createTableModel(tableName, newModelName, "" + m_defaultRate, index);

        // reload the table
        loadRdt(index);
    }

    //rename actual dom table
    public void execRenameTable(Object dialog, Object nameField)
    {
        String tableName = getString(nameField, "text");
        if (tableName == null || tableName.length() == 0)
        {
            messageDialog("$ERR_INVALID_NAME$");
            requestFocus(nameField);
            return;
        }

        closeDialog(dialog);

        // remember which row to reselect
        int selectedIndex = getSelectedIndex(treeView);
        Object node = getDOMNode(tableNode, "name", 0);
        setDOMText(node, tableName);

        // reload the table
        loadRdt(selectedIndex);
    }

    public void execDeleteTable(Object dialog)
    {
        closeDialog(dialog);
        
        int selectedIndex = getSelectedIndex(treeView);
        // number of tables in the list
        int count = getDOMCount(dataSetNode, "table");

        // remove the table node in the dom
        Object tab = tableNode;
        removeTag(dataSetNode, "table", tab);
        if (selectedIndex == count - 1) selectedIndex--;
        loadRdt(selectedIndex);
    }

    public void execChangePassword(Object dialog, Object oldPasswordField,
                                         Object newPasswordField, Object confirmField) 
	{
        String newPassword = getString(newPasswordField, "text");
        String confirmNewPassword = getString(confirmField, "text");

        if (!newPassword.equals(confirmNewPassword))
        {
            messageDialog("$ERR_INVALID_PASSWORD$");
            return;
        }

        try {
            String passwordFile = getPasswordFile(m_host);
            String oldPassword = new FileManager(m_url, passwordFile).getFtpFile();

            if (oldPassword == null) {
                messageDialog("$ERR_NULL_PASSWORD$");
                requestFocus(oldPasswordField);
                return;
            }

            if (!oldPassword.trim().equals(getString(oldPasswordField, "text"))) {
                messageDialog("$ERR_INVALID_PASSWORD$");
                requestFocus(oldPasswordField);
                return ;
            }

            // everything is fine, we save the new password
            new FileManager(m_url, passwordFile).putAsciiFile(newPassword);

            closeDialog(dialog);
        }
        catch (MalformedURLException ex) {
            messageDialog("$ERR_NO_PASSWORD_FILE$" + ex.getMessage());
        }
        catch (IOException ex){
            messageDialog("$ERR_NO_PASSWORD_FILE$" + ex.getMessage());
        }
    }

    public void xulEnterSavePassword(Object dialog, Object passwordPanel)
    {
        if (dialog != null)
        {
            try {
                verifyPassword(m_host, getString(passwordPanel, "text") );
            }
            catch(Exception ex){
                messageDialog(ex.getMessage());
                return ;
            }
            closeDialog(dialog);

            //enable GUI (changePassword menu) if authentification succeded
            Object p = find("changePassword");
            if (p != null) thinletEnable(p, true);
            // load the table model xml tree
            dataSetNode = getDataSet();
            if (dataSetNode == null) return;
            // dataSetNode must NOT be null

            // to load the default 'Empty' table (parsing an empty xml file)
            createTableModel(m_defaultName, m_defaultModel, m_defaultRate, 0);
            // load remote rdt
            loadRdt(0);
        }
    }

    public void execSave(Object dialog, Object passwordPanel)
    {
        try{
            if (dialog != null)
            {
                try {
                    m_savePasswordOK =
                    					verifyPassword(m_host, getString(passwordPanel, "text") );
                }
                catch(Exception ex){
                    messageDialog(ex.getMessage());
                    return ;
                }
                closeDialog(dialog);
            }
            if (withGui)
                requestFocus(getLastFocus());

            // next write process only when password validation succeded
            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            xml.append("<definitions>\n");
            // 1 means skip the first element table in the tableList
            Object dom = getDOMNode(dataSetNode, "table", withGui ? 1 : 0);
            try {
                exportRecursively(0, ROOT_NODE, (Object [])dom, null, xml);
            } catch (Exception ex){
                messageDialog("$ERR_XML_FORMAT$" + ex.getMessage());
            }
            xml.append("</definitions>\n");

            FileManager fileManager =
                new FileManager(m_url, appendFtpPathToFile(m_host, getHttpPathOfRdt(m_host, m_rdtZipFile)));

            fileManager.putZipEntry("rdt.xml", xml);
        }
        catch(IOException ex){
            messageDialog("$ERR_SAVE_ERROR$" + ex.getMessage());
        }
    }

    public void execSaveAs(Object dialog, Object tcpAddressField, Object passwordField)
    {
        try{
            String host;

            // host field is mandatory, the password field is optional

            // parse the field
            String tcpAddress = getString(tcpAddressField, "text");
            StringTokenizer tcpAddressTokenizer = new StringTokenizer(tcpAddress, ":");
            if (tcpAddressTokenizer.hasMoreTokens()) host = tcpAddressTokenizer.nextToken().trim();
            else host = "localhost";
            String filename;

            if (tcpAddressTokenizer.hasMoreTokens()) filename = tcpAddressTokenizer.nextToken("").trim().substring(1);
            else filename = "rdt.zip";

            // not localhost, validation is required
            if (!host.equals("localhost"))
            {
                try {
                    verifyPassword(host, getString(passwordField, "text") );
                }
                catch(Exception ex){
                    messageDialog(ex.getMessage());
                    return ;
                }
            }

            closeDialog(dialog);
            // next write process only when password validation succeded
            requestFocus(getLastFocus());

            StringBuffer xml = new StringBuffer();
            xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            xml.append("<definitions>\n");
            // 1 means skip the first element table in the list
            Object dom = getDOMNode(dataSetNode, "table", 1);
            try {
                exportRecursively(0, ROOT_NODE, (Object [])dom, null, xml);
            } catch (Exception ex){
                messageDialog("$ERR_XML_FORMAT$" + ex.getMessage());
            }
            xml.append("</definitions>\n");

            // the file goes to the host typed in the dialog, not to the current one
            URL url = new URL("http", host, m_url.getPort(), "/");
            FileManager fileManager = new FileManager(url, appendFtpPathToFile(host, getHttpPathOfRdt(host, filename)));
            fileManager.putZipEntry("rdt.xml", xml);
        } catch(IOException ex){
            messageDialog("$ERR_SAVE_ERROR$" + ex.getMessage());
        }
    }

    public boolean verifyPassword(String host, String oldPasswordField) throws Exception
    {
        try{
            String passwordFile = getPasswordFile(host) ;
            String oldPassword;
            FileManager filepassword;
            if (applet != null)
            {
                filepassword = new FileManager(m_url, passwordFile);
                oldPassword = filepassword.getFtpFile();
            }
            // the desktop program reads the password file of the remote host; localhost has none
            else oldPassword = host.equals("localhost") ? "USER"
                    : new FileManager(new URL("http", host, m_url.getPort(), "/"), passwordFile).getFtpFile();

            if (oldPassword == null)
                throw new Exception("old password == null!!!") ;
            if (!oldPassword.trim().equals(oldPasswordField))
                throw new Exception("Invalid Password");
            // everything is done
            return true;
        }
        catch(MalformedURLException ex) {
            throw new Exception("Could not load password file: " + ex.getMessage());
        }
        catch(IOException ex){
            throw new Exception("Could not load password file: " + ex.getMessage());
        }
    }

    //
    // model creation
    //

    /**
     * not an handler :
     * create the dom node corresponding to the given XML node file
     * insert the node model in a new table
     * save the DOM node in the dataSetNode tree
     * return the table node
     *
     * WARNING: the table is NOT associated with any GUI !!
     * you have to loadRdt(selectedIndex) to show the added new table
     */
    public Object createTableModel(String tableName, String typeOfModel, String acqRate, int index)
    {
        // the table insertion must be done BEFORE the node insertion, so that it can be "transfered"
        tableNode = createTag(dataSetNode, "table", index);

        try {
            Object template = parseDOM("/" + typeOfModel + ".xml");
            Object model = ((Object[]) template)[2];
            insertTag(tableNode, model);
        }
        catch ( IOException ex ) {
            message(ex);
            removeTag(dataSetNode, "table", tableNode);
            return null;
        }

        // insert the name after the model
        // name and rate are both text tag
        setDOMText(createTag(tableNode, "name"), tableName);
        setDOMText(createTag(tableNode, "rate"), acqRate);

        // create the correct number of rows
        int max = getMaxLine();
        for (int i =0; i< max; i++)
            createRowModel(-1);

        return tableNode;
    }

    //
    //  DELETION
    //

    /**
     * handler: delete the selected table or row
     * show the delete dialog if the current tableNode is not null
     *  or nothing if it is null
     */
    public void showDeleteDialog()
    {
        if (!isAnimEditable())
            return;
        
        // No table
        try
        {
            if (tableNode == null)
                return;

	    // We are in the table names panel, delete a table
            Object focusObject = getLastFocus();
            if (focusObject == treeView)
            	showDeleteTableDialog();
            // we are in the table rows panel, delete a row
            else if (focusObject == tableView)
                showDeleteRowDialog();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** handler:
     * show the dialog to delete the tableNode (not the index 0)
     */
    public void showDeleteTableDialog()
    {
        ResourceBundle resource = ResourceBundle.getBundle("i18n", new Locale(getLanguage()));
        // No table
        if (tableNode == null) return;
	// root node
        if(getSelectedIndex(treeView)==0)return;

        try {
            Object dlg = parse("/deleteTableDialog.xml");
            Object label = find(dlg, "label");
            // as thinlet handlers does not work with getSelectedIndex(treeView),
            //  get the selected item of the treeView
            Object item = getSelectedItem(treeView);              

            setString(label, "text", resource.getString("$DELETE_TABLE$") +
                " " + getString(item, "text") + "?");
            	add(dlg);
            
         }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * suppress one row in one table
     *
     */
    public void showDeleteRowDialog()
    {
        if (tableNode == null) return;
        try {
	    // show the dialog box (it can asynchronously call execDeleteRow)
            Object dlg = parse("/deleteRowDialog.xml");
            add(dlg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //
    // SECURITY
    //

    /**
     * handler:
     * show the change password dialog
     */
    public void showChangePasswordDialog()
    {
        try {
            Object dlg = parse("/changePasswordDialog.xml");
            add(dlg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * this is the menu handler :
     * show the password dialog if the host is not the localhost
     * and a password file is defined, else save directly
     *
     * see execSave for the dialog handler
     */
    public void showSaveDialog()
    {
        if (m_savePasswordOK)
            execSave(null, null);
        else
            try{

                String tcpAddress = getTcpAddress();
                message("");
                //check if different from localhost and then passwordFile to know which password to give
                if (!tcpAddress.equals("localhost") && (!getPasswordFile(tcpAddress).equals(""))) {
                    Object dlg = parse("/saveDialog.xml");
                    add(dlg);
                } else
                	// no password asked
                	execSave( null, null);
            } catch (Exception ex) {
                message(ex.getMessage());
                ex.printStackTrace();
        }
    }
    
    /**
     * menu handler
     * show the save as dialog
     */
    public void showSaveAsDialog()
    {
        try{
            message("");
            Object dlg = parse("/saveAsDialog.xml");
            add(dlg);
        } catch (Exception ex) {
            message(ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * show the password dialog when a password file is defined
     */
    public void showPasswordDialog()
    {
    	// if there is no password file (--> passwordFile="" instead of null)
        if (getPasswordFile(null).equals(""))
        	return;
    	// else
        try{
	    message("");
            Object dlg = parse("/loadSecureAppliDialog.xml");
            add(dlg);
        } catch (Exception ex) {
            message(ex.getMessage());
            ex.printStackTrace();
        }
    }

    //
    // NEW
    //

    // create a new row or/and table
    public void showNewDialog()
    {
        if (!isAnimEditable())
            return;

        if (getLastFocus() == tableView) {
            execNewRow();
            // make visible the newly created row
            if (!isEditPanelVisible())
                showEditPanel(true);
            setFocusEditPanel();
        }
        else if (getLastFocus() == treeView)
        {
            showNewTableDialog();
        }
    }
    
    /**
     * handler:
     * show the new table dialog box
    */
    public void showNewTableDialog()
    {
        try {
            message("");
            // set the focus to table list to dont mix new row to empty first line
            requestFocus(treeView);

            Object dlg = parse("/newTableDialog.xml");

            add(dlg);
         }
        catch (Exception ex) {
            message(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * handler
     * pops up the "rename" dialog
     */
    public void showRenameTableDialog()
    {
        if (!isAnimEditable())
            return;

	// no table
        if (tableNode == null)
            return;

	// root node
        if(getSelectedIndex(treeView)==0)
        	return;

        try {
            Object dlg = parse("/renameTableDialog.xml");
            add(dlg);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // no edition while animating
    private boolean isAnimEditable()
    {
        if (isAnimate())
        {
            messageDialog("$ERR_NO_EDIT_ANIM$");
            return false ;
        }
        return true;
    }

//
// PASTE
//

    /**
     * open the paste row/table dialog
     */
    public void showPastDialog()
    {
        // animation can only BROWSE
        if (!isAnimEditable())
            return;

        if (tableNode == null)
            return;

        if (clipBoard == null)
            return;

        if (getClass(clipBoard).equals("table"))
            showPastTableDialog();
        else if (getClass(clipBoard).equals("data"))
            showPastRowDialog();
    }

    /**
     * menu handler
     */
    public void showPastRowDialog()
    {
        if (tableNode == null)
            return;
        if (!getClass(clipBoard).equals("data"))
            return;
        if (getLastFocus() != tableView)
            return;

        try
        {
            message("");
            if (clipBoard != null)
            {
                execPastRow(clipBoard);
            }
        }
        catch (Exception ex){
            message(ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void showPastTableDialog()
    {
        if ( tableNode != null && clipBoard != null)
        {
            if (!getClass(clipBoard).equals("table"))
                return;
            if (getLastFocus() != treeView)
                return;

            try
            {
                message("");

                Object dlg = parse("/pasteTableDialog.xml");
                add(dlg);
            }
            catch (Exception ex){
                message(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    //Dialog to paste a table as an empty table
    public void showSaveEmptyPastTableDialog() {

        if (tableNode != null && clipBoard != null) {
            if (!getClass(clipBoard).equals("table"))
                return;
            if (getLastFocus() != treeView)
                return;

            try {
                message("");
                Object dlg = parse("/saveEmptyTableDialog.xml");
                add(dlg);
            } catch (Exception ex) {
                message(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

//
// EDIT HANDLERS
//

    // load the edit panel named by the "edition" node of the table
    // (or the default edition file)
    protected void createEditPanel(Object splitEditPanelNode)
    {
        try
        {
            Object editPanelClassNode = getDOMNode(splitEditPanelNode, "edition", 0);
            String editNodeText; // edition file name

            //  the getDefaultEditionFile method returns a DEFAULT name to indicate
            //  which xulpanel to load
            //  this name is the one used when there is NO edition node
            if (editPanelClassNode == null){
                // editNode = null -> getDefaultEditionFile()
                editNodeText =  getDefaultEditionFile();
            } else {
                // editNode != null
                editNodeText = getDOMText(editPanelClassNode);
            }

            // if the editNode is present and not already loaded (oldEditPanelName)
            // oldEditPanelName stores the name of the FILE containing the panel
            if (splitEditPanel == null || !editNodeText.equals(oldEditPanelName))
            {
                oldEditPanelName = editNodeText;
                splitEditPanel = parse("/" + editNodeText);
                editPanel = find(splitEditPanel, "editTable");

                // show the edit Panel after its creation
                showEditPanel(isEditPanelVisible());
            }
        }
        catch (Exception ex) {
            message(ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * put the focus on the first enabled edit field
     */
    private void setFocusEditPanel()
    {
        //if editPanel not visible => return
        if (!isEditPanelVisible()) return;

        boolean isFirstFocus = true;
        int max = getColumnCount();
        for (int i = 0; i < max; i++)
        {
            //get the edit column
            Object edit = getEditNode(i);
            if (edit != null) {
                // set default focus on the first editable
                if (isFirstFocus && getBoolean(edit, "enabled"))
                    { requestFocus(edit); 	break; }
            }
        }
    }

    /**
     * by default we use the thinlet dialog ID for the editPanel
     */
    protected Object getEditNode(int index)
    {
        return find(editPanel, "column" + index);
    }

    private void exportRecursively(int indent, int branchContext,
                                                 Object[] node, String name, StringBuffer xml)
        throws Exception
    {
        StringBuffer tab = new StringBuffer();
        // indentation of the closing tags
        StringBuffer tab2 = new StringBuffer();

        for(int i=0 ; i < indent ; i++)
            tab.append("\t");

        for(int j=0 ; j < indent-1 ; j++)
            tab2.append("\t");

        if (node == null) {

            if (name != null) {
                xml.append("</");
                xml.append(name);
                xml.append(">\n");
            }
            return;

        } else if (node[0] == ":class") {

            if (node[2] == null) {

                xml.append(tab);
                xml.append("<");
                xml.append(node[1]);
                xml.append("/>\n");

            } else {

                xml.append(tab);
                xml.append("<");
                xml.append(node[1]);
                exportRecursively(indent + 1, CLASS_NODE, (Object[]) node[2], (String) node[1], xml);
            }

        } else if (node[0] == ":text") {

            xml.append(">");
            xml.append(escape((String) node[1]));
            exportRecursively(indent, TEXT_NODE, (Object[]) node[2], name, xml);

        } else if (node[0] == ":next") {

            if (node[2] != null) {

                if (branchContext == ATTRIB_NODE || branchContext == CLASS_NODE) {
                    xml.append(">\n");
                }

                exportRecursively(indent, OBJECT_NODE, (Object[]) node[2], name, xml);

            } else {

                // ATTRIBUTE
                if (branchContext == ATTRIB_NODE || branchContext == CLASS_NODE) {
                    xml.append("/>\n");
                } else {
                    // TEXT
                    xml.append(tab2);
                    xml.append("</");
                    xml.append(name);
                    xml.append(">\n");
                }
            }

            exportRecursively(indent - 1, NEXT_NODE, (Object[]) node[1], null, xml);

        } else if (node[1] instanceof String) {

            // attribute
            xml.append(" ");
            xml.append(node[0]);
            xml.append("=");
            xml.append("\"");
            xml.append(escape((String) node[1]));
            xml.append("\" ");
            exportRecursively(indent, ATTRIB_NODE, (Object[]) node[2], name, xml);

        } else if (node[1] instanceof Object[]) {

            if (branchContext == ATTRIB_NODE || branchContext == CLASS_NODE) {
                xml.append(">\n");
            }

            if (node[2] == null) {
                exportRecursively(indent, OBJECT_NODE, (Object[]) node[1], null, xml);
                xml.append(tab2);
                xml.append("</");
                xml.append(name);
                xml.append(">\n");
            } else {
                exportRecursively(indent, OBJECT_NODE, (Object[]) node[1], null, xml);
                exportRecursively(indent, OBJECT_NODE, (Object[]) node[2], name, xml);
            }
        } else {
            throw new Exception("Unknow node" + node[1]);
        }
    }

    // the value with the entities that XML needs in texts and attributes
    private static String escape(String value)
    {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    // keys are never considered as already present in the table
    private boolean keyExistingInTable(String keyValue,int selectedIndex)
    {
     return false ;
    }

    //
    // EDIT ANIMATION
    //

    protected boolean isEditPanelVisible()
    {
        return displayEditPanel ;
    }

    public boolean setFocus(Object panel)
    {
        // a field of the edit panel gets the focus: remember the edit panel
        if (getParent(panel) == editPanel)
            lastFocusedObject = editPanel;
        return super.setFocus(panel);
    }

    //
    // TABLE ANIMATION
    //

    /**
     * UI handler
     * toggle the display of the edit Panel
     * @see RdvAbstract#showEditPanel
     * @override injection
     */
    public void showEditPanel()
    {
        if (tableNode == null)
            return;

        displayEditPanel = !displayEditPanel;
        showEditPanel(displayEditPanel);

        //setFocus
        if (displayEditPanel == true)
            setFocusEditPanel();
        else
            requestFocus(tableView);
    }

    /**
     * change display properties of edit Panel
     * @see RdvAbstract#showEditPanel(boolean)
     * @override
     */
    public void showEditPanel( boolean display)
    {
        displayEditPanel = display ;

        if (!display)
        {
            //remove the edit Panel
	    remove(tableView);
	    remove(splitEditPanel);
            add(mainSplitPanel,tableView,1);
        }
        else
        {
        	// move the table view into the edit split panel
        	remove(tableView);

		add(splitEditPanel,tableView,0);

        	// put the edit split panel in the main split panel
        	add(mainSplitPanel,splitEditPanel,1);
            //for rendering and scroller
            doLayout(mainSplitPanel);
            setRowOnViewport();
            // load the information of the selected row
            rowToEdit(getSelectedIndex(tableView));
        }
        repaint(mainSplitPanel);
    }
    
    public void execTcpAddress(Object tcpAddressField)
    {
        message("");

        String tcpAddress = getString(tcpAddressField, "text");

        StringTokenizer tcpAddressTokenizer = new StringTokenizer(tcpAddress, ":");
        if (tcpAddressTokenizer.hasMoreTokens())
        	m_host = tcpAddressTokenizer.nextToken().trim();
        else
        	m_host = "localhost";

        if (tcpAddressTokenizer.hasMoreTokens())
        	m_rdtZipFile = tcpAddressTokenizer.nextToken().trim();
        else
        	m_rdtZipFile = "rdt.zip";

        if (isAnimate())
        	unanimate();

        Object reference = find("changePassword");

        if (m_host.equals("localhost"))
        {
            //disable GUI (changePassword menu) if localhost
            if (reference != null)
            	thinletEnable(reference, false);
            
            // load the table model xml tree
            dataSetNode = getDataSet();
            
            if (dataSetNode == null)
            	return;
            // dataSetNode must NOT be null

            // to load the default 'Empty' table (parsing an empty xml file)
            createTableModel(m_defaultName, m_defaultModel, m_defaultRate, 0);
            
            // load remote rdt
            loadRdt(0);
        }
        else
        	showPasswordDialog();
    }

    /**
     * set the default value if the field is empty on focusLost
     */
    public void execFocusLostTcpAddress(Object tcpAddressField)
    {
        setTcpAddress(applet);
    }
    
    //RATE...

    public void execRate(Object rateField)
    {
        if (verifyRate(rateField))
        {
            String rate = getString(rateField, "text");
            m_rate = Integer.parseInt(rate);

            // update deviceAdapter
            Object rateNode = getDOMNode(tableNode, "rate", 0);
            deviceAdapter.setRate(m_rate);
            setDOMText(rateNode, rate);
        }
    }
    
    //offers to save when an "Empty" table has been filled
    private void saveEmptyTableIfModified() {
        String table_name = getDOMText(getDOMNode(tableNode, "name", 0));

        if (!table_name.equals("Empty"))
            return;
        if (getRowCount() == 0)
            return;
        execCopyTable();

        showSaveEmptyPastTableDialog();
    }

    /**
     * set the correct value if field is empty when focus is lost
     */
    public void execFocusLostRate(Object rateField)
    {
        setString(rateField, "text",getModelRate(tableNode));
    }

    /**
     * @return true if the field holds a strictly positive int acq rate
     */
    public boolean verifyRate(Object rateNode)
    {
        try
        {
            String rate = getString(rateNode, "text");
            // only values strictly upper than 0 are acceptable; a refused one leaves m_rate
            if (Integer.parseInt(rate) <= 0)
                throw new Exception("");
            message("");
            return true ;
        }
        catch (Exception ex)
        {
            message("Invalid character, only numeric positive value accepted");
            // reset the field with the rate of the model
            setString(rateNode, "text", getModelRate(tableNode) );
            return false ;
        }
    }

    //
    // HTTP, FTP TOOL
    //

    /**
     * use httpRoot as the local ftp root !
     */
    protected String appendFtpPathToFile(String host, String filename)
    {
        String acc = getHttpRoot(host);

        if (acc.length() == 0) {
            return filename;
        }

        String ret = "";
        // is acc starting with "/" ?
        boolean begin = (acc.charAt(0) == '/');
        // is acc ending with "/" ?
        boolean end = (acc.charAt(acc.length()-1) == '/');

        // if acc starting with "/" remove it
        if (begin)
            acc = acc.substring(1);
        // if acc ending with "/" remove it
        if (end && acc.length() > 0)
            acc = acc.substring(0, acc.length() -1);

        if (acc.length() > 0) ret = ret + "/" + acc;

        // is filename starting with "/" ?
        if (filename.charAt(0) == '/') ret += filename;
        else ret += "/" + filename;

        return ret;
    }
} //:~
