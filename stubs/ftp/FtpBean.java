// Stand-in for the FTP bean that FileManager uses: hands on to commons-net's FTPClient.
package ftp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpBean {
	private final FTPClient client = new FTPClient();
	private boolean passive;

	public void setSocketTimeout(int ms) { client.setDefaultTimeout(ms); }
	public void setPassiveModeTransfer(boolean p) { passive = p; }

	public void ftpConnect(String host, String user, String password) throws IOException {
		client.connect(host, Integer.getInteger("ftp.port", 21));
		if (!client.login(user, password)) throw new IOException("FTP login refused");
		if (passive) client.enterLocalPassiveMode();
	}

	public void close() throws IOException {
		if (client.isConnected()) { client.logout(); client.disconnect(); }
	}

	public String getAsciiFile(String name, String separator) throws IOException {
		client.setFileType(FTP.ASCII_FILE_TYPE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!client.retrieveFile(name, out)) throw new IOException("FTP: " + client.getReplyString());
		return out.toString().replace(System.lineSeparator(), separator);
	}

	public void putAsciiFile(String name, String text, String separator) throws IOException {
		client.setFileType(FTP.ASCII_FILE_TYPE);
		if (!client.storeFile(name, new ByteArrayInputStream(text.getBytes()))) throw new IOException("FTP: " + client.getReplyString());
	}

	public void putBinaryFile(String name, byte[] data) throws IOException {
		client.setFileType(FTP.BINARY_FILE_TYPE);
		if (!client.storeFile(name, new ByteArrayInputStream(data))) throw new IOException("FTP: " + client.getReplyString());
	}
}
