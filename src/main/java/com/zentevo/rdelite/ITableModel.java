package com.zentevo.rdelite;

/**
 * interface to get value from model.
 * all these  methods can be called from non EDT threads some data are
 * protected by a synchronized on model instance
 */

public interface ITableModel{
	String getTcpAddress();
	int    getRate();

    // get the row node and cell value at requested location
	Object getModelRowNode(int row);
	/**
	 * Cells can be read by row index, by row node, or by column header name.
	 */
	String getModelCellValue(int row, int col);
	String getModelCellValue(Object rowNode, int col);
	String getModelCellValue(Object var, String colHead);

	// set cell value at requested location
	boolean setModelCellValue(int row, int col, String text);
	boolean setModelValue(int row, String text);
	boolean setModelCellValue(Object var, int col, String text);
	boolean setModelCellValue(Object var, String colHead, String text);

    // information on columns
	Object getColumnNode	(int col);
	String getColumnName	(int column);
	String getColumnType	(int col);
	int    getColumnCount	();
	int	   getNumberColumnValue		();
    int	   getNumberColumnName		(String name);
	int    getRowCount() ;
	String getDefaultUnitId();
}
