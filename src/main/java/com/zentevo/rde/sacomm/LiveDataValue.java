/*
 * Keeps one row of a live-data view in step with a monitor built on the comm bean's adaptor,
 * writing the row's value and status cells as the monitor reports changes. The row starts with a
 * number monitor. activateString and activateNumber switch the monitor kind when needed, move this
 * listener to the new monitor, set address and type, and mark the row active. register succeeds
 * only after activation, and deactivate clears the flags and deregisters. Most accessors,
 * activation and registration synchronize on this object.
 */
package com.zentevo.rde.sacomm;

import com.schneiderautomation.dt.FT;
import com.schneiderautomation.factorycast.CommBean;
import com.schneiderautomation.factorycast.MonitorNumber;
import com.schneiderautomation.factorycast.MonitorRef;
import com.schneiderautomation.factorycast.MonitorString;
import com.zentevo.rdelite.IView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

//=================================================================
// CLASS LiveDataValue
//=================================================================
/**
 *  Maintains the information for one row of the Live Data display.
 */

class LiveDataValue implements PropertyChangeListener
{
    LiveDataValue(
        IView view,
        int row,
        CommBean comm)

    {
        m_view = view;
        m_row = row;

        m_comm = comm;

        // Create the data monitor object and register callbacks...
        // All are number monitors to begin with

        m_monitor = new MonitorNumber(comm.getAdaptor());
        // The row listens to its own monitor, so value and status changes come back through
        // propertyChange.
        m_monitor.addPropertyChangeListener(this);
    }

    boolean isActive()
    {
        return m_isActive;
    }

    boolean isReadOnly()
    {
        return m_isReadOnly;
    }


    String getAddress() { return m_monitor.getAddress(); }

    short getDatatype() { return m_monitor.getDatatype(); }

    short getQuantity() { return m_monitor.getQuantity(); }


    synchronized int getRow()
    {
        return m_row;
    }

    synchronized void setRow(int row)
    {
        m_row = row;
    }


    synchronized int getFormat()
    {
        return m_dataFormat;
    }

    void setFormat(int format)
    {
        // Format only applies to number monitors; on a string monitor the call is ignored and the
        // format set by activateString stays.
        if (m_monitor instanceof MonitorNumber)
        {
            synchronized (this)
            {
                m_dataFormat = format;
            }
        }
    }


    synchronized void activateString(
        String address,
        short quantity,
        boolean isReadOnly)
    {
        // Deactivating first deregisters the current monitor before it is replaced or readdressed.
        deactivate();
        m_dataFormat = 6;
        m_isReadOnly = isReadOnly;


        // An existing string monitor is reused; a number monitor is replaced, and this listener is
        // detached from it first so the old monitor no longer updates this row.
        if (m_monitor instanceof MonitorNumber)
        {
            m_monitor.removePropertyChangeListener(this);

            m_monitor = new MonitorString(m_comm.getAdaptor());
            m_monitor.addPropertyChangeListener(this);
        }

        m_monitor.setAddress(address);
        m_monitor.setQuantity(quantity);

        m_isActive = true;
    }

    synchronized void activateNumber(
        String address,
        short datatype,
        int format,
        boolean isReadOnly)
    {
        deactivate();
        m_dataFormat = format;
        m_isReadOnly = isReadOnly;

        MonitorNumber numberMonitor;

        // Switching back from a string monitor with a null address carries the old address over;
        // on an existing number monitor a null address leaves its address as it was.
        if (m_monitor instanceof MonitorString)
        {
            m_monitor.removePropertyChangeListener(this);
            // Reuse previous address
            if (address == null)
                address = m_monitor.getAddress();

            numberMonitor = new MonitorNumber(m_comm.getAdaptor());
            m_monitor = numberMonitor;

            m_monitor.addPropertyChangeListener(this);
        }
        else
            numberMonitor = (MonitorNumber)m_monitor;
            
        if (address != null)
            m_monitor.setAddress(address);

        numberMonitor.setDatatype(datatype);

        m_isActive = true;
    }

    synchronized void deactivate()
    {
        m_isActive = false;
        // An inactive row always reports read-only, whatever it was activated with.
        m_isReadOnly = true;

        deregister();
    }


    /**
     * Returns true only when it actually calls register: false if the row is inactive or the
     * monitor is already registered.
     */
    synchronized boolean register()
    {
        if (!m_isActive)
            return false;
        if (m_monitor.isRegistered())
            return false;

        m_monitor.register();
        return true;
    }

    synchronized void deregister()
    {
        if (m_monitor.isRegistered())
            m_monitor.deregister();
    }


    //-----------------------------------------------------------------------
    // Interface PropertyChangeListener
    //-----------------------------------------------------------------------


    public void propertyChange(
        PropertyChangeEvent event)
    {
        String pname = event.getPropertyName();

        // Value events redraw the value cell. Losing registration or subscription blanks the
        // status cell. A subscribeStatus event shows its text, or "OK" when the text is empty.
        if (pname.equals("value"))
            displayValue(event.getNewValue());

        else if (pname.equals("registered"))
        {
            if (!m_monitor.isRegistered())
            {
                displayValueStatus("");
            }
        }

        else if (pname.equals("subscribed"))
        {
            if (!m_monitor.isSubscribed())
            {
                displayValueStatus("");
            }
        }

        else if (pname.equals("subscribeStatus"))
        {
            String status = (String)event.getNewValue();
            if (status.length() > 0)
            {
                if (m_monitor.isSubscribed())
                {
                    displayValueStatus(status);
                }
                else
                {
                    displayValueStatus(status);
                }
            }
            else
                displayValueStatus("OK");
        }
    }

    void displayValueStatus(String status)
    {
        m_view.setViewCellValue(m_row, Rde.COLUMN_STATUS, status);
    }

    void displayValue(Object value)
    {
        // A null value keeps the stored one, so displayValue(null) redraws the last value with the
        // current format and datatype.
        if (value != null)
            m_value = value;

        String newValue = "";
        if (m_monitor instanceof MonitorNumber)
        {
            // Number values are formatted with the row's format and the monitor's datatype; string
            // values are shown as they are.
            newValue = FT.formatValue((Number)m_value,
                getFormat(),
                getDatatype());
        }
        else
        {
            newValue = (String)m_value;
        }

        m_view.setViewCellValue(m_row, Rde.COLUMN_VALUE, newValue);
    }

    //-------------------- PRIVATE --------------------

    private IView m_view;
    private int m_row;


    private boolean m_isActive;
    /**
     * Starts read-only, the same state deactivate restores.
     */
    private boolean m_isReadOnly = true;
    private int m_dataFormat;
    private Object m_value;


    private CommBean m_comm;
    /**
     * Typed as the common monitor base so it can hold either a number or a string monitor.
     */
    private MonitorRef m_monitor;

}
