/*
 * Runs a device server in a temporary folder, serving the rdt zip over HTTP and the password file
 * over FTP, with both ports given to the code through system properties. The tests change a table
 * and save it locally, then load and save on the device behind a password, change that password,
 * load and save through the applet, and change tables without a GUI. The device and its folder are
 * shared by every test, so tests that need a given password file or zip put it in place first, and
 * the static host is reset after each test.
 */
package com.zentevo.rdelite;

import static com.zentevo.rdelite.OpenTest.click;
import static com.zentevo.rdelite.OpenTest.dialog;
import static com.zentevo.rdelite.OpenTest.messageOfDialog;
import static com.zentevo.rdelite.OpenTest.open;
import static com.zentevo.rdelite.OpenTest.selectTable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zentevo.rde.sacomm.Rde;
import com.zentevo.rde.sacomm.RdeApplet;

import device.DeviceServer;

public class FileJobsTest {

	private static File folder;
	private static DeviceServer device;
	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	@BeforeClass
	public static void startDevice() throws Exception {
		// The web root holds the zip, and the rdt folder holds the password file, starting as
		// "secret".
		folder = Files.createTempDirectory("device").toFile();
		new File(folder, "wwwroot/rdt").mkdirs();
		new File(folder, "rdt").mkdirs();
		Files.write(new File(folder, "rdt/password.rde").toPath(), "secret\n".getBytes());
		int ftpPort;
		// A free port is found by binding port 0 and closing the socket again.
		try (ServerSocket socket = new ServerSocket(0)) { ftpPort = socket.getLocalPort(); }
		// HTTP port 0 lets the server pick its own port, read back with getHttpPort.
		device = new DeviceServer(folder, 0, ftpPort);
		// getDataSet reads http.port to reach the device's web server.
		System.setProperty("http.port", "" + device.getHttpPort());
		System.setProperty("ftp.port", "" + ftpPort);
	}

	@AfterClass
	public static void stopDevice() { device.stop(); }

	@After
	public void backToLocalFiles() { RdvAbstract.m_host = "localhost"; }

	private static void field(Rde rde, Object parent, String name, String text) {
		// With no parent the field is looked up in the whole UI.
		rde.setString(parent == null ? rde.find(name) : rde.find(parent, name), "text", text);
	}

	/** the password dialog on top refuses the wrong password, then takes the right one */
	private static void refusedThenAccepted(Rde rde, String wrong, String right) throws Exception {
		field(rde, dialog(rde), "password", wrong);
		click(rde, "OK");
		assertEquals("Invalid Password", messageOfDialog(rde));
		click(rde, "OK");
		field(rde, dialog(rde), "password", right);
		click(rde, "OK");
	}

	@Test
	public void rateSaveAndSaveAsLoadBackLocally() throws Exception {
		Rde rde = open();
		selectTable(rde, 1);
		Object rate = rde.find("rate");
		for (String wrong : new String[] {"abc", "0"}) {
			field(rde, null, "rate", wrong);
			rde.execRate(rate);
			// "abc" and "0" are both refused and the rate stays 500.
			assertEquals("500", rde.getString(rate, "text"));
			assertEquals(500, rde.getRate());
		}
		field(rde, null, "rate", "750");
		rde.execRate(rate);
		rde.showRenameTableDialog();
		// Ampersand, quotes and angle brackets check that the name survives saving and loading.
		field(rde, dialog(rde), "name", "Pumps & \"Co\" <1>");
		click(rde, "OK");
		rde.showSaveDialog();
		assertNull(dialog(rde));

		File saved = File.createTempFile("saved", ".zip");
		rde.showSaveAsDialog();
		field(rde, dialog(rde), "address", "localhost:" + saved.getPath());
		click(rde, "OK");
		// Both the original file and the saved copy must load with the new name, rate 750 and the
		// first address.
		for (String file : new String[] {rde.m_rdtZipFile, saved.getPath()}) {
			field(rde, null, "tcpAddress", "localhost:" + file);
			rde.execTcpAddress(rde.find("tcpAddress"));
			rde.execFocusLostTcpAddress(rde.find("tcpAddress"));
			assertEquals("localhost:" + file, rde.getString(rde.find("tcpAddress"), "text"));
			selectTable(rde, 1);
			assertEquals("Pumps & \"Co\" <1>", rde.getString(rde.getItem(rde.treeView, 1), "text"));
			assertEquals(750, rde.getRate());
			assertEquals("%MW10", rde.getViewCellValue(0, 1));
		}
	}

	@Test
	public void deviceSecureLoadSaveAndChangePassword() throws Exception {
		Rde rde = open();
		Files.copy(new File(rde.m_rdtZipFile).toPath(), new File(folder, "wwwroot/rdt/rdt.zip").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		field(rde, null, "tcpAddress", HOST);
		rde.execTcpAddress(rde.find("tcpAddress"));
		// "USER" is refused and "secret" accepted before the tables load.
		refusedThenAccepted(rde, "USER", "secret");
		assertNull(dialog(rde));
		selectTable(rde, 1);
		assertEquals("%MW10", rde.getViewCellValue(0, 1));

		field(rde, null, "rate", "900");
		rde.execRate(rde.find("rate"));
		rde.showSaveDialog();
		field(rde, dialog(rde), "password", "secret");
		click(rde, "OK");
		assertNull(dialog(rde));
		// Reloading from the device asks for the password again, and the saved rate 900 comes
		// back.
		rde.execTcpAddress(rde.find("tcpAddress"));
		field(rde, dialog(rde), "password", "secret");
		click(rde, "OK");
		selectTable(rde, 1);
		assertEquals(900, rde.getRate());
		File copy = new File(folder, "copy.zip");
		rde.showSaveAsDialog();
		field(rde, dialog(rde), "address", "localhost:" + copy.getPath());
		click(rde, "OK");
		assertTrue(copy.isFile());

		// The first set fails on the confirmation, the second on the old password; both show the
		// same message.
		String[][] refused = {{"secret", "new", "other"}, {"wrong", "new", "new"}};
		for (String[] fields : refused) {
			rde.showChangePasswordDialog();
			field(rde, dialog(rde), "oldPassword", fields[0]);
			field(rde, dialog(rde), "newPassword", fields[1]);
			field(rde, dialog(rde), "confirm", fields[2]);
			click(rde, "OK");
			assertEquals("Invalid password", messageOfDialog(rde));
			click(rde, "OK");
			click(rde, "Cancel");
		}
		rde.showChangePasswordDialog();
		field(rde, dialog(rde), "oldPassword", "secret");
		field(rde, dialog(rde), "newPassword", "new");
		field(rde, dialog(rde), "confirm", "new");
		click(rde, "OK");
		assertNull(dialog(rde));
		// The password file on the device now holds the new password.
		assertEquals("new", new String(Files.readAllBytes(new File(folder, "rdt/password.rde").toPath())).trim());
	}

	@Test
	public void appletLoadsFromItsCodeBaseAndSavesWithThePasswordFile() throws Exception {
		File zip = new File(open().m_rdtZipFile);
		File onDevice = new File(folder, "wwwroot/rdt/rdt.zip");
		Files.copy(zip.toPath(), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The password file is written again because an earlier test may have changed it.
		Files.write(new File(folder, "rdt/password.rde").toPath(), "secret\n".getBytes());
		URL codeBase = new URL("http", HOST, device.getHttpPort(), "/");
		RdeApplet applet = new RdeApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			// Only GET_RELOAD is set, to "true"; every other page parameter is null.
			public String getParameter(String name) { return name.equals("GET_RELOAD") ? "true" : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		applet.init();
		Rde rde = (Rde) applet.getComponent(0);
		assertEquals("Pumps", rde.getString(rde.getItem(rde.treeView, 1), "text"));
		// The applet's UI offers no Save As, and Reload is enabled.
		assertNull(rde.find("saveAs"));
		assertTrue(rde.getBoolean(rde.find("reload"), "enabled"));

		// Deleting the file on the device shows that saving writes it anew.
		onDevice.delete();
		rde.showSaveDialog();
		refusedThenAccepted(rde, "USER", "secret");
		assertTrue(onDevice.isFile());
		applet.destroy();
	}

	@Test
	public void noGuiLoadsChangesAndSavesTheTables() throws Exception {
		Rde gui = open();
		selectTable(gui, 1);
		gui.execCopy();
		gui.showPastDialog();
		field(gui, dialog(gui), "name", "Pumps2");
		click(gui, "OK");
		gui.showSaveDialog();
		File zip = new File(gui.m_rdtZipFile);
		// The no-GUI editor reads rdt.zip from the top of the web root.
		Files.copy(zip.toPath(), new File(folder, "wwwroot/rdt.zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
		RdeNoGui rde = new RdeNoGui(HOST, DeviceServer.LOGIN, DeviceServer.PASSWORD);
		rde.init();
		assertEquals(500, rde.getRate());
		assertEquals("%MW10", rde.getModelCellValue(0, 1));
		// An edit in the first table, then another after switching to the second, must both reach
		// the saved file, since they share one DOM.
		rde.setModelCellValue(0, 1, "%MW12");
		rde.loadRdt(1);
		rde.setModelCellValue(0, 1, "%MW14");
		rde.execSave(null, null);
		InputStream saved = new FileManager(new File(folder, "rdt.zip").getPath()).getZipEntry("rdt.xml");
		String xml = new String(saved.readAllBytes());
		assertTrue(xml.contains("<address>%MW12</address>") && xml.contains("<address>%MW14</address>"));
	}
}
