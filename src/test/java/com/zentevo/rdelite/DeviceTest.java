/*
 * Drives the editor against a device through the shared test helpers: live values and their
 * formats during animation, writes guarded by a password, rows completed from the device by symbol
 * or address, the lookup dialog, reload, and an unknown host. Most tests open the editor, select
 * the second table and show the edit panel first. Values arrive asynchronously, so checks on the
 * view poll with waitFor instead of asserting at once. The last test sets the static host and
 * resets it to "localhost" at the end.
 */
package com.zentevo.rdelite;

import static com.zentevo.rdelite.OpenTest.click;
import static com.zentevo.rdelite.OpenTest.dialog;
import static com.zentevo.rdelite.OpenTest.field;
import static com.zentevo.rdelite.OpenTest.messageOfDialog;
import static com.zentevo.rdelite.OpenTest.open;
import static com.zentevo.rdelite.OpenTest.selectRow;
import static com.zentevo.rdelite.OpenTest.selectTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.Test;

import com.zentevo.rde.sacomm.Rde;
import com.zentevo.rde.sacomm.lookup.VarSelect;

public class DeviceTest {

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static void waitForValue(Rde rde, int row, String value) throws InterruptedException {
		// Compares the view's value column, which the animation writes.
		waitFor(() -> value.equals(rde.getViewCellValue(row, Rde.COLUMN_VALUE)));
	}

	private static String text(Rde rde, String name) {
		return rde.getString(rde.find(name), "text");
	}

	/** types in the value field, which the live value then leaves alone */
	private static void typeValue(Rde rde, String value) {
		assertTrue(rde.requestFocus(field(rde, Rde.COLUMN_VALUE)));
		rde.setString(field(rde, Rde.COLUMN_VALUE), "text", value);
	}

	/** the table Pumps with the edit panel shown */
	private static Rde openPumpsForEditing() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		rde.showEditPanel();
		return rde;
	}

	/** edits the row by symbol or address through the edit panel, as Apply does */
	private static void editRow(Rde rde, int row, String symbol, String address) {
		selectRow(rde, row);
		rde.setString(field(rde, Rde.COLUMN_NAME), "text", symbol);
		rde.setString(field(rde, Rde.COLUMN_ADDRESS), "text", address);
		// Only a given address is validated, as symbol-only rows leave it blank for the device to
		// fill.
		if (!address.isEmpty()) rde.xulValidAddress(field(rde, Rde.COLUMN_ADDRESS));
		rde.xulApply();
	}

	@Test
	public void animateShowsLiveValuesInTheirFormatAndStops() throws Exception {
		Rde rde = openPumpsForEditing();
		rde.animateUnanimate();
		assertEquals("Animation started", text(rde, "message"));
		waitForValue(rde, 0, "1500");
		// String.valueOf guards against a null stats text while polling.
		waitFor(() -> String.valueOf(text(rde, "stats")).contains("<>"));
		// The second row has no live value yet.
		assertEquals("", rde.getViewCellValue(1, Rde.COLUMN_VALUE));

		selectRow(rde, 0);
		Object format = field(rde, Rde.COLUMN_FORMAT);
		rde.setString(format, "text", "HEX");
		rde.xulFormatSelected(format);
		// 1500 is 5*256 + 13*16 + 12, so the HEX format shows it as 16#5DC.
		waitForValue(rde, 0, "16#5DC");
		assertEquals("16#5DC", rde.getString(field(rde, Rde.COLUMN_VALUE), "text"));

		rde.animateUnanimate();
		assertEquals("Animation stopped", text(rde, "message"));
	}

	@Test
	public void writeAsksThePasswordOnceAndRefusesBadNumbers() throws Exception {
		Rde rde = openPumpsForEditing();
		// Row 1 gets an address, and a new row 2 a symbol, before the table is reloaded and
		// animated.
		editRow(rde, 1, "", "%MW12");
		rde.execNewRow();
		editRow(rde, 2, "Recipe", "");
		selectTable(rde, 1);
		rde.animateUnanimate();
		waitForValue(rde, 1, "0");
		waitForValue(rde, 2, "BREAD");

		selectRow(rde, 1);
		typeValue(rde, "77");
		rde.xulApply();
		rde.setString(rde.find(dialog(rde), "password"), "text", "bad");
		click(rde, "OK");
		// A wrong password is refused with a message dialog, and the password dialog returns after
		// OK.
		assertEquals("Wrong password", messageOfDialog(rde));
		click(rde, "OK");
		rde.setString(rde.find(dialog(rde), "password"), "text", "USER");
		click(rde, "OK");
		assertNull(dialog(rde));
		// The written value comes back through the live reading.
		waitForValue(rde, 1, "77");

		typeValue(rde, "xyz");
		rde.xulApply();
		// A non-numeric value for a numeric row is refused before any write.
		assertEquals("Bad numeric value", messageOfDialog(rde));
		click(rde, "OK");

		selectRow(rde, 2);
		typeValue(rde, "CAKE");
		rde.xulApply();
		// The text row is written without a second password prompt.
		assertNull(dialog(rde));
		waitForValue(rde, 2, "CAKE");
		rde.animateUnanimate();
	}

	@Test
	public void editBySymbolOrAddressTakesItsDataFromTheDevice() throws Exception {
		Rde rde = openPumpsForEditing();
		editRow(rde, 1, "Counter", "");
		selectTable(rde, 1);
		// After the reload the symbol-only row has its address, type and tooltip from the device.
		assertEquals("%MD30", rde.getViewCellValue(1, Rde.COLUMN_ADDRESS));
		assertEquals("DINT", rde.getViewCellValue(1, Rde.COLUMN_TYPE));
		assertEquals("Parts counter", rde.getViewCellValue(1, Rde.COLUMN_TOOLTIP));
		selectRow(rde, 1);
		assertTrue(rde.getBoolean(field(rde, Rde.COLUMN_READONLY), "selected"));

		selectRow(rde, 0);
		assertFalse(rde.getBoolean(field(rde, Rde.COLUMN_READONLY), "selected"));
		Object address = field(rde, Rde.COLUMN_ADDRESS);
		rde.setString(address, "text", "%IW3");
		rde.xulValidAddress(address);
		// Entering an input address makes the row read-only and limits the type and format choices
		// to four each.
		assertTrue(rde.getBoolean(field(rde, Rde.COLUMN_READONLY), "selected"));
		assertEquals("INT", rde.getString(field(rde, Rde.COLUMN_TYPE), "text"));
		assertEquals(4, rde.getCount(field(rde, Rde.COLUMN_TYPE)));
		assertEquals(4, rde.getCount(field(rde, Rde.COLUMN_FORMAT)));
	}

	@Test
	public void lookupFillsRowsFromTheNamespaceOrTheDataDictionary() throws Exception {
		Rde rde = openPumpsForEditing();
		Frame frame = new Frame();
		frame.add(rde);
		selectRow(rde, 1);
		rde.xulExecLookup();
		VarSelect lookup = null;
		// The lookup dialog is found as the showing VarSelect window.
		for (Window window : Window.getWindows())
			if (window instanceof VarSelect && window.isShowing()) lookup = (VarSelect) window;
		JList<?> list = (JList<?>) member(lookup, "list");
		// Five names in the namespace, and the filter "mo" leaves one.
		assertEquals(5, list.getModel().getSize());
		filter(lookup, "mo");
		assertEquals(1, list.getModel().getSize());

		filter(lookup, "");
		((AbstractButton) member(lookup, "dataDictionaryButton")).doClick();
		// The data dictionary fills the list asynchronously, so the size is polled.
		waitFor(() -> list.isShowing() && list.getModel().getSize() == 6);
		filter(lookup, "alarm");
		AbstractButton ok = (AbstractButton) member(lookup, "okButton");
		// Selection and OK run on the event thread, as Swing requires.
		EventQueue.invokeAndWait(() -> { list.setSelectedIndex(0); ok.doClick(); });
		// The lookup button is enabled again once the row has been filled.
		waitFor(() -> rde.getBoolean(rde.find("lookup"), "enabled"));
		assertEquals("Alarm_Word", rde.getViewCellValue(1, Rde.COLUMN_NAME));
		assertEquals("%MW40", rde.getViewCellValue(1, Rde.COLUMN_ADDRESS));
		assertEquals("WORD", rde.getViewCellValue(1, Rde.COLUMN_TYPE));
		new VarSelect(frame, rde, false, true, Color.white, "fr").dispose();
		VarSelect defaultLanguage = new VarSelect(frame, rde, false, true);
		// The default constructor takes its title from the default bundle.
		assertEquals(ResourceBundle.getBundle("com.zentevo.rde.sacomm.lookup.VarSelectStrBundle").getString("TITLE"),
				defaultLanguage.getTitle());
		frame.dispose();
	}

	/** types the name filter of the lookup dialog */
	private static void filter(VarSelect lookup, String text) throws Exception {
		((TextField) member(lookup, "varNameFilter")).setText(text);
		// The filter listener is called directly after setText, and the empty invokeAndWait lets
		// queued list updates finish.
		lookup.textValueChanged(null);
		EventQueue.invokeAndWait(() -> {});
	}

	private static Object member(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void reloadRebuildsTheTableAndResumesTheAnimation() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		rde.animateUnanimate();
		waitForValue(rde, 0, "1500");
		// A stale value put into the view must be replaced after the reload.
		rde.setViewCellValue(0, Rde.COLUMN_VALUE, "stale");
		rde.execReload();
		waitForValue(rde, 0, "1500");
		assertTrue(rde.isAnimate());
		rde.animateUnanimate();
	}

	@Test
	public void anUnknownHostIsNoConnection() throws Exception {
		Rde rde = open();
		rde.setString(rde.find("tcpAddress"), "text", "no-such-host.invalid");
		rde.execTcpAddress(rde.find("tcpAddress"));
		assertEquals("No connection to the device", messageOfDialog(rde));
		// started on that host, the program has no connection: animating fails, and stops cleanly
		Rde unconnected = open();
		// On an unreachable host the start fails and the second toggle still ends with "Animation
		// stopped".
		unconnected.animateUnanimate();
		unconnected.animateUnanimate();
		assertEquals("Animation stopped", text(unconnected, "message"));
		// m_host is static, so it is reset for the tests that follow.
		RdvAbstract.m_host = "localhost";
	}
}
