/*
 * JUnit tests that drive one Rde, opened by the OpenTest helpers, through row editing and row
 * dialogs and assert on fields and cells after each action. Later assertions in a test rely on the
 * state its earlier steps left.
 */
package com.zentevo.rdelite;

import static com.zentevo.rdelite.OpenTest.click;
import static com.zentevo.rdelite.OpenTest.field;
import static com.zentevo.rdelite.OpenTest.messageOfDialog;
import static com.zentevo.rdelite.OpenTest.open;
import static com.zentevo.rdelite.OpenTest.selectRow;
import static com.zentevo.rdelite.OpenTest.selectTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zentevo.rde.sacomm.Rde;

public class RowEditTest {

	@Test
	public void editApplyResetAndRefuseAWrongAddress() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		rde.showEditPanel();
		selectRow(rde, 0);
		assertEquals("%MW10", rde.getString(field(rde, Rde.COLUMN_ADDRESS), "text"));

		// A lower-case address must be accepted, validating it must fill the type field with INT,
		// and apply must store the upper-case %MW12 in both model and view.
		rde.setString(field(rde, Rde.COLUMN_ADDRESS), "text", "%mw12");
		rde.xulValidAddress(field(rde, Rde.COLUMN_ADDRESS));
		assertEquals("INT", rde.getString(field(rde, Rde.COLUMN_TYPE), "text"));
		rde.xulApply();
		assertEquals("%MW12", rde.getModelCellValue(0, Rde.COLUMN_ADDRESS));
		assertEquals("%MW12", rde.getViewCellValue(0, Rde.COLUMN_ADDRESS));

		// An unparsable address must be refused with 'Invalid address', leaving the model at
		// %MW12; reset then restores that value in the field.
		rde.setString(field(rde, Rde.COLUMN_ADDRESS), "text", "%XY");
		rde.xulApply();
		assertEquals("Invalid address", rde.getString(rde.find("message"), "text"));
		assertEquals("%MW12", rde.getModelCellValue(0, Rde.COLUMN_ADDRESS));
		rde.xulReset();
		assertEquals("%MW12", rde.getString(field(rde, Rde.COLUMN_ADDRESS), "text"));
	}

	@Test
	public void theEditPanelShowsTheStoredTypeAndLengthSoApplyKeepsThem() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		rde.showEditPanel();
		// Type and length are set straight in the model, so the panel must show these stored
		// values and apply must keep them.
		rde.setModelCellValue(0, Rde.COLUMN_TYPE, "WORD");
		rde.setModelCellValue(0, Rde.COLUMN_LENGTH, "4");
		rde.setModelCellValue(1, Rde.COLUMN_NAME, "Motor_Speed");
		rde.setModelCellValue(1, Rde.COLUMN_TYPE, "INT");
		selectRow(rde, 0);
		assertEquals("WORD", rde.getString(field(rde, Rde.COLUMN_TYPE), "text"));
		assertEquals("4", rde.getString(field(rde, Rde.COLUMN_LENGTH), "text"));
		rde.xulApply();
		assertEquals("WORD", rde.getModelCellValue(0, Rde.COLUMN_TYPE));

		selectRow(rde, 1);
		assertEquals("INT", rde.getString(field(rde, Rde.COLUMN_TYPE), "text"));
		rde.xulApply();
		assertEquals("", rde.getModelCellValue(1, Rde.COLUMN_LENGTH));
	}

	@Test
	public void newDeleteCopyAndPasteRows() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		selectRow(rde, 0);
		// With row 0 selected, the new row must appear at index 1 with an empty address, giving 3
		// rows.
		rde.showNewDialog();
		assertEquals(3, rde.getRowCount());
		assertEquals("", rde.getModelCellValue(1, Rde.COLUMN_ADDRESS));

		selectRow(rde, 0);
		rde.execCopy();
		selectRow(rde, 2);
		rde.showPastDialog();
		assertEquals("%MW10", rde.getModelCellValue(2, Rde.COLUMN_ADDRESS));

		// Deleting row 0 must move the row pasted at index 2 up to index 1, while the count stays
		// at 3.
		selectRow(rde, 0);
		rde.showDeleteDialog();
		click(rde, "OK");
		assertEquals(3, rde.getRowCount());
		assertEquals("%MW10", rde.getModelCellValue(1, Rde.COLUMN_ADDRESS));
	}

	@Test
	public void aFullTableTakesNoNewRowAndAnimationForbidsEditing() throws Exception {
		Rde rde = open();
		selectRow(rde, 0);
		rde.showNewDialog();
		assertEquals(32, rde.getRowCount());

		// Naming the last of the 32 rows fills the table, so the next new-row request must be
		// refused.
		rde.setModelCellValue(rde.getModelRowNode(31), Rde.COLUMN_NAME, "Motor_Speed");
		selectRow(rde, 0);
		rde.showNewDialog();
		assertEquals("The table is full", messageOfDialog(rde));
		click(rde, "OK");

		rde.animateUnanimate();
		assertTrue(rde.isAnimate());
		rde.showNewDialog();
		assertEquals("No edition while animating", messageOfDialog(rde));
		rde.animateUnanimate();
		assertNotNull(rde.tableNode);
	}
}
