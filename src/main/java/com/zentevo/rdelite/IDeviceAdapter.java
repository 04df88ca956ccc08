package com.zentevo.rdelite;

/**
 * IDeviceAdapter interface defines all the method needed by the RdeAbstract class in order to
 * adapt or exchange data with a device.
 */
public interface IDeviceAdapter {
	/**
	 * Interface fields are implicitly public static final, so every implementer shares this one
	 * string.
	 */
	final static String 	UNDEFINED_VALUE = "?????";

	//--------device adapter link method (updating view or change model value)
	//called from a device handler thread. all device/model, model/view interactions are done here
    void init() throws Exception;
    void start() throws Exception;
    boolean isReady();
    boolean isStarted();
    boolean isTypeReadonly(String type);
    void stop();
    void dispose();
    void   setView(IView view);
    void   setModel(ITableModel model);
    void   setRate(  int     rate);
    void   write (Object rowNode, String  value) throws Exception;
}
