package com.zentevo.rdelite;

/**
 * Interface to communicate with views.
 * all these  methods can be called from non EDT thread need to be synchronized to access some data
 * (protected by a synchronized on view instance)
 */
public interface IView {
	/**
	 * Implementations must handle calls arriving off the event dispatch thread.
	 */
	String getViewCellValue(int row, int col);
	Object getViewRowNode(int row);
	void   setViewCellValue(  int row, int col, String text);
	void   displayStats	  (String text1, String text2, String text3);
	void   enable 		 	  (String type, boolean enabled);
	void   message		  (Exception ex);
	void   message		  (String message);
	void   messageDialog  (String message);
	void   messageDialog  (String message,String title);
	/**
	 * Implementations may reject a value by throwing.
	 */
	String getGoodFormat(int col, String value) throws Exception;
}
