/*
 * JUnit test that drives table actions of an Rde through its dialogs (new, rename, copy and paste,
 * empty paste, delete) and checks tree entries, row counts and rates after each.
 */
package com.zentevo.rdelite;

import static com.zentevo.rdelite.OpenTest.click;
import static com.zentevo.rdelite.OpenTest.dialog;
import static com.zentevo.rdelite.OpenTest.open;
import static com.zentevo.rdelite.OpenTest.selectTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.zentevo.rde.sacomm.Rde;

public class TableEditTest {

	private static String table(Rde rde, int index) {
		return rde.getString(rde.getItem(rde.treeView, index), "text");
	}

	private static void dialogField(Rde rde, String name, String text) {
		rde.setString(rde.find(dialog(rde), name), "text", text);
	}

	@Test
	public void newRenameCopyPasteAndDeleteTables() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);

		// OK with an empty name must show 'Invalid name' as the dialog's first item; the second OK
		// dismisses it, leaving the name dialog to fill.
		rde.showNewDialog();
		click(rde, "OK");
		assertEquals("Invalid name", rde.getString(rde.getItem(dialog(rde), 0), "text"));
		click(rde, "OK");
		dialogField(rde, "name", "Valves");
		click(rde, "OK");
		assertNull(dialog(rde));
		assertEquals("Valves", table(rde, 2));
		assertEquals(32, rde.getRowCount());
		assertEquals(200, rde.getRate());

		rde.showRenameTableDialog();
		dialogField(rde, "name", "Gates");
		click(rde, "OK");
		assertEquals("Gates", table(rde, 2));

		selectTable(rde, 1);
		// A pasted copy of table 1 must carry over its rows and its rate of 500.
		rde.execCopy();
		rde.showPastDialog();
		dialogField(rde, "name", "Pumps2");
		click(rde, "OK");
		assertEquals("Pumps2", table(rde, 2));
		assertEquals("%MW10", rde.getViewCellValue(0, 1));
		assertEquals(500, rde.getRate());

		// The empty paste refuses an empty name too and keeps the copied table shown, then creates
		// Pumps3 with 2 rows and an empty first cell.
		rde.showSaveEmptyPastTableDialog();
		click(rde, "OK");
		assertEquals("Invalid name", rde.getString(rde.getItem(dialog(rde), 0), "text"));
		click(rde, "OK");
		assertEquals("%MW10", rde.getViewCellValue(0, 1));
		dialogField(rde, "name", "Pumps3");
		click(rde, "OK");
		assertEquals("Pumps3", table(rde, 3));
		assertEquals(2, rde.getRowCount());
		assertEquals("", rde.getViewCellValue(0, 1));

		// Deleting Pumps3 must leave 4 tree items with Gates selected.
		rde.showDeleteDialog();
		assertEquals("Delete table Pumps3?", rde.getString(rde.find(dialog(rde), "label"), "text"));
		click(rde, "OK");
		assertEquals(4, rde.getCount(rde.treeView));
		assertEquals("Gates", table(rde, rde.getSelectedIndex(rde.treeView)));
	}
}
