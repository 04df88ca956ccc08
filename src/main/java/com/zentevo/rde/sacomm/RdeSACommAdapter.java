package com.zentevo.rde.sacomm;

import com.schneiderautomation.dt.DT;
import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.SetNumber;
import com.schneiderautomation.factorycast.SetRef;
import com.schneiderautomation.factorycast.SetString;
import com.zentevo.rdelite.IDeviceAdapter;
import com.zentevo.rdelite.ITableModel;
import com.zentevo.rdelite.IView;

import java.util.Vector;

/**
 * Links each row of the table model to a live value read through the CommBean. It also runs a
 * small animation thread that shows the adapter is running. The state is READY after init, and RUN
 * or ERROR while started.
 */
@SuppressWarnings("rawtypes")
public class RdeSACommAdapter implements IDeviceAdapter, Runnable
{
    private ITableModel   m_tableModel;
    private IView         m_view;
    private CommBean      m_comm;
    /**
     * Holds one entry per model row, at the same index as the row, so changeFormat and write can
     * use a row number directly. Rows with neither a symbol nor an address hold null.
     */
    private Vector        m_dataList;
    
    // les three mains fsm states
    final static int      READY     = 1;
    final static int      RUN       = 2;
    final static int      ERROR     = 10;
    /**
     * Starts at 0, so the adapter is neither ready nor started until init runs.
     */
    private int           m_state   = 0;
    
    private SetNumber     m_nbrSetter;
    private SetString     m_strSetter;
    
    /**
     * Holds the animation frames. Each frame wraps the previous one in one more pair of brackets.
     */
    String[]              m_chenillard = new String[5];
    private Thread        m_aniThread;
    private static final  long    ANIM_RATE = 500L;              // ms

    /***********************************************************************************************
     * Constructor, for building the device adapter component
     */
    public RdeSACommAdapter ()
    {
        // build the chenillard
        m_chenillard[0] = "<>";
        // With five slots the frames are "<>", "<<>>", and so on up to five nested pairs.
        for (int i = 1; i < m_chenillard.length; i++)
            m_chenillard[i] = "<" + m_chenillard[i-1] + ">";
        
        // init the sacomm stuff
        m_comm    = new CommBean();
        m_dataList = new Vector ();
        // Both setters are reused for every write. Each write overwrites their address, type and
        // value.
        m_nbrSetter = new SetNumber(m_comm.getServer());
        m_strSetter = new SetString(m_comm.getServer ());
    }

    /***********************************************************************************************
     * accessor for querying the SACommBean instance
     * @return the bean
     */
    public CommBean getComm () { return m_comm; }

    /***********************************************************************************************
     * change the display format for a particular row
     * @param row the row
     * @param format the new format
     */
    public void changeFormat (int row, int format)
    {
        // grab the row's data structure, set the new format
        // and trigger the display
        LiveDataValue ldv = (LiveDataValue) m_dataList.elementAt (row);
        ldv.setFormat (format);
        ldv.displayValue (null);
    }

    /***********************************************************************************************
     * will initialize this adapter
     * @throws Exception
     */
    public void init () throws Exception
    {
        // start always calls this first, so the state is READY again before any binding takes
        // place.
        m_state = READY;
    }

    /***********************************************************************************************
     * set the polling rate for the sacomm component
     * @param rate the rate
     */
    public void setRate (int rate)
    {
        // push the rate into the sacomm
        m_comm.setPollingDelay (rate);
    }

    
    /***********************************************************************************************
     * will start this adapter
     * @throws Exception
     */
    public void start () throws Exception
    {
        // first time around, init
        init ();
        
        // push the rate into sacomm
        setRate (m_tableModel.getRate ());
        
        // build the data structures; a failure releases the rows already bound
        try { bindModelToSaComm(); }
        catch (Exception e) { unbindModelFromSAComm(); throw e; }
        
        // if we are ready, set to run state and start
        if (m_state == READY)
        {
        	// start the sacomm stuff first
            m_state = RUN;
            // The state becomes RUN before the bean starts. If the start throws, isStarted is
            // still true, so stop will still unbind; no animation thread runs then.
            m_comm.start ();
            m_view.message("$STARTED$");
        	
            // start the animation thread, if it's not alread running
            if (m_aniThread == null)
            {
               // Only one animation thread exists at a time. stop nulls the reference so that a
               // later start creates a new one.
               m_aniThread = new Thread (this);
               m_aniThread.start ();
            }
        }
        else stop ();
    }
    
    /***********************************************************************************************
     * will stop this adapter
     */
    public void stop ()
    {
        // first...
        if (!isStarted())
            return;
        
        // Values are deactivated before the bean stops. The list is emptied, so the next start
        // rebuilds it from row 0.
        unbindModelFromSAComm ();
        
        // A failure while stopping is only printed. The rest of the shutdown still runs.
        try
        {
           // stop the sacomm
           m_comm.stop ();
        } 
        catch (Exception e) { e.printStackTrace(); }
        
        // stopped !
        m_view.message("$STOPPED$");
        m_state = READY;

        // kill the animation thread, if the bean started
        if (m_aniThread != null)
        {
            m_aniThread.interrupt ();
            // interrupt breaks the thread out of its sleep and run returns. Joining first means the
            // stats are cleared only after the last frame has been written.
            try { m_aniThread.join(); } catch (InterruptedException iex) {}
        }
        m_aniThread = null;
        
        // reset everything
        m_view.displayStats("", null, null);
    }
    
    /***********************************************************************************************
     * will dispose this adapter
     */
    public void dispose ()
    {
        // make sure all stops
        stop();
        
        // attempt to disconnect
        try { m_comm.disconnect (); } catch (Exception x) {}
    }
    
    /***********************************************************************************************
     * set the model for this adapter
     * @param tm the model
     */
    public void setModel (ITableModel tm)
    {
        m_tableModel = tm;
    }
    
    /***********************************************************************************************
     * sets this adapter's view
     * @param rv the new view to use for this adapter
     */
    public void setView (IView rv)
    {
        m_view = rv;
    }
    
    /***********************************************************************************************
     * allows a dataitem to be written
     * @param key it's key
     * @param strValue value
     * @throws Exception
     */
    public void write (Object key, String strValue) throws Exception
    {
        // retrieve the proper items from the table model...
        int row         = ((Integer)key).intValue ();
        // The key must be a boxed row index of a bound row. Rows without a name hold null in the
        // data list.
        LiveDataValue d = (LiveDataValue) m_dataList.elementAt (row);
        
        SetRef sRef;
        // Datatype 9 goes through the string setter together with its quantity. An empty string is
        // sent as-is. Every other type is parsed as a number.
        if (d.getDatatype() == 9) // String
        {
            m_strSetter.setAddress(d.getAddress());
            m_strSetter.setQuantity(d.getQuantity());
            m_strSetter.setValue(strValue);
            sRef = m_strSetter;
        }
        else
        {
            // if the new value null? if so, just ignore the write
            Number newValue = null;
            // An empty entry for a numeric value is dropped silently, with no message.
            if (strValue.length() == 0)
               return;
               
            // safely parse the value
            try { newValue = FT.parseValue (strValue, d.getFormat(), d.getDatatype()); }
            catch (NumberFormatException nfe) { newValue = null; }
            
            // if not valid, put up a error dlg
            if (newValue == null)
            {
                // Nothing is sent when parsing fails or yields null.
                m_view.messageDialog ("$ERR_BAD_NUM_VALUE$");
                return;
            }
            
            // set the new value into the setter
        	m_nbrSetter.setAddress (d.getAddress());
        	m_nbrSetter.setDatatype (d.getDatatype());
        	m_nbrSetter.setValue(newValue);
        	sRef = m_nbrSetter;
        }

        // get the sacomm to do the work
        try { sRef.sendValues(); } 
        catch (Exception e) 
        {
           // A send failure is reported to the view only. It is not thrown to the caller.
           m_view.message("Write error");
           return;
        }
        m_view.message("Write OK");
    }

    
    /***********************************************************************************************
     * is this adapter Started ?
     * @return Started ? true/false
     */
    public boolean isStarted ()
    {
        // ERROR counts as started, so stop still cleans up after an error.
        return m_state == RUN || m_state == ERROR;
    }
    
    /***********************************************************************************************
     * is this adapter ready ?
     * @return true/false
     */
    public boolean isReady ()
    {
        return m_state == READY;
    }
    
    /***********************************************************************************************
     * implementing the method because of the interface ideviceadapter
     */
    public boolean isTypeReadonly (String type)
    {
        return false;  // till now...
    }
    
    /***********************************************************************************************
     * binds every row of this adapter's data model to a live sacomm data value
     * @throws Exception
     */
    private void bindModelToSaComm () throws Exception
    {
        String  symbolName, dataTypeName, format;
        short   dataType;
        boolean isStruct;
        int     count;
        
        // get the number of rows
        count = m_tableModel.getRowCount();
        // Each pass adds exactly one entry to m_dataList, either null or a value. This keeps list
        // indices equal to row indices.
        for (int i = 0; i < count; i++)
        {
            // the rowNode is content specific (object)
            Object rowNode = m_tableModel.getModelRowNode (i);
            
            // we need three columns:  Symbol Name or (as a backup) address, Data Type and Format
            // some development environments may have more, such as access & Comment
            // DO NOT change the order of the if statements in here...
            //
            // Order should always be: Symbol Name, Address, Data Type, Comment, Format and Access
            symbolName = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_NAME);
            // The address is used when the symbol is empty. The value column is not read here.
            if (symbolName == null || symbolName.equals(""))
            {
                symbolName = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_ADDRESS);
                if (symbolName == null || symbolName.equals(""))
                {
                    m_dataList.addElement (null);
                    continue;    // the rest doesn't make sense if both are unspecified 
                }
            }
            
            // generate data name, type and format ...
            dataTypeName = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_TYPE);
            // The type name is mapped in two steps to the numeric code compared against 9 below.
            dataType = DT.getNumericDataType(DT.toDT(dataTypeName));
            format   = m_tableModel.getModelCellValue (rowNode, Rde.COLUMN_FORMAT);

            // check if struct bit set
            isStruct = false;

            // we create our LiveDataValue structure
            LiveDataValue ldv = new LiveDataValue (m_view, i, m_comm);
            m_dataList.addElement (ldv);
            
            // build entry...
            if (dataType == 9)
            {
                short strLen;
                try
                {
                    // Any lookup failure, such as an unknown symbol, falls back to a length of 1.
                    strLen = (m_comm.getVarLookup ().get (symbolName)).getMaxStrLen ();
                }
                catch (Exception ex)
                {
                    strLen = 1; 
                }
                ldv.activateString (symbolName, strLen, isStruct);
            }
            else
            {
               ldv.activateNumber (symbolName, dataType, FT.toFT(format), isStruct);
            }
            // Registration follows activation, so the value is fully set up before it is
            // registered.
            ldv.register ();
        }
    }
    
    
    /***********************************************************************************************
     * clears the data list
     */
    private synchronized void unbindModelFromSAComm ()
    {
        clearDataList ();
    }
    
    /***********************************************************************************************
     * clears the data list
     */
    private void clearDataList ()
    {
        for (int i = 0, j = m_dataList.size(); i < j; i++)
        {
            // Null entries stand for unbound rows and are skipped.
            LiveDataValue ldv = (LiveDataValue) m_dataList.elementAt(i);
            if (ldv != null)
               ldv.deactivate();
        }
        m_dataList.removeAllElements ();
    }

    /***********************************************************************************************
     * runner thread, make the chenillard work...
     */
    public void run ()
    {
        // Frames cycle through indices 0 to 4 every ANIM_RATE ms. Any exception, including the
        // interrupt from stop, ends the thread.
        int i = 0;
        try
        {
           while (true)
           {
            // display the new stats
            m_view.displayStats (m_chenillard[i++], null, null);
            if (i == m_chenillard.length)
            	i = 0;
            
            // dont burn the cpu
        	Thread.sleep (ANIM_RATE);
           }
        } 
        catch (Exception e) { return; }
    }
}
