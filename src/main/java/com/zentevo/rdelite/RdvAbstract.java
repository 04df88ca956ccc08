/*
 * Loads the rdt.xml entry of an rdt zip file from the device's web server, or an empty definitions
 * set when it cannot be read, and serves its tables both as a Thinlet tree and table view and as a
 * table model over the DOM. loadRdt fills the tree with one node per table and hands the chosen
 * item to loadTable, which sets tableNode; the column, row and cell methods of the model all read
 * that shared node. Without a GUI, loadRdt only picks tableNode and the rate. The device adapter
 * created in initRdeRdv gets this object as both its view and its model, and starting or stopping
 * it is what isAnimate reports. DOM edits go through private helpers that walk and relink the
 * entry chains by key identity.
 */
package com.zentevo.rdelite;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import thinlet.Thinlet;

/**
 * Remote data viewer: the Thinlet view of the tables held in the DOM of the loaded rdt.xml, and
 * the table model (ITableModel) and view (IView) handed to the device adapter.
 *
 * DOM nodes are Thinlet DOM nodes: {":class", tagName, chain}, where the chain entries are
 * {key, value, nextEntry}; a child is stored under its tag name, its next sibling under ":next".
 */
public abstract class RdvAbstract extends Thinlet implements IView, ITableModel
{
    //
    // abstract methods
    //

    public abstract String getHttpRoot(String host);

    /**
     * Used by getHttpPathOfRdt; an empty root puts the zip file at the top of the web server.
     */
    protected abstract String getDefaultRootRdt(String host);

    protected abstract boolean convert(String fileName, int maxLine);

    //
    // member variables
    //

    protected boolean withGui = true;
    protected Applet applet;
    /**
     * Static, so a host set by one instance is seen by every other instance and outlives it;
     * initUI compares it with "localhost" to decide whether password change is enabled.
     */
    protected static String m_host = "localhost";
    protected URL m_url;
    /**
     * Path of the zip file under the root; setTcpAddress shows it next to the host whenever it is
     * not the default name.
     */
    protected String m_rdtZipFile = "rdt.zip";
    /**
     * Parsed from the current table's rate, or from m_defaultRate when the table has none;
     * Integer.parseInt throws NumberFormatException for text that is not an integer.
     */
    protected int m_rate;
    protected String m_defaultName, m_defaultModel, m_defaultRate;
    protected IDeviceAdapter deviceAdapter;
    /**
     * Loaded reflectively by initRdeRdv; when it is null there is no adapter, so isAnimate stays
     * false.
     */
    private String m_adapterClassName;
    private String m_language = "en";

    protected Object tableNode;          // the "table" DOM node shown in tableView
    protected Object dataSetNode;        // the "definitions" DOM node of rdt.xml
    /**
     * Thinlet components looked up by name in initUI; they stay null if the UI file could not be
     * parsed.
     */
    protected Object treeView, tableView, mainSplitPanel;
    /**
     * Set by rowSelected and by setFocus, and only to the tree or the table.
     */
    protected Object lastFocusedObject;

    /**
     * Matches a key between dollar signs made of upper-case letters, digits and underscores; in "x
     * $AB_1$ y" only "$AB_1$" is looked up.
     */
    private static final Pattern KEY = Pattern.compile("\\$[A-Z0-9_]+\\$");

    /**
     * The host is not taken here; initRdeRdv reads it from the applet's code base.
     */
    public RdvAbstract(Applet applet)
    {
        this.applet = applet;
    }

    public RdvAbstract(String language)
    {
        setLanguage(language);
    }

    /**
     * A null host keeps the current static host.
     */
    public RdvAbstract(boolean withGui, String host)
    {
        this.withGui = withGui;
        if (host != null) m_host = host;
    }

    //
    // initialisation
    //

    public void setDefaultTableParam(String name, String model, String rate, String adapterClassName)
    {
        m_defaultName = name;
        m_defaultModel = model;
        m_defaultRate = rate;
        m_adapterClassName = adapterClassName;
    }

    // the applet is served by the device: its code base gives the host
    protected void initRdeRdv()
    {
        if (applet != null)
        {
            // m_url must be set here, because getDataSet builds its own URL only when there is no
            // applet.
            m_url = applet.getCodeBase();
            m_host = m_url.getHost();
        }
        // the no-GUI use reads the data set once, and has no device adapter
        if (!withGui) dataSetNode = getDataSet();
        if (m_adapterClassName == null) return;
        try {
            // The class needs an accessible no-argument constructor; a failure while loading,
            // constructing or casting is reported through message and leaves deviceAdapter unset.
            deviceAdapter = (IDeviceAdapter) Class.forName(m_adapterClassName).getDeclaredConstructor().newInstance();
            // The adapter gets this object both as the view it writes values to and as the model
            // it reads rows from.
            deviceAdapter.setView(this);
            deviceAdapter.setModel(this);
        } catch (Exception ex) {
            message(ex);
        }
    }

    protected void initUI(String path)
    {
        try {
            // The "i18n" bundle is chosen by the current language; the same bundle is read again
            // by translate for each $KEY$.
            setResourceBundle(ResourceBundle.getBundle("i18n", new Locale(getLanguage())));
            add(parse(path));
        } catch (IOException ex) {
            message(ex);
            // On a parse failure the components below are never looked up and stay null.
            return;
        }
        treeView = find("treeView");
        tableView = find("tableView");
        mainSplitPanel = find("mainSplitPanel");
        setTcpAddress(applet);
        // Change password is offered only when the host is not literally "localhost".
        thinletEnable(find("changePassword"), !m_host.equals("localhost"));
    }

    public String getLanguage() { return m_language; }

    public void setLanguage(String language) { m_language = language; }

    public String getDefaultEditionFile() { return "editPanel.xml"; }

    protected String getHttpPathOfRdt(String host, String fileName)
    {
        String root = getDefaultRootRdt(host);
        // For example a root of "rdt" gives "rdt/rdt.zip", and an empty root gives just "rdt.zip".
        return root.length() == 0 ? fileName : root + "/" + fileName;
    }

    /**
     * load the "definitions" DOM of the rdt.xml entry of the rdt zip file,
     * an empty one if the file can not be read
     */
    protected Object getDataSet()
    {
        InputStream in = null;
        try {
            // the device's web server port; the setting http.port points it elsewhere
            if (applet == null) m_url = new URL("http", m_host, Integer.getInteger("http.port", 80), "/");
            in = new FileManager(m_url, getHttpPathOfRdt(m_host, m_rdtZipFile)).getZipEntry("rdt.xml");
        } catch (IOException ex) {
            // Processing continues after the failure, so the empty definitions set below takes
            // over.
            message(ex);
        }
        try {
            // With no stream the data set has zero tables, so loadRdt leaves tableNode null.
            if (in == null) in = new ByteArrayInputStream("<definitions></definitions>".getBytes());
            return parseDOM(in);
        } catch (IOException ex) {
            message(ex);
            // Callers get null only when even parsing fails.
            return null;
        }
    }

    //
    // tables
    //

    // show the tables of the data set, and load the table at index
    public void loadRdt(int index)
    {
        if (!withGui)
        {
            // A negative index takes the first table; the null check below covers an index with no
            // matching table.
            tableNode = getDOMNode(dataSetNode, "table", Math.max(index, 0));
            if (tableNode != null) m_rate = Integer.parseInt(getModelRate(tableNode));
            return;
        }
        // Animation is stopped before the table changes underneath the adapter.
        if (isAnimate()) unanimate();
        clearPanels();
        removeAll(treeView);
        int count = getDOMCount(dataSetNode, "table");
        for (int i = 0; i < count; i++)
        {
            Object item = create("node");
            // The tree item shows the text of the table's "name" child.
            setString(item, "text", getDOMText(getDOMNode(getDOMNode(dataSetNode, "table", i), "name", 0)));
            add(treeView, item);
        }
        // An out-of-range index takes the last table: with 3 tables, 7 or -1 both become 2.
        if (index < 0 || index >= count) index = count - 1;
        // With no tables count is 0, so index becomes -1 and nothing is selected.
        if (index < 0) { tableNode = null; return; }
        Object item = getItem(treeView, index);
        setBoolean(item, "selected", true);
        setLead(treeView, item);
        loadTable(item, 0);
    }

    // tree handler
    public void treeNodeSelected(Object item)
    {
        if (isAnimate()) unanimate();
        loadTable(item, 0);
    }

    // fill the table view with the table of the tree item, and select the row
    protected void loadTable(Object item, int row)
    {
        if (item == null) return;
        int index = 0;
        while (getItem(treeView, index) != item) index++;
        // tableNode must be set first, since getColumnCount, getRowCount and the cell reads all
        // use it.
        tableNode = getDOMNode(dataSetNode, "table", index);

        removeAll(tableView);
        int columns = getColumnCount();
        Object header = create("header");
        for (int c = 0; c < columns; c++)
        {
            Object column = create("column");
            setString(column, "text", getColumnName(c));
            add(header, column);
        }
        add(tableView, header);
        int rows = getRowCount();
        for (int r = 0; r < rows; r++)
        {
            Object rowItem = create("row");
            for (int c = 0; c < columns; c++)
            {
                Object cell = create("cell");
                // Goes through getCellNodeValue so that a subclass can change how a cell is shown.
                setString(cell, "text", getCellNodeValue(r, c));
                add(rowItem, cell);
            }
            add(tableView, rowItem);
        }
        String rate = getModelRate(tableNode);
        // Integer.parseInt throws for a rate that is not an integer, before the rate field and the
        // edit panel are updated.
        m_rate = Integer.parseInt(rate);
        setString(find("rate"), "text", rate);
        createEditPanel(tableNode);
        selectRow(row);
    }

    protected String getCellNodeValue(int row, int column)
    {
        return getModelCellValue(row, column);
    }

    protected Object getModelCellNode(int row, int column)
    {
        // The cell is the row's first child whose tag is the column's type.
        return getDOMNode(getModelRowNode(row), getColumnType(column), 0);
    }

    protected String getModelRate(Object table)
    {
        Object rate = getDOMNode(table, "rate", 0);
        String text = rate == null ? null : getDOMText(rate);
        // A missing rate tag or empty rate text falls back to the default rate given to
        // setDefaultTableParam.
        return text == null ? m_defaultRate : text;
    }

    protected void selectRow(int row)
    {
        int count = getCount(tableView);
        if (count == 0) return;
        // The row is clamped to the table: with 4 rows, 9 becomes 3 and -2 becomes 0.
        row = Math.max(0, Math.min(row, count - 1));
        Object item = getItem(tableView, row);
        setBoolean(item, "selected", true);
        // Layout runs first so that the row has its bounds when setLead scrolls to it.
        doLayout(tableView);
        setLead(tableView, item);
    }

    // table handler
    public void rowSelected()
    {
        lastFocusedObject = tableView;
    }

    // hooks for the edit panel
    protected void createEditPanel(Object tableNode) {}

    public void showEditPanel() {}

    public void showEditPanel(boolean display) {}

    protected void animateEditPanel() {}

    protected void clearPanels()
    {
        removeAll(tableView);
    }

    // scroll the table so that the selected row is visible
    protected void setRowOnViewport()
    {
        Object item = getSelectedItem(tableView);
        if (item != null) invoke("setLead", tableView, null, item);
    }

    //
    // animation
    //

    public boolean isAnimate()
    {
        // False whenever no adapter was created.
        return deviceAdapter != null && deviceAdapter.isStarted();
    }

    public void unanimate()
    {
        // Callers check isAnimate first, since deviceAdapter is used without a null check.
        deviceAdapter.stop();
        if (withGui) animateEditPanel();
    }

    public void animateUnanimate()
    {
        // Animation starts only when a table is loaded; a failing start is reported, and the edit
        // panel is still refreshed.
        if (isAnimate()) unanimate();
        else if (tableNode != null)
        {
            try {
                deviceAdapter.start();
            } catch (Exception ex) {
                message(ex);
            }
            if (withGui) animateEditPanel();
        }
    }

    //
    // ITableModel
    //

    public String getTcpAddress() { return m_host; }

    // show the host in the tcp address field
    protected void setTcpAddress(Applet applet)
    {
        if (applet != null) m_host = applet.getCodeBase().getHost();
        // For example host "device" with zip "saved.zip" shows "device:saved.zip"; with the
        // default zip only "device" is shown.
        setString(find("tcpAddress"), "text", m_rdtZipFile.equals("rdt.zip") ? m_host : m_host + ":" + m_rdtZipFile);
    }

    public int getRate() { return m_rate; }

    public Object getModelRowNode(int row)
    {
        // Rows are the table's "data" children in order.
        return getDOMNode(tableNode, "data", row);
    }

    public String getModelCellValue(int row, int col)
    {
        return getModelCellValue(getModelRowNode(row), col);
    }

    public String getModelCellValue(Object rowNode, int col)
    {
        String type = getColumnType(col);
        // A column without a type, a missing cell or a cell without text all give "".
        Object cell = type == null ? null : getDOMNode(rowNode, type, 0);
        String text = cell == null ? null : getDOMText(cell);
        return text == null ? "" : text;
    }

    public String getModelCellValue(Object var, String colHead)
    {
        // getNumberColumnName returns -1 when no column has that heading.
        return getModelCellValue(var, getNumberColumnName(colHead));
    }

    /**
     * Synchronized on this object, like the other cell setter, so two writes to the DOM do not
     * interleave.
     */
    public synchronized boolean setModelCellValue(int row, int col, String text)
    {
        return setModelCellValue(getModelRowNode(row), col, text);
    }

    public boolean setModelValue(int row, String text)
    {
        // Writes into the first column of type "value"; without one, the column is -1 and the
        // setter returns false.
        return setModelCellValue(row, getNumberColumnValue(), text);
    }

    public synchronized boolean setModelCellValue(Object var, int col, String text)
    {
        // False for a missing row or a negative column; nothing is created then.
        if (var == null || col < 0) return false;
        Object cell = getDOMNode(var, getColumnType(col), 0);
        // A row without this cell gets a new tag appended as its last child.
        if (cell == null) cell = createTag(var, getColumnType(col));
        setDOMText(cell, text);
        return true;
    }

    public boolean setModelCellValue(Object var, String colHead, String text)
    {
        return setModelCellValue(var, getNumberColumnName(colHead), text);
    }

    public Object getColumnNode(int col)
    {
        return getDOMNode(tableNode, "column", col);
    }

    public String getColumnName(int column)
    {
        return getDOMText(getDOMNode(getColumnNode(column), "name", 0));
    }

    public String getColumnType(int col)
    {
        return getDOMText(getDOMNode(getColumnNode(col), "type", 0));
    }

    public int getColumnCount()
    {
        // Zero when no table is loaded, which keeps loadTable and the lookups safe before loadRdt.
        return tableNode == null ? 0 : getDOMCount(tableNode, "column");
    }

    public int getNumberColumnValue()
    {
        // The first match wins if several columns have the type "value".
        for (int i = 0; i < getColumnCount(); i++)
            if ("value".equals(getColumnType(i))) return i;
        return -1;
    }

    public int getNumberColumnName(String name)
    {
        // Compared with the column headings; a null name throws NullPointerException from equals.
        for (int i = 0; i < getColumnCount(); i++)
            if (name.equals(getColumnName(i))) return i;
        return -1;
    }

    public int getRowCount()
    {
        return tableNode == null ? 0 : getDOMCount(tableNode, "data");
    }

    //
    // IView
    //

    public String getViewCellValue(int row, int col)
    {
        // Reads the text of the col-th cell of the row-th row of the table view, not the DOM.
        return getString(getItem(getViewRowNode(row), col), "text");
    }

    public Object getViewRowNode(int row)
    {
        return getItem(tableView, row);
    }

    public synchronized void setViewCellValue(int row, int col, String text)
    {
        // The no-GUI use has only the model, so view writes are dropped.
        if (!withGui) return;
        Object rowNode = getViewRowNode(row);
        // A column beyond the row's cell count is ignored.
        if (rowNode != null && col < getCount(rowNode))
            setString(getItem(rowNode, col), "text", text);
    }

    public void displayStats(String text1, String text2, String text3)
    {
        // Only the first text is shown, in the "stats" field; text2 and text3 are not used here.
        if (withGui && text1 != null) setString(find("stats"), "text", text1);
    }

    public void enable(String type, boolean enabled)
    {
        // type is the name of the component to enable; unknown names are ignored by thinletEnable.
        if (withGui) thinletEnable(find(type), enabled);
    }

    public void message(Exception ex)
    {
        message(ex.toString());
    }

    public void message(String message)
    {
        // Shown in the "message" field when it exists; otherwise printed, but only when the
        // translated text is not empty.
        message = translate(message);
        if (withGui && find("message") != null) setString(find("message"), "text", message);
        else if (message.length() > 0) System.out.println(message);
    }

    public void messageDialog(String message)
    {
        messageDialog(message, "");
    }

    public void messageDialog(String message, String title)
    {
        message = translate(message);
        if (!withGui) { System.out.println(message); return; }
        // A modal single-column dialog with 4-pixel gaps and insets, a label and a centred OK
        // button.
        Object dialog = create("dialog");
        setString(dialog, "text", translate(title));
        setBoolean(dialog, "modal", true);
        setInteger(dialog, "columns", 1);
        setInteger(dialog, "gap", 4);
        setInteger(dialog, "top", 4); setInteger(dialog, "left", 4);
        setInteger(dialog, "bottom", 4); setInteger(dialog, "right", 4);
        Object label = create("label");
        setString(label, "text", message);
        add(dialog, label);
        Object ok = create("button");
        setString(ok, "text", "OK");
        setChoice(ok, "halign", "center");
        // Naming the dialog "dialog" and passing it as the root lets the action text
        // "closeDialog(dialog)" resolve its argument to this dialog.
        setString(dialog, "name", "dialog");
        setMethod(ok, "action", "closeDialog(dialog)", dialog, this);
        add(dialog, ok);
        add(dialog);
        requestFocus(ok);
    }

    // replace the $KEY$ texts by their translation
    private String translate(String text)
    {
        // A null text becomes "", so callers can print or show the result directly.
        if (text == null) return "";
        StringBuffer out = new StringBuffer();
        Matcher m = KEY.matcher(text);
        while (m.find())
        {
            String value;
            try {
                value = ResourceBundle.getBundle("i18n", new Locale(getLanguage())).getString(m.group());
            } catch (MissingResourceException ex) {
                // A key missing from the bundle is kept as the literal $KEY$ text.
                value = m.group();
            }
            // quoteReplacement keeps any $ or \ in the translation literal instead of reading it
            // as a group reference.
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    //
    // thinlet helpers
    //

    public void closeDialog(Object dialog)
    {
        remove(dialog);
    }

    protected void thinletEnable(Object component, boolean enabled)
    {
        // A null component, such as a name absent from the UI file, is ignored.
        if (component != null) setBoolean(component, "enabled", enabled);
    }

    // focusgained handler: remember if the tree or the table got the focus
    public boolean setFocus(Object component)
    {
        // Only the tree and the table are remembered as the last focus; the focus request is made
        // for any component.
        if (component == treeView || component == tableView) lastFocusedObject = component;
        return requestFocus(component);
    }

    protected Object getLastFocus()
    {
        return lastFocusedObject;
    }

    protected Object getFocus()
    {
        try {
            // Reads Thinlet's private focus owner by reflection; a missing or inaccessible field
            // gives null.
            Field field = Thinlet.class.getDeclaredField("focusowner");
            field.setAccessible(true);
            return field.get(this);
        } catch (Exception ex) {
            return null;
        }
    }

    // make lead the lead item of the list component, scrolling to it
    protected void setLead(Object component, Object lead)
    {
        // The current selection is passed as the old lead, or null when it already is the new
        // lead.
        invoke("setLead", component, getSelectedItem(component) == lead ? null : getSelectedItem(component), lead);
    }

    protected void doLayout(Object component)
    {
        invoke("doLayout", component);
    }

    // call a private Thinlet method
    private Object invoke(String name, Object... args)
    {
        for (Method method : Thinlet.class.getDeclaredMethods())
        {
            // The first declared method with this name and argument count is called; argument
            // types are not checked, so overloads with equal counts depend on getDeclaredMethods
            // order, and any failure returns null.
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                try {
                    method.setAccessible(true);
                    return method.invoke(this, args);
                } catch (Exception ex) {
                    return null;
                }
            }
        }
        return null;
    }

    //
    // DOM helpers
    //

    protected Object parseDOM(String path) throws IOException
    {
        // The path is resolved against this class's package unless it starts with "/"; a missing
        // resource is reported as IOException.
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) throw new IOException(path + " not found");
        return parseDOM(in);
    }

    // the Thinlet parser keeps the entities of texts: they are decoded here, as the export writes them
    protected Object parseDOM(InputStream in) throws IOException
    {
        Object dom = super.parseDOM(in);
        decodeTexts(dom);
        return dom;
    }

    private static void decodeTexts(Object node)
    {
        for (Object[] e = (Object[]) ((Object[]) node)[2]; e != null; e = (Object[]) e[2])
        {
            // "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<"; other entries
            // holding nodes, including ":next" siblings, are decoded recursively.
            if (e[0] == ":text") e[1] = ((String) e[1]).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&amp;", "&");
            else if (e[1] instanceof Object[]) decodeTexts(e[1]);
        }
    }

    protected Object createTag(Object parent, String name)
    {
        return createTag(parent, name, -1);
    }

    // create an empty tag as the index-th child named name (at the end if index < 0)
    protected Object createTag(Object parent, String name, int index)
    {
        // The name is interned because entry compares keys by identity.
        Object node = new Object[] {":class", name.intern(), null};
        insertTag(parent, name, node, index);
        return node;
    }

    // append a chain of DOM entries to the node
    protected void insertTag(Object parent, Object chain)
    {
        Object[] last = (Object[]) parent;
        while (last[2] != null) last = (Object[]) last[2];
        // The chain is appended after the last entry of the node.
        last[2] = chain;
    }

    // insert the node as the index-th child named name (at the end if index < 0)
    protected void insertTag(Object parent, String name, Object node, int index)
    {
        name = name.intern();
        Object[] entry = entry(parent, name);
        if (entry == null)
        {
            // The first child with this name gets a new entry at the end of the parent's chain.
            insertTag(parent, new Object[] {name, node, null});
        }
        else if (index == 0)
        {
            // Index 0 makes the node the first child, with the former first child as its next
            // sibling.
            setEntry(node, ":next", entry[1]);
            entry[1] = node;
        }
        else
        {
            Object previous = entry[1];
            // The walk stops after index-1 siblings or at the last one: with children A, B, C and
            // index 2, the node goes between B and C; index -1 appends it after C.
            for (int i = 1; (index < 0 || i < index) && next(previous) != null; i++)
                previous = next(previous);
            setEntry(node, ":next", next(previous));
            setEntry(previous, ":next", node);
        }
    }

    // unlink the node from the children named name
    protected void removeTag(Object parent, String name, Object node)
    {
        if (node == null) return;
        Object next = next(node);
        Object[] entry = entry(parent, name.intern());
        if (entry == null) return;
        if (entry[1] == node)
        {
            // Removing the first child promotes its sibling, or drops the parent's entry when it
            // was the only child.
            if (next != null) entry[1] = next;
            else setEntry(parent, entry[0], null);
            return;
        }
        // A node not among the children is left alone.
        for (Object previous = entry[1]; previous != null; previous = next(previous))
        {
            if (next(previous) == node)
            {
                setEntry(previous, ":next", next);
                return;
            }
        }
    }

    protected void setDOMText(Object node, String text)
    {
        setEntry(node, ":text", text);
    }

    private static Object next(Object node)
    {
        Object[] e = entry(node, ":next");
        return e == null ? null : e[1];
    }

    // the chain entry of the node holding key
    private static Object[] entry(Object node, Object key)
    {
        // Keys are compared with ==, so callers pass interned names, as insertTag and removeTag
        // do.
        for (Object[] e = (Object[]) ((Object[]) node)[2]; e != null; e = (Object[]) e[2])
            if (e[0] == key) return e;
        return null;
    }

    // set the value of key in the chain of the node, removing it if value is null
    private static void setEntry(Object node, Object key, Object value)
    {
        Object[] previous = (Object[]) node;
        for (Object[] e = (Object[]) previous[2]; e != null; previous = e, e = (Object[]) e[2])
        {
            if (e[0] == key)
            {
                // A null value unlinks the entry from the chain.
                if (value == null) previous[2] = e[2];
                else e[1] = value;
                return;
            }
        }
        // An absent key is appended at the end of the chain; a null value for an absent key
        // changes nothing.
        if (value != null) previous[2] = new Object[] {key, value, null};
    }
}
