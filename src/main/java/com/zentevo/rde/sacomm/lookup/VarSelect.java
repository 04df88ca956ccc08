package com.zentevo.rde.sacomm.lookup;

import com.schneider_electric.ws.umas.ScopeInfos;
import com.schneider_electric.ws.umas.Umas;
import com.schneider_electric.ws.umas.VariableInfos;
import com.schneiderautomation.dt.DT;
import com.schneiderautomation.namespace.NameSpace;
import com.schneiderautomation.namespace.VarLookupInterface;
import com.schneiderautomation.vars.SymbolItem;
import com.schneiderautomation.vars.VarInfo;
import com.zentevo.rde.sacomm.Rde;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog that lists variables from the namespace lookup or from the PLC data dictionary. The list
 * is filtered by a name or type prefix and by an optional datatype bitset. The selected names are
 * handed to the owner.
 */
@SuppressWarnings("rawtypes")
public class VarSelect extends JDialog implements ActionListener, ListSelectionListener, TextListener, ItemListener {

	private static final long serialVersionUID = 1L;
    /**
     * This field is static, so it is shared by all dialogs. Each constructor reloads it, and the
     * last language loaded applies to every later label.
     */
    private static ResourceBundle strings;
    private static final short VT_STRUCT = 2;
    
    // Multi-column listbox support
    private static final int WIDTH_NAME = 250;
    private static final int WIDTH_TYPE = 70;
    /**
     * Built ten spaces at a time until it holds 250 characters. padColumn never asks for more than
     * 249 of them.
     */
    private static final String SPACES;
    static {
       StringBuffer sb = new StringBuffer();
       while (sb.length() < WIDTH_NAME)
          sb.append("          ");
       SPACES = new String(sb);
    }
    private FontMetrics fm;
    /**
     * Pixel width of one space, measured in the constructor. padColumn divides by it, so it must
     * stay non-zero.
     */
    private int cxSpace = 1;

    // Dialog controls
    private TextField     varNameFilter;
    private JCheckBox     varTypeFilter;
    private JButton       okButton;
    private JButton       applyButton;
    private JButton       cancelButton;
    private JButton       namespaceButton;
    private JButton       dataDictionaryButton;
    
    private VarSelectOwner owner;
    private VarSortVector vars;
    private BitSet        dtFilter;
    
    private DefaultListModel listModel;
    private JList list;
    private JScrollPane varList;
    
    private JLabel showOnlyLabel;
    private final static int TYPE_ID = 65535;
    
    private JLabel workingLabel;

    /**
     * The dialog is modal when isNamespace is true. It gets a light gray background and a null
     * language, which stands for the default locale.
     */
    public VarSelect (Frame parent, VarSelectOwner o, boolean isNamespace, boolean allowMultiple) {
       this (parent, o, isNamespace, allowMultiple, Color.lightGray, null);
    }
    
    /**
     * Creates the variable selector
     * @param parent parent frame
     * @param o the entity which will receive the selected list of names
     */
    public VarSelect (Frame parent, VarSelectOwner o, boolean isNamespace, boolean allowMultiple, Color bkgColor, String language) {
       super (parent, isNamespace);
       
       // set parent stuff
       owner = o;

       try {
          // A null language takes the default locale. If loading fails, the labels come from a
          // bundle loaded by an earlier dialog, or read "resources not loaded".
          strings = ResourceBundle.getBundle("com.zentevo.rde.sacomm.lookup.VarSelectStrBundle",
                language == null ? Locale.getDefault() : new Locale(language, ""));
       } 
       catch( Exception e) { e.printStackTrace(); }
       
       listModel = new DefaultListModel();
       // This placeholder remains only until filterVars clears the model.
       listModel.addElement("Empty String");
       list = new JList(listModel);
       list.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       
       varList = new JScrollPane(list);
       varList.setPreferredSize(new Dimension(400,300));
       
       
       
       list.addListSelectionListener(this);
       list.setSelectionMode(allowMultiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                                             ListSelectionModel.SINGLE_SELECTION);
       
       varNameFilter = new TextField (20);
       
       okButton      = new JButton (getString("OK_BTN_LBL"));
       okButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       applyButton   = new JButton (getString("APPLY_BTN_LBL"));
       applyButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       cancelButton  = new JButton (getString("CANCEL_BTN_LBL"));
       cancelButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       
       namespaceButton = new JButton ( getString("NAMESPACE_VARIABLES"));
       namespaceButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       dataDictionaryButton = new JButton ( getString("DATA_DICTIONARY_VARIABLES"));
       dataDictionaryButton.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       
       vars          = new VarSortVector ();

       // set the listeners now...
       varNameFilter.addTextListener (this);
       okButton.addActionListener (this);
       applyButton.addActionListener (this);
       cancelButton.addActionListener (this);
       
       namespaceButton.addActionListener(this);
       dataDictionaryButton.addActionListener (this);
       
       showOnlyLabel = new JLabel( getString("SHOW_ONLY_LBL"));
       showOnlyLabel.setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
       
       this.workingLabel = new JLabel( getString("GET_DATA_DICT"));
       workingLabel.setFont(new Font("Arial Unicode MS", Font.BOLD, 12));
       workingLabel.setForeground(Color.RED);
       
       this.addWindowListener (new WindowAdapter () {
           public void windowClosing (WindowEvent e) { dispose (); }
           // windowClosed fires after dispose, so OK, Cancel and hideMe all notify the owner as
           // well.
           public void windowClosed  (WindowEvent e) { VarSelect.this.owner.varSelectClosed (); }
       });
       
       // which buttons do we actually need (considering modal or not modal) ??
       Panel p1 = new Panel ();
       p1.add (namespaceButton);
       // The two source buttons toggle, so only the source not currently shown can be clicked.
       namespaceButton.setEnabled(false);
       p1.add (dataDictionaryButton);
       Panel p2 = new Panel ();
       p2.add (okButton);
       if (!isNamespace)  // for non-modal dialogs
          p2.add (applyButton);
       p2.add (cancelButton);
       
       // set color
       setBackground (bkgColor);
       setTitle(getString("TITLE"));
       
       setLayout (new GridBagLayout());  // grid bag layout necessary...
       GridBagConstraints gbc = new GridBagConstraints ();
       
       gbc.anchor      = GridBagConstraints.CENTER;
       gbc.gridheight  = 1;
       gbc.fill        = GridBagConstraints.HORIZONTAL;
       gbc.gridwidth   = 2;
       gbc.gridx       = 0;
       gbc.gridy       = 0;
       // Grid rows are: source buttons, then the label with the filter, then the working label,
       // then the list, then the action buttons.
       add (p1, gbc);
       
       gbc.anchor      = GridBagConstraints.WEST;
       gbc.gridheight  = 1;
       gbc.fill        = GridBagConstraints.NONE;
       gbc.gridwidth   = 1;
       gbc.gridx       = 0;
       gbc.gridy++;
       add (showOnlyLabel, gbc);
       gbc.gridx       = 1;
       add (varNameFilter, gbc);
       
       gbc.fill        = GridBagConstraints.HORIZONTAL;
       gbc.anchor      = GridBagConstraints.CENTER;
       gbc.gridwidth   = 2;
       gbc.gridx       = 0;
       gbc.gridy++;
       add (workingLabel, gbc);
       // The label is hidden but keeps its grid row, so the layout does not shift when it appears.
       workingLabel.setVisible(false);
       
       
       gbc.gridy++;
       
       add (varList, gbc);
       
       gbc.gridy++;

       add (p2, gbc);
       setResizable (false);
       pack ();

       // don't know if this is necessary on all platforms...
       setSize (getWidth () + 20, getHeight());
       Insets is = getInsets ();
       Dimension d = getSize ();
       setSize (d.width, d.height + is.bottom);
       
       // for multi-column listbox support
       fm = getFontMetrics (list.getFont());
       // padColumn uses these metrics, so column widths are in pixels and not in characters.
       cxSpace = fm.stringWidth (" ");
    }

    
    /**
     * Sets the datatype filter to be applied. Any variable of a different type than
     * the ones specified in the bitset won't be added in the list. May be set while
     * dialog is showing.
     * @param filter filter to apply
     */
    synchronized public void setDatatypeFilter (BitSet filter) {
       // The bit index is the datatype code, and null shows every type. The filter takes effect at
       // the next filterVars.
       dtFilter = filter;
    }
    
    /**
     * Asks the dialog to appear
     */
    public void showMe () {
       // The list is rebuilt from vars and the current filters before it is shown.
       filterVars ();
       show       ();
    }
    
    /**
     * Asks the dialog to hide
     */
    public void hideMe () {
       dispose ();
    }
    
    /**
     * Initializes the dialog list with the names found in the varLookup parameter
     * @param varLookup
     * @throws Exception
     */
    public synchronized void initSelection (VarLookupInterface varLookup)
          throws Exception {
       // re-init the varlist
       vars.removeAllElements ();

       // fill up the vector
       Enumeration e = varLookup.getSymbols ();
       while (e.hasMoreElements ())
          vars.addElement ((VarInfo)e.nextElement ());
    }
    
    /**
     * Gets the names of the selected variables and clears the selection
     * @return requested list
     */
    public synchronized String[] getSelection () {
    	Object[] desiredInfos = list.getSelectedValues();
    	String[] desiredNames = new String[desiredInfos.length];
    	
    	for (int x=0; x < desiredInfos.length; x++){
    	    String varId       = (String)desiredInfos[x];
            // Every entry starts with the name followed by at least one space, added by padColumn.
            // A name that contains a space would be cut at that space.
            desiredNames[x] = varId.substring(0, varId.indexOf(" "));
    	}
    	
    	list.clearSelection();
       okButton.setEnabled (false);
       applyButton.setEnabled (false);
       
       return desiredNames;
    }
    
    private void hideAll(){
    	varNameFilter.setVisible(false);
        okButton.setVisible(false);
        applyButton.setVisible(false);
        cancelButton.setVisible(false);
        namespaceButton.setVisible(false);
        dataDictionaryButton.setVisible(false);
        varList.setVisible(false);
        showOnlyLabel.setVisible(false);
    }
    
    private void showAll(){
    	varNameFilter.setVisible(true);
        okButton.setVisible(true);
        applyButton.setVisible(true);
        cancelButton.setVisible(true);
        namespaceButton.setVisible(true);
        dataDictionaryButton.setVisible(true);
        varList.setVisible(true);
        showOnlyLabel.setVisible(true);
     }
    
    /****************** ActionListener interface ******************/
    
    public synchronized void actionPerformed (ActionEvent e) {
    	
    	// Every action, including the source buttons, clears the selection and disables OK and
    	// Apply.
    	String[] desiredNames = getSelection();

       // The owner is called only for Apply or OK, and only when at least one name was selected.
       if ((e.getSource () == applyButton || e.getSource () == okButton) && (desiredNames.length > 0)){
          owner.varSelectionPerformed (new VarSelectEvent (this, desiredNames));
       }
       
       if (e.getSource () == cancelButton || e.getSource () == okButton)
          dispose ();
       
       if (e.getSource () == varTypeFilter)
          filterVars ();
       
       else if(e.getSource() == namespaceButton ){
    	   namespaceButton.setEnabled(false);
    	   dataDictionaryButton.setEnabled(true);
    	   NameSpace nSpace;
          	try {
				// The lookup must be a NameSpace. If the cast or the load fails, the error is only
				// printed and the list is left unchanged.
				nSpace =  (NameSpace)Rde.getMComm().getVarLookup();
				initSelection(nSpace);
				Rde.setLookupActive(true);
				showMe();
			}catch (Exception e1) {
				e1.printStackTrace();
				System.err.println("m_comm must be null");
				// the data dictionary stays shown, so its button stays the one to click
				namespaceButton.setEnabled(true);
				dataDictionaryButton.setEnabled(false);
			}
       }
       else if (e.getSource () == dataDictionaryButton){
    	   
    	   workingLabel.setVisible(true);
    	   namespaceButton.setEnabled(true);
    	   dataDictionaryButton.setEnabled(false);
    	   // The controls stay hidden until the background fetch completes.
    	   hideAll();
    	   
    	   try{
    		   // The fetch runs off the event thread. done runs back on it, and get rethrows any
    		   // failure of the fetch.
    		   new SwingWorker<Boolean, Void>(){
    			   public Boolean doInBackground() throws Exception {
    				   initDataDictionaryVariables();
    				   return true;
    			   }
    			   public void done(){
    				   try {
    					   if(get()){
    						   workingLabel.setVisible(false);
			    			   showAll();
			    			   showMe();
    					   }
    				   }catch(Exception e){
    					   e.printStackTrace();
    					   // After a failed fetch this text shows above the controls, and the data
    					   // dictionary button asks again.
    					   workingLabel.setText("Error Completing Request");
    					   showAll();
    					   dataDictionaryButton.setEnabled(true);
    				   }
    			   }
    		   }.execute();
    	   }catch(Exception ex){
    		   // This catch covers only creating or starting the worker. Errors from the fetch
    		   // itself reach done.
    		   ex.printStackTrace();
    		   workingLabel.setVisible(false);
    		   showAll();
 			   showMe();
       		   
       		   JOptionPane.showMessageDialog(null, "An error occurred during variable retrieval. Please see Java Console." , "Error", JOptionPane.ERROR_MESSAGE);  
    	   }
       }
    }
    /**
     * Initializes the vars list with names found in the data dictionary
     */
    
	private synchronized void initDataDictionaryVariables() throws Exception{
		Umas umas       = null;
		ScopeInfos sci  = null;
		Vector varInfos = null;
		VarInfo v       = null;
		int next_index = 0;
		Vector dataprovider = new Vector();

		vars.removeAllElements();
		VariableInfos info;
		umas = new Umas();
		umas.setBaseUrl("http://"+Rde.getMHost());		
		// Browsing starts at index 0 and requests pages until the server returns a next index of
		// 0.
		do
		{
			sci         = umas.BrowseVariableScope(TYPE_ID, next_index);
			varInfos    = sci.getVarInfos();
			next_index  = sci.getnextIndex().intValue();
			for(int i = 0; i < varInfos.size(); i++)
			{
				info = new VariableInfos();
				info.setSymbol(((com.schneider_electric.ws.umas.VarInfo)varInfos.elementAt(i)).getvarName());
				info.setTypeID(((com.schneider_electric.ws.umas.VarInfo)varInfos.elementAt(i)).getvarTypeId().longValue());

				dataprovider.add(info);
			} 
		}
		while (next_index!=0);
		
		int data_type=0;
		for(int i = 0; i < dataprovider.size(); i++) {
			info = (VariableInfos)dataprovider.get(i);
			//add all primitive data types only (0-25)
			data_type = info.getTypeID().intValue();
			// Entries whose type ID falls outside 0 to 25 are dropped.
			if(data_type < 26 && data_type > -1){
				// Only the name and the type are set. Every other field is blank, zero or false.
				v = new VarInfo(info.getSymbol (),"",0,0, data_type,(short)0,(short)0,false,"","","","");
				vars.addElement (v);
			}
		}
		
		
	}

    
    /****************** TextListener interface ******************/
    
    public synchronized void textValueChanged (TextEvent e) {
       filterVars (); 
    }
    
    /****************** ItemListener interface ******************/
  
    public synchronized void itemStateChanged (ItemEvent e) {
    }
    
    
    /**
     * Constructs the variables list. This list may take a while to build under some
     * conditions (when dealing with UMAS built namespaces).
     */
    private synchronized void filterVars () {
       // Clearing the model drops the selection, so OK and Apply are disabled to match.
       okButton.setEnabled (false);
       applyButton.setEnabled (false);
       
       // Matching ignores case. An empty filter accepts every name.
       String prefix = varNameFilter.getText ().toLowerCase ();
       int  filterType = 0;
       listModel.clear();

       
       // go through all the vars and see if they start with the prefix specified
       VarInfo v;
       for (int i = 0; i < vars.size (); i++) {
          v = vars.elementAt (i);
          String name = v.getName ();
          
          // no error case: if there's no filter, or if the prefix starts the name of the variable,
          //                or if the prefix starts the name of the data type, then it is good enough
          if ((dtFilter == null || dtFilter.get (v.getDataType ())) &&
              (prefix.length() == 0 || name.toLowerCase().startsWith(prefix) || 
              DT.typeNames[v.getDataType ()].toLowerCase().startsWith(prefix)) &&
              ( filterType==0 || v.getVariableType() != VT_STRUCT)){
            
             StringBuffer nameBuf = new StringBuffer(name);
             StringBuffer typeBuf = new StringBuffer(DT.typeNames[v.getDataType ()]);
             StringBuffer commentBuf = new StringBuffer();
             if (v instanceof SymbolItem) {
                commentBuf.append(((SymbolItem)v).getComments());
                if (commentBuf.length() > 0) {
                   // The type column is padded only when a comment follows it.
                   padColumn(typeBuf, WIDTH_TYPE);
                }
             }
             padColumn(nameBuf, WIDTH_NAME);
             this.listModel.addElement(nameBuf.toString()+typeBuf.toString()+commentBuf.toString());

          }
       }
       
    }
    
    /**
     * Add spaces to a string buffer up to the desired column
     * @param buf  string buffer
     * @param cx   desired length of string
     */
    private void padColumn(StringBuffer buf, int cx) {
      // At least one space is always added, which keeps the name separable in getSelection. For
      // example, with cx 250, a text width of 130 px and a 4 px space, 30 more spaces are added.
      // Text that is already wider gets only the single space.
      buf.append(" ");
      int cxSpaces = ((cx - fm.stringWidth(buf.toString()))/cxSpace);
      if (cxSpaces > 0) {
         buf.append(SPACES.substring(0,cxSpaces));
      }
    }
    
    /**
     * Utility to get strings out of the strings database
     * @param key the key used to retrieve the string
     * @return the resource string
     */
    private String getString (String key) 
    {
      try 
      {
         // A null bundle gives "resources not loaded". A missing key gives the key in angle
         // brackets, for example "<TITLE>".
         return strings == null ? "resources not loaded" : strings.getString(key);
      } 
      catch( MissingResourceException e ) { return "<"+key+">"; }
    }

    public void valueChanged(ListSelectionEvent arg0) {
    	// OK and Apply are enabled only while at least one entry is selected.
    	okButton.setEnabled (list.getSelectedIndex () != -1);
        applyButton.setEnabled (list.getSelectedIndex () != -1);
    }
}
