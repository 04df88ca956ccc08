/*
 * Runs a table editor, as an applet or a desktop frame, that lists up to 32 PLC variables by
 * symbol or by address, shows their live values, and lets the user define, look up and write them.
 * The constructors and init read configuration, take the shared CommBean from the device adapter
 * and connect. rowToEdit fills the edit panel from the table model, and rowToWrite copies it back.
 * Symbols are resolved through the comm bean's variable lookup, and unknown ones through a Umas
 * service query. In animate mode a write needs one password check before doApply hands the value
 * to the device adapter, while a reload runs on its own thread that pauses animation, disconnects,
 * calls the host's reload URL and reconnects.
 */
package com.zentevo.rde.sacomm;

import com.schneider_electric.ws.umas.Umas;
import com.schneider_electric.ws.umas.VariableInfos;
import com.schneiderautomation.dt.DT;
import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.comm.UtilInterface;
import com.schneiderautomation.misc.GlobalConfig;
import com.schneiderautomation.namespace.NameSpace;
import com.schneiderautomation.vars.VarInfo;
import com.zentevo.rde.sacomm.lookup.VarSelect;
import com.zentevo.rde.sacomm.lookup.VarSelectEvent;
import com.zentevo.rde.sacomm.lookup.VarSelectOwner;
import com.zentevo.rdelite.RdeAbstract;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Vector;

import thinlet.FrameLauncher;

public class Rde extends RdeAbstract implements VarSelectOwner {
	  
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column indexes shared by the table model, the view and the edit panel nodes; COLUMN_LAST is
	 * the highest index.
	 */
	public final static int COLUMN_NAME = 0;
	public final static int COLUMN_ADDRESS = 1;
	public final static int COLUMN_TYPE = 2;
	public final static int COLUMN_VALUE = 3;
	public final static int COLUMN_FORMAT = 4;
	public final static int COLUMN_READONLY = 5;
	public final static int COLUMN_LENGTH = 6;
	public final static int COLUMN_TOOLTIP = 7;
	public final static int COLUMN_STATUS = 8;
	public final static int COLUMN_LAST = COLUMN_STATUS;
	/**
	 * The ID and offset pairs and the two symbol codes build a VarInfo for a symbol the local
	 * lookup does not know. LOCATED_SYMBOL also decides whether an address is shown.
	 */
	private static final long UNLOCATED_ID = 197568495000L;
	private static final long LOCATED_ID = 120259084000L;
	private static final int UNLOCATED_OFFSET = 0x268;
	private static final int LOCATED_OFFSET = 0x120;
	private static final short UNLOCATED_VARTYPE = 0x2E;
	private static final short LOCATED_VARTYPE = 0x1C;
	private static final short UNLOCATED_SYMBOL = 2;
	private static final short LOCATED_SYMBOL = 1;
	/**
	 * Static, so it is shared by every instance. A ReloadThread is started only while it is false,
	 * and doReload clears it once the reload URL has been handled.
	 */
	private static boolean reloadInProgress = false;
	
	private void version() {
		System.out.println(ConfigRDE.VERSION);
	}
	
	// Password for value modifications
	private boolean m_writePasswordOK = false;
	
	// Ftp Parameters
	private String m_ftpLogin = "sysdiag";
	private String m_ftpPassword = "<FTP_PASSWORD>";
	private String m_ftpRoot = "";
	
	/**
	 * Taken from the GET_RELOAD applet parameter, then narrowed by connect to whether the server
	 * has its data dictionary enabled. Once false it is never set true again.
	 */
	private boolean m_getReload = false;
	/**
	 * Static and set in init from the adapter, so getMComm returns null before init.
	 */
	private static CommBean m_comm;
	private SACommUtil m_commUtil;
	/**
	 * True while the VarSelect dialog is open. In edit mode it disables the address, type, format
	 * and lookup controls.
	 */
	private static boolean m_isLookupActive = false;
	/**
	 * Holds the lookup result for the name column so the address, type and tooltip columns of the
	 * same row can reuse it. The status column clears it, so this relies on columns being read
	 * name-first and status-last.
	 */
	private VarInfo m_tmpVarInfo = null;
	
	public static CommBean getMComm() {
		return m_comm;
	}
	public static void setLookupActive(boolean saActive) {
		m_isLookupActive  = saActive;
	}
	/**
	 * Applet parameters fill GlobalConfig. m_ftpRoot is read back from GlobalConfig, and reload is
	 * enabled only by a GET_RELOAD value of "true", ignoring case.
	 */
	public Rde(Applet a) {
		super(a);
		version();
		GlobalConfig.setApplet(a);
		GlobalConfig.setFtpRoot(a.getParameter("FTP_ROOT"));
		m_ftpRoot = GlobalConfig.getFtpRoot();
		String s = a.getParameter("GET_RELOAD");
		if(s!=null) {
			m_getReload = s.equalsIgnoreCase("true");
		}
	}

	/**
	 * Used by main: with no applet parameters, m_getReload stays false and m_ftpRoot stays empty.
	 */
	public Rde(String lang) {
		super(lang);
		version();
	}

	/**
	 * Disconnects before the applet reference is cleared, so the comm bean is closed while
	 * configuration still exists.
	 */
	public boolean destroy() {
		disconnect();
		GlobalConfig.setApplet(null);
		return super.destroy();
	}

	/**
	 * The language goes through GlobalConfig first so the superclass receives the value
	 * GlobalConfig returns.
	 */
	public void setLanguage(String lang) {
		GlobalConfig.setLanguage(lang);
		super.setLanguage(GlobalConfig.getLanguage());
	}

	public void setViewCellValue(int row, int col, String value) {
		// Rows 32 and above are ignored, matching getMaxLine.
		if (row < 32) {
			if (col == COLUMN_STATUS && value != null) {
				// A status value may carry a "::::RELOAD" marker. "OK::::RELOAD" is shown as "OK",
				// and it starts a reload only when m_getReload is true and no reload is running.
				int i = value.indexOf("::::RELOAD");
				boolean reload = i != -1;
				if (reload) {
					value = value.substring(0, i);
				}
				reload &= m_getReload;
				synchronized (this) {
					if (reload && !reloadInProgress) {
						reloadInProgress = true;
						(new Thread(new ReloadThread()))
							.start();
					}
				}
			}
			super.setViewCellValue(row, col, value);
			// The live value is copied into the edit field only for the selected row while
			// animating with the panel visible. It is skipped when the value field has focus, so
			// text being typed is not overwritten.
			if (isEditPanelVisible() && isAnimate() && col == COLUMN_VALUE
					&& row == getSelectedIndex(tableView)
					&& getFocus() != getEditNode(COLUMN_VALUE)) {
				setEditValue(getModelRowNode(row), COLUMN_VALUE, value);
			}
		}
	}

	/**
	 * Localhost gets an empty HTTP root, and any other host gets "/wwwroot".
	 */
	public String getHttpRoot(String host) {
		if (host.equals("localhost")) {
			return "";
		} else {
			return "/wwwroot";
		}
	}

	protected String getDefaultRootRdt(String host) {
		if (host.equals("localhost")) {
			return "";
		} else {
			return "/rdt";
		}
	}

	protected boolean convert(String text, int i) {
		return false;
	}

	/**
	 * A changed TCP address takes effect at once by reconnecting.
	 */
	public void execTcpAddress(Object obj) {
		super.execTcpAddress(obj);
		connect();
	}

	/**
	 * Table defaults are set before super.init. The comm bean is read from the adapter after
	 * super.init and before connect needs it. The reload button depends on m_getReload as narrowed
	 * by connect.
	 */
	public void init() {
		setDefaultTableParam(ConfigRDE.DEFAULT_NAME, ConfigRDE.DEFAULT_MODEL, ConfigRDE.DEFAULT_RATE, ConfigRDE.DEFAULT_ADAPTER);
		super.init();
		m_comm = ((RdeSACommAdapter) deviceAdapter).getComm();
		connect();
		thinletEnable(find("reload"), m_getReload);
		message("$STOPPED$");
	}

	private void connect() {
		try {
			// Any connection failure only shows a dialog. On a first failure m_commUtil stays
			// null, which setTypesFromAddress checks.
			m_comm.connect(getTcpAddress(), true);
			m_commUtil = new SACommUtil(m_comm);
			if(m_getReload) {
				m_getReload = m_comm.getServer().isDataDictionaryEnabled();
			}
		} catch (Exception ex) {
			messageDialog("$ERR_NO_CONNECTION$");
		}
	}

	private void disconnect() {
		try {
			// Errors are printed rather than thrown, so destroy and doReload carry on.
			m_comm.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected String getPasswordFile(String host) {
		return "/rdt/password.rde";
	}

	protected int getMaxLine() {
		return 32;
	}

	protected String getFtpLogin() {
		return m_ftpLogin;
	}

	protected String getFtpPassword() {
		return m_ftpPassword;
	}

	protected String getFtpRoot() {
		return m_ftpRoot;
	}

	// ----------------------------------------------------------------------
	// Impossible Actions
	// ----------------------------------------------------------------------
	public String getGoodFormat(int col, String value) throws Exception {
		// Values are returned unchanged.
		return value;
	}

	public String getDefaultUnitId() {
		return null;
	}

	/****************************************************************************
	 *****************************************************************************
	 * *** 
	 * Interface
	 ****************************************************************************
	 ****************************************************************************/
	protected void setEditValue(Object fieldnode, int column, String value) {
		// Name, address and value are plain text fields, and type and format are combos. Read-only
		// is checked only for the exact string "true", and other columns are ignored.
		Object node = getEditNode(column);
		switch (column) {
		case COLUMN_NAME:
		case COLUMN_ADDRESS:
		case COLUMN_VALUE:
			setString(node, "text", value);
			break;
		case COLUMN_TYPE:
		case COLUMN_FORMAT:
			setComboChoice(node, value);
			break;
		case COLUMN_READONLY:
			setBoolean(node, "selected", value.equals("true"));
			break;
		}
	}

	/**
	 * The name is set first because isSymbolEdit reads the name field. The type list must exist
	 * before a type is chosen, and the format list is rebuilt from the type before the stored
	 * format is chosen.
	 */
	protected void rowToEdit(int selected) {
		int column = COLUMN_NAME;
		String symbol = getModelCellValue(selected, column);
		setString(getEditNode(column), "text", symbol);
		column = COLUMN_ADDRESS;
		String address = getModelCellValue(selected, column);
		setString(getEditNode(column), "text", address);
		column = COLUMN_TYPE;
		String type = getModelCellValue(selected, column);
		// A symbol row offers only its stored type, while an address row offers every type the
		// address allows.
		if (isSymbolEdit()) {
			setComboList(getEditNode(column), new String[] {type});
		} else {
			setTypesFromAddress(getEditValue(COLUMN_ADDRESS));
		}
		// The stored type is chosen in the list, so that Apply without a change keeps it.
		setComboChoice(getEditNode(column), type);
		column = COLUMN_LENGTH;
		setString(getEditNode(column), "text", getModelCellValue(selected, column));
		column = COLUMN_FORMAT;
		setFormatsFromTypes(type);
		// If the stored format is not in the rebuilt list, setComboChoice falls back to the first
		// format.
		setComboChoice(getEditNode(column), getModelCellValue(selected, column));

		column = COLUMN_READONLY;
		// Symbols take their read-only flag from the variable lookup, and addresses from the
		// address check.
		boolean b = isSymbolEdit() ? isSymbolReadOnly(symbol) :
				isAddressReadOnly(address);
		setBoolean(getEditNode(column), "selected", b);

		column = COLUMN_VALUE;
		setString(getEditNode(column), "text", getViewCellValue(selected, column));
		refreshEditPanel();
	}

	/**
	 * The value column is not copied. The address is upper-cased, and read-only is always stored
	 * as "false".
	 */
	protected void rowToWrite(int selected) {
		int col = COLUMN_NAME;
		setModelViewValue(selected, col,
				getString(getEditNode(col), "text"));
		col = COLUMN_ADDRESS;
		setModelViewValue(selected, col,
				getString(getEditNode(col), "text").toUpperCase());
		col = COLUMN_TYPE;
		setModelViewValue(selected, col, getString(getEditNode(col), "text"));
		col = COLUMN_LENGTH;
		setModelViewValue(selected, col, getString(getEditNode(col), "text"));
		col = COLUMN_FORMAT;
		setModelViewValue(selected, col, getString(getEditNode(col), "text"));
		col = COLUMN_READONLY;
		setModelViewValue(selected, col, "false");
	}

	/**
	 * A missing tag is created only for a non-empty value. An empty value for an absent tag leaves
	 * both the model and the view untouched.
	 */
	private void setModelViewValue(int row, int col, String v) {
		String tagName = getColumnType(col);
		Object node = getModelRowNode(row);
		Object tag = getDOMNode(node, tagName, 0);
		if (tag == null && !v.equals("")) {
			tag = createTag(node, tagName, 0);
		}
		if (tag == null)
			return;
		setDOMText(tag, v);
		setViewCellValue(row, col, v);
	}

	/**
	 * For the name column it returns the stored text and caches its VarInfo. For address, type and
	 * tooltip it replaces the text from that cache and writes it back to the model, so stored data
	 * follows the lookup.
	 */
	protected String getCellNodeValue(int row, int column) {
		Object node = getModelCellNode(row, column);
		String tagValue = (node == null) ? "" : getDOMText(node);
		if (tagValue == null)
			tagValue = "";

		switch (column) {
		case COLUMN_NAME:
			if (tagValue.length() > 0) {
				try {
					// A failed lookup is ignored and leaves m_tmpVarInfo unchanged.
					m_tmpVarInfo = m_comm.getVarLookup().get(tagValue);
				} catch(Exception ex) {
				}
			} // Else return ""
			break;
		case COLUMN_ADDRESS:
			if(m_tmpVarInfo != null) {
				// Only located symbols get an address. Any other symbol type stores an empty
				// address.
				tagValue = (m_tmpVarInfo.getSymbolType() ==
					LOCATED_SYMBOL) ? m_tmpVarInfo.getAddress() : "";
				if(node == null) {
					setModelCellValue(row, column, tagValue);
				} else {
					setDOMText(node, tagValue);
				}
			}
			break;
		case COLUMN_TYPE:
			if(m_tmpVarInfo != null) {
				// The data type code indexes DT.typeNames directly.
				tagValue = DT.typeNames[m_tmpVarInfo.getDataType()];
				if(node == null) {
					setModelCellValue(row, column, tagValue);
				} else {
					setDOMText(node, tagValue);
				}
			}
			break;
		case COLUMN_TOOLTIP:
			if(m_tmpVarInfo != null) {
				tagValue = m_tmpVarInfo.getComment();
			}
			// The tooltip is written back even without lookup data, using the text already stored.
			if(node == null) {
				setModelCellValue(row, column, tagValue);
			} else {
				setDOMText(node, tagValue);
			}
			break;
		case COLUMN_STATUS:
			m_tmpVarInfo = null;
			break;
		case COLUMN_VALUE:
			break;
		case COLUMN_FORMAT:
			break;
		case COLUMN_READONLY:
			break;
		}

		return tagValue;
	}

	// Return TRUE if all values are ok.
	// else display a message and return.
	protected boolean checkValues() {
		// Symbol edits skip the address check.
		if (!isSymbolEdit()) {
			try {
				checkAddress(getEditValue(COLUMN_ADDRESS));
			} catch (Exception e) {
				message(e.getMessage());
				requestFocus(getEditNode(COLUMN_ADDRESS));
				return false;
			}
		}
		return true;
	}
	// _______________________________________
	//                                        
	//  Check an address and set its read-only flag
	// _______________________________________
	//

	void checkAddress(String add) throws Exception {
		// normalizeAddress returns null both for a rejected address and for a helper error, and
		// either case becomes the "Invalid address" message shown by the callers.
		String address = m_commUtil.normalizeAddress(add);
		if (address == null) {
			throw new Exception("Invalid address");
		}
		setBoolean(getEditNode(COLUMN_READONLY), "selected",
				isAddressReadOnly(address));
	}

	/**
	 * Read-only is the default for an unknown symbol or a failed lookup. A known symbol is also
	 * read-only while the server reports debug mode.
	 */
	private final boolean isSymbolReadOnly(String add) {
		boolean isReadOnly = true;
		VarInfo vil;
		try {
			vil = m_comm.getVarLookup().get(add);
			if (vil != null) {
				isReadOnly = vil.isReadOnly() || m_comm.getServer().isDebugModeEnabled();
			}
		} catch (Exception e) {
			isReadOnly = true;
		}
		return isReadOnly;
	}

	private final boolean isAddressReadOnly(String address) {
		boolean isReadOnly;
		try {
			// The read-only check uses the reference count of the first type allowed for the
			// address. A null type array throws, which is caught and treated as read-only.
			short[] type = m_commUtil.getDataTypesFromAddress(address);
			isReadOnly = m_comm.getVarLookup().isReadOnly(address, DT.getNumRefs(type[0]));
		} catch (Exception e) {
			isReadOnly = true;
		}
		return isReadOnly;
	}
	// Check precision value
	public void checkValuePrecision(String prec) throws Exception {
		try {
			// For example, "1.5" passes, while "abc" throws with the message below.
			Float.valueOf(prec).floatValue();
		} catch (Exception e) {
			throw new Exception(
				"Precision value must be a numeric value");
		}
	}

	/**
	 * The read-only checkbox is read as "true" or "false", and a missing node gives "".
	 */
	protected String getEditValue(int col) {
		Object node = getEditNode(col);
		if (node != null) {
			if (col == COLUMN_READONLY) {
				return getBoolean(node, "selected") ? "true" : "false";
			}
			return getString(node, "text");
		}
		return "";
	}

	public void xulCheckPassword(Object d, Object tPassword) {
		String s = getString(tPassword, "text");
		if (s == null)
			s = "";
		boolean b = false;
		try {
			// An exception from verifyPassword is shown and counts as a wrong password.
			b = verifyPassword(m_host, s);
		} catch (Exception ex) {
			message(ex.getMessage());
		}
		if (b) {
			m_writePasswordOK = true;
			// A correct password immediately performs the write that opened the dialog.
			doApply(true);
			closeDialog(d);
		} else {
			messageDialog("$ERR_PASSWORD$");
			requestFocus(tPassword);
		}
	}

	public void xulValidAddress(Object source) {
		try {
			message("");
			String add = getString(source, "text");
			checkAddress(add);
			setTypesFromAddress(add);
		} catch (Exception e) {
			message(e.getMessage());
			requestFocus(source);
		}
	}

	public void xulExecLookup() {
		NameSpace nfslookup = (NameSpace) m_comm.getVarLookup();
		Container p = getParent();
		// The walk goes up the containers until it reaches the Frame that will own the lookup
		// dialog.
		while (!(p instanceof Frame)) {
			p = p.getParent();
		}
		VarSelect v = new VarSelect((Frame) p, this, false, true, new Color(0xDAEFFF), getLanguage());
		try {
			v.initSelection(nfslookup);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The flag is set and the panel refreshed before the dialog shows, so conflicting controls
		// are disabled until varSelectClosed.
		m_isLookupActive = true;
		refreshEditPanel();
		v.showMe();
	}

	public void xulTypeSelected(Object node) {
		setFormatsFromTypes(getString(node, "text"));
	}
	public void xulApply() {
		// In animate mode Apply writes the value. Otherwise the superclass stores the definition
		// and the panel is reloaded from the row.
		if(isAnimate()) {
			doApply(true);
		} else {
			super.xulApply();
			rowToEdit(getSelectedIndex(tableView));
		}
	}

	public void xulFormatSelected(Object source) {
		if(isAnimate()) {
			String s = getString(source, "text");
			((RdeSACommAdapter) deviceAdapter).changeFormat(
				getSelectedIndex(tableView), FT.toFT(s));
			doApply(false);
		}
	}

	private void doApply(boolean write) {
		int selected = getSelectedIndex(tableView);
		if (!write) {
			int col = COLUMN_FORMAT;
			setModelViewValue(selected, col, getString(getEditNode(col), "text"));
			setString(getEditNode(COLUMN_VALUE), "text", getViewCellValue(selected, COLUMN_VALUE));
		} else {
			// Without a confirmed password the dialog is shown and nothing is written.
			// xulCheckPassword calls back here once the password is accepted.
			if (!m_writePasswordOK) {
				showWritePasswordDialog();
				return;
			}
			try {
				String value = getEditValue(COLUMN_VALUE);
				// Any write failure becomes the $ERR_WRITE$ message.
				deviceAdapter.write(new Integer(selected), value);
			} catch(Exception ex) {
				message("$ERR_WRITE$");
			}
		}
	}

	private boolean isSymbolEdit() {
		// A row counts as a symbol edit whenever the name field is non-empty.
		return !getString(getEditNode(COLUMN_NAME), "text").equals("");
	}

	private void setComboList(Object node, String[] values) {
		// Old choices are removed first, and the combo text follows the selected item, or becomes
		// "" when there is none.
		removeAll(node);
		for (int i = 0; i < values.length; i++) {
			Object choice = create("choice");
			setString(choice, "text", values[i]);
			add(node, choice, -1);
		}
		Object o = getSelectedItem(node); // Select first choice
		setString(node, "text", (o == null) ? "" : getString(o, "text"));
	}

	private void setTypesFromAddress(String address) {
		if (m_commUtil == null)
			return;
		short[] types = m_commUtil.getDataTypesFromAddress(address);
		// no types for an address that the helper refuses (null)
		int n = types == null ? 0 : types.length;
		String[] s = new String[n];
		for (int i = 0; i < n; i++)
			s[i] = DT.typeNames[types[i]];
		Object node = getEditNode(COLUMN_TYPE);
		setComboList(node, s);
		// The format list is rebuilt for whatever type is now shown.
		xulTypeSelected(node);
	}

	private void setFormatsFromTypes(String type) {
		// The type name is converted by DT.toDT, and the format codes are turned into names by
		// FT.fmtNames.
		short[] formats = getFormatsFromDataType(DT.toDT(type));
		int n = formats.length;
		String[] s = new String[n];
		for (int i = 0; i < n; i++)
			s[i] = FT.fmtNames[formats[i]];
		setComboList(getEditNode(COLUMN_FORMAT), s);
	}

	// Implement varSelectListenener
	public void varSelectionPerformed(VarSelectEvent e) {

		// Selected names fill consecutive rows from the selected one: three names with row 5
		// selected fill rows 5, 6 and 7, then the panel shows row 5 again.
		String[] varNames = e.getSelection();
		int firstSelectedRow = getSelectedIndex(tableView);

		for (int i = 0; i < varNames.length; i++) {
			setEditPanelSymbol(varNames[i], firstSelectedRow);
			rowToWrite(firstSelectedRow);
			firstSelectedRow++;
		}
		rowToEdit(getSelectedIndex(tableView));
	}

	// Implement varSelectListenener
	public void varSelectClosed() {
		m_isLookupActive = false;
		refreshEditPanel();
	}

	private void refreshEditPanel() {
		// While animating, only the value can be edited, and only when the read-only box is clear.
		// In edit mode, address and type can be edited only for address rows with no lookup open.
		if(isAnimate()) {
			thinletEnable(find(editPanel, "lookup"), false);
			thinletEnable(getEditNode(COLUMN_ADDRESS), false);
			thinletEnable(getEditNode(COLUMN_TYPE), false);
			thinletEnable(getEditNode(COLUMN_VALUE), !getBoolean(getEditNode(COLUMN_READONLY),"selected"));
		} else {
			boolean symbolEnabled = !isSymbolEdit() && !m_isLookupActive;
			thinletEnable(getEditNode(COLUMN_ADDRESS), symbolEnabled);
			thinletEnable(getEditNode(COLUMN_TYPE), symbolEnabled);
			thinletEnable(getEditNode(COLUMN_VALUE), false);
			thinletEnable(find(editPanel, "lookup"), !m_isLookupActive);
			thinletEnable(getEditNode(COLUMN_FORMAT), !m_isLookupActive);
		}
	}

	private void setComboChoice(Object node, String value) {
		Object[] list = getItems(node);
		// If no item matches, index 0 is selected.
		int index = 0;
		for (int i = 0; i < list.length; i++) {
			if (getString(list[i], "text").equals(value)) {
				index = i;
				break;
			}
		}
		setInteger(node, "selected", index);
		Object o = getSelectedItem(node); // Select value
		setString(node, "text", (o == null) ? "" : getString(o, "text"));
	}

	/**
	 * Maps a data type code to its allowed format codes, with the first code becoming the default.
	 * For example, 10 gives {7, 2}, and any type not listed gives a single entry of 0.
	 */
	private short[] getFormatsFromDataType(short t) {
		short[] tft;
		switch (t) {
		case 1 :
		case 25 :
			tft = new short[] { 1 };
			break;
		case 2 :
		case 4 :
		case 6 :
			tft = new short[] { 2, 3, 4, 6 };
			break;
		case 3 :
		case 5 :
		case 7 :
			tft = new short[] { 2, 3, 4, 6, 7 };
			break;
		case 8 :
			tft = new short[] { 5 };
			break;
		case 9 :
			tft = new short[] { 6 };
			break;
		case 10 :
			tft = new short[] { 7, 2 };
			break;
		case 14 :
		case 15 :
		case 16 :
			tft = new short[] { 8, 3 };
			break;
		case 21 :
		case 22 :
		case 23 :
			tft = new short[] { 3, 4, 2, 6 };
			break;
		default :
			tft = new short[1];
		}
		return tft;
	}

	/**
	 * Fills the panel from a VarInfo. The type combo gets a single entry and the format takes that
	 * combo's selected item. The value is cleared, and the row tooltip shows the variable comment.
	 */
	private void setEditPanelSymbolHelper(String symbol, int row, VarInfo x) {
		setString(getEditNode(COLUMN_NAME), "text", symbol);
		setString(getEditNode(COLUMN_ADDRESS), "text",
				(x.getSymbolType() == LOCATED_SYMBOL) ? x.getAddress() : "");
		Object node = getEditNode(COLUMN_TYPE);
		setComboList(node, new String[] {DT.typeNames[x.getDataType()]});
		xulTypeSelected(node);
		node = getEditNode(COLUMN_LENGTH);
		short l = x.getMaxStrLen();
		setString(node, "text", "" + l);
		node = getEditNode(COLUMN_FORMAT);
		setString(node, "text", getString(getSelectedItem(node), "text"));
		setString(getEditNode(COLUMN_VALUE), "text", "");
		setBoolean(getEditNode(COLUMN_READONLY), "selected", x.isReadOnly());
		setString(getViewRowNode(row), "tooltip", x.getComment());
	}
	private void setEditPanelSymbol(String symbol, int row) {
		// Rows 32 and above are ignored.
		if (row < 32) {
			Vector v = new Vector();
			v.add(symbol);
			try {
				VarInfo x = m_comm.getVarLookup().get(symbol);
				if (x == null) {
					// Symbol unknown locally: ask the PLC web service for its infos
					Umas u = new Umas();
					u.setBaseUrl("http://" + getTcpAddress());
					VariableInfos vInfo = (VariableInfos) u.GetVariablesInfos(v).get(0);
					// The literal "UNLOCATED" picks the unlocated constants, and the service
					// offset is added to the chosen ID and offset. A located symbol with offset 10
					// gets LOCATED_ID + 10 + LOCATED_OFFSET.
					boolean unlocated = vInfo.getAddress().equalsIgnoreCase("UNLOCATED");
					x = new VarInfo(symbol, vInfo.getAddress(),
							unlocated ? UNLOCATED_ID + vInfo.getOffset().intValue() + UNLOCATED_OFFSET :
								LOCATED_ID + vInfo.getOffset().intValue() + LOCATED_OFFSET,
							0, vInfo.getTypeID().intValue(), (short) 0x01,
							unlocated ? UNLOCATED_SYMBOL : LOCATED_SYMBOL,
							vInfo.getStatus(),
							null, null, null, null
							);
				}
				setEditPanelSymbolHelper(symbol, row, x);
			} catch (Exception e) {
				// Any failure is only printed, and the panel keeps its previous contents.
				e.printStackTrace();
			}
		}
	}

	private void showWritePasswordDialog() {
		try {
			// The password dialog is built from a bundled resource and added to the UI.
			Object p = parse("/passwordDialog.xml");
			add(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs doReload off the caller's thread so the UI keeps responding.
	 */
	private class ReloadThread implements Runnable {
		public void run() {
			System.out.print("PLC Symbol reload...");
			doReload();
			System.out.println("done");
		}
	}
	
	public synchronized void execReload() {
		// A user-triggered reload is refused while one is already running.
		if(!reloadInProgress) {
			reloadInProgress = true;
			(new Thread(new ReloadThread())).start();
		}
	}
	
	private void doReload() {
		// Animation is paused around the disconnect and restored afterwards if it was on.
		boolean isAnimate = isAnimate();
		if(isAnimate) {
			animateUnanimate();
		}
		disconnect();
		message("$RELOAD$");
		// The response lines are only printed. Open and read errors are logged, and the reload
		// still ends normally.
		String href = "http://" + m_host + "/unsecure/embedded/getReload";
		URLConnection con = null;
		BufferedReader is = null;
		try {
			con = (new URL(href)).openConnection();
			con.setUseCaches(false);
			con.connect();
			is = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String s = null;
			try {
				while ((s = is.readLine()) != null) {
					System.out.println(s);
				}
			} catch (IOException ex) {
				System.out.println("Error reading " + href);
			}
			is.close();
		} catch (Exception f) {
			System.out.println("Error opening " + href);
		} 
		// The flag is cleared before reconnecting. Selecting the tree node again reloads the
		// table.
		reloadInProgress = false;
		connect();
		treeNodeSelected(getSelectedItem(treeView));
		if(isAnimate) {
			animateUnanimate();
		}
	}

	/**
	 * Wraps the server's UtilInterface so every failure comes back as null. If getUtil fails, util
	 * stays null and each call returns null through the caught exception.
	 */
	private class SACommUtil {
		private UtilInterface util;

		SACommUtil(CommBean comm) {
			try {
				util = comm.getServer().getUtil();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		short[] getDataTypesFromAddress(String address) {
			try {
				return util.getDataTypesFromAddress(address);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		String[] getAddressSeries(String address, short type, int length) {
			try {
				return util.getAddressSeries(address, type, length);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		String normalizeAddress(String address) {
			try {
				return util.normalizeAddress(address);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Static, so it returns the host shared by all instances.
	 */
	public static String getMHost() {
		return m_host;
	}
	// ____________________________________________________________________________
	//                                                                            
	// Main                                                                       
	// ____________________________________________________________________________
	//
	public static void main(String[] args) {
		// The language comes from the first argument, or else from the default locale.
		String lang;
		if (args.length > 0) {
			lang = args[0];
		} else {
			Locale locale = Locale.getDefault();
			lang = locale.getLanguage();
		}
		Rde fc = new Rde(lang);
		fc.setDefaultTableParam(ConfigRDE.DEFAULT_NAME, ConfigRDE.DEFAULT_MODEL, ConfigRDE.DEFAULT_RATE, ConfigRDE.DEFAULT_ADAPTER);
		fc.init();
		// Opens an 800 by 500 window around the editor.
		new FrameLauncher("RDE FactoryCast 3.1", fc, 800, 500).setIconImage(fc.getIcon("/Rde16.jpg"));
	}

}
