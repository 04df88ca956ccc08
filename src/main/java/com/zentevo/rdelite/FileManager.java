/*
 * Reads and writes one named file, either on the local disk or on a remote host, and chooses the
 * route from the host given at construction. A host of localhost means plain file I/O. Any other
 * host means writes and getFtpFile go over FTP, using the static login, password and root, while
 * text and zip reads go over HTTP to the same host and port. Each public transfer method is
 * synchronized because the FTP session and the HTTP stream live in instance fields: a call opens
 * them and its finally block closes them. The login and password setters must be called before any
 * FTP call.
 */
package com.zentevo.rdelite;

import ftp.FtpBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Class to manage file between local or remote server. manage file using ftp or http depend if it
 * is a local file (applet access) or if it is a remote file (applet ActiveX access using url)
 * 
 * ftp login and password are static and need to be set by setFtpLogin and setFtpPassword
 * 
 * all the methods needed by RdeAbstract (and other) classes are synchronized in order
 * to prevent simultaneous thread access.
 */
public class FileManager {

	/**
	 * Shared by every instance; connectFtp refuses to connect while either USER or PASSWORD is
	 * still null.
	 */
	private static String USER 		= null;
	private static String PASSWORD 	= null;
	/**
	 * Prefix that fullFtpName adds to absolute FTP paths; the empty default leaves paths
	 * unchanged.
	 */
	private static String FTP_ROOT	= "";

	private String host, fileName;
	private int port;
	/**
	 * Holds a session only between connectFtp and disconnectFtp within one synchronized call; it
	 * is null otherwise.
	 */
	private FtpBean ftp;
	/**
	 * Open only between connectHttp and disconnectHttp within one call; it stays null on the local
	 * route.
	 */
	private InputStream httpStream;

    /**
     * For local zip reads, chooses between a classpath resource under /rdt/ and a file on disk.
     */
    private boolean isWDApplet = false;
	/**
	 * The host is fixed to localhost and the port stays 0, so every method except getFtpFile uses
	 * the local file system.
	 */
	public FileManager(String fileName){
		this.host 		= "localhost";
		this.fileName 	= fileName;
	}

	/**
	 * construct fileManager with an url and a file name. If at least no host set means that we
	 * are accessing a file localy (using applet code base directory)
	 */
	public FileManager(URL url, String fileName) throws RuntimeException {
		this.host 		= url.getHost();
		// getPort is -1 when the URL names no port.
		this.port 		= url.getPort();
		this.fileName	= fileName;
		// An empty host, such as the one a file: URL gives, is treated as local.
		if ("".equals(this.host)){
			this.host = "localhost";
        }
	}

	public synchronized void putAsciiFile(String text) throws IOException {
		try {
			if (host.equals("localhost")) {
				putAsciiFile(fileName, text);
			} else {
				connectFtp();
				ftp.putAsciiFile(fullFtpName(fileName), text, "\n");
			}
		} catch (Exception e) {
			// Every failure, including the unchecked one from connectFtp, is rethrown as an
			// IOException that keeps only the message.
			throw new IOException(e.getMessage());
		} finally {
			// Runs on the local route too, where disconnectFtp only resets a field that is already
			// null.
			disconnectFtp();
		}
	}

	public synchronized String getAsciiFile()
		throws FileNotFoundException, IOException
	{
		try {
			if (host.equals("localhost")) {
				return getAsciiFile(fileName);
			} else {
				// Remote text is read over HTTP, not FTP; the reader uses the platform default
				// charset and reads 1000 characters at a time.
				connectHttp(fileName);
				InputStreamReader reader = new InputStreamReader(httpStream);
				int inChar;
				StringBuffer text = new StringBuffer();
                char[] cBuf = new char[1000];
				while (true) {
                    inChar = reader.read(cBuf, 0, 1000);
					if (inChar == -1)break;
                    text.append(cBuf, 0, inChar);
				}
				return text.toString();
			}
		} finally {
			disconnectHttp();
		}
	}

	/**
	 * Always uses FTP, even when the host is localhost.
	 */
	public synchronized String getFtpFile() throws IOException {
		try {
			connectFtp();
			return ftp.getAsciiFile(fullFtpName(fileName), "\n");
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			disconnectFtp();
		}
	}

	public synchronized void putZipEntry(String entryName, StringBuffer buffer)
		throws IOException
	{
		ByteArrayOutputStream out 	= null;
		ZipOutputStream		  zipOut 	= null;
		// The whole archive is built in memory first. finish completes the zip structure, so out
		// holds a complete one-entry archive before it is written locally or sent by FTP.
		try {
			out 	= new ByteArrayOutputStream();
			zipOut	= new ZipOutputStream(out);
			zipOut.putNextEntry(new ZipEntry(entryName));
			zipOut.write(buffer.toString().getBytes("UTF-8"));
			zipOut.flush();
			zipOut.finish();
			if (host.equals("localhost")) {
				putBinaryFile(fileName, out.toByteArray());
			} else {
				connectFtp();
				ftp.putBinaryFile(fullFtpName(fileName), out.toByteArray());
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its bytes.
			if (out != null) 	out.close();
			disconnectFtp();
		}
	}

	/**
	 * Returns the named entry fully loaded into memory, or null if the archive has no entry with
	 * that name.
	 */
	public synchronized InputStream getZipEntry(String entryName)
		throws IOException
	{
		ZipInputStream zipIn = null;
		try {
			InputStream stream;
			// connectHttp returns at once for localhost, so the HTTP stream opens only on the
			// remote route.
			connectHttp(fileName);
			if (host.equals("localhost")) {
                if (getIsWDApplet()) {
                    stream = this.getClass().getResourceAsStream("/rdt/"+fileName);
                } else {
                    byte[] b = getBinaryFile(fileName);
                    stream = new ByteArrayInputStream(b);
                }
			}else{
				stream = httpStream;
			}
			zipIn = new ZipInputStream(stream);
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				if (entry.getName().equals(entryName)) {
					int estimatedSize = (int) entry.getSize();
					// getSize returns -1 when the entry header carries no size, so the buffer
					// starts at 8192 bytes instead.
					if (estimatedSize == -1)estimatedSize = 8192;
					byte[] readBuf = new byte[estimatedSize];
					int    totalSizeRead = 0;
					int    sizeRead;
					while (true) {
						sizeRead = zipIn.read(
							readBuf,
							totalSizeRead,
							readBuf.length - totalSizeRead);
						if (sizeRead == -1)break;
						// After each read the buffer is regrown to the data so far plus 8192
						// bytes, so the next read always has room. For a known 100-byte entry, the
						// first read fills 100 bytes, the buffer grows to 8292, the next read
						// returns -1, and 100 bytes are returned.
						estimatedSize = totalSizeRead + sizeRead + 8192;
						byte[] swapBuf = new byte[estimatedSize];
						System.arraycopy(
							readBuf,
							0,
							swapBuf,
							0,
							totalSizeRead + sizeRead);
						readBuf = swapBuf;
						totalSizeRead += sizeRead;
					}
					// Wraps only the filled part of the oversized buffer.
					return new ByteArrayInputStream(readBuf,0,totalSizeRead);
				}
			}
			return null;
		} finally {
			if (zipIn != null) zipIn.close();
			disconnectHttp();
		}
	}

	private void connectFtp() throws IOException {
		// This check throws an unchecked exception, and every FTP caller catches it and rethrows
		// it as an IOException.
		if (USER == null || PASSWORD == null) throw new RuntimeException("ftp login and password not set");
		try {
			ftp = new FtpBean();
			// Sets a 10-second socket timeout and uses passive transfers.
			ftp.setSocketTimeout(10 * 1000);
			ftp.setPassiveModeTransfer(true);
			ftp.ftpConnect(host, USER, PASSWORD);
		} catch (Exception e) {
			e.printStackTrace();
			// Clears a half-open session, so ftp is null after a failed connect.
			disconnectFtp();
			throw new IOException(e.getMessage());

		}
	}

	/**
	 * Close errors are swallowed, so cleanup in finally blocks never replaces the original
	 * exception.
	 */
	private void disconnectFtp() {
		try {
			if (ftp != null) ftp.close();
		} catch (Exception e) {
		}
		ftp = null;
	}

	private void connectHttp(String fileName) throws IOException {
		if (host.equals("localhost") || "".equals(host)) return;
		String urlName 	= fileName;
		// fileName must not be empty, because charAt runs outside the try. The step turns
		// "data/x.zip" into "/data/x.zip".
		if (urlName.charAt(0) != '/') urlName = ('/'+urlName);
		try {
			URLConnection connection;
			connection = new URL("http://" + host + ":" + port + urlName).openConnection();
			// Turns off caching so each read fetches a fresh copy from the server.
			connection.setUseCaches(false);
			connection.connect();
			httpStream = connection.getInputStream();
		} catch (Exception e) {
			System.out.println("error opening http://" + host + ":" + port + urlName);
			disconnectHttp();
			throw new IOException(e.getMessage());
		}
	}

	private void disconnectHttp() {
		try {
			if (httpStream != null) httpStream.close();
		} catch (Exception e) {
		}
		httpStream = null;
	}

	/**
	 * FileReader decodes with the platform default charset.
	 */
	private static String getAsciiFile(String fileName) throws IOException {
		StringBuffer text = new StringBuffer();
		FileReader reader = new FileReader(fileName);
		char[] charBuf = new char[4096];
		int inChar;
		try {
			while ((inChar = reader.read(charBuf)) != -1)
				text.append(new String(charBuf, 0, inChar));
		} finally {
			reader.close();
		}
		return text.toString();
	}

	private static byte[] getBinaryFile(String fileName) throws IOException {
		byte[] buffer;
		FileInputStream stream = null;
		try {
			File file 			= new File(fileName);
			stream 		= new FileInputStream(fileName);
			buffer = new byte[(int) file.length()];
			stream.read(buffer);
		} finally {
			if (stream != null)
				stream.close();
		}
		return buffer;
	}

	/**
	 * FileWriter replaces any existing file with the new text.
	 */
	private static void putAsciiFile(String fileName, String text) throws IOException {
		FileWriter writer = new FileWriter(fileName);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	private static void putBinaryFile(String fileName, byte[] data) throws IOException {
		FileOutputStream stream = new FileOutputStream(fileName);
		try {
			stream.write(data);
		} finally {
			stream.close();
		}
	}

	//set ftp login and password
	public static void setFtpLogin(String login)    {USER 		= login;}
	/**
	 * These static setters change the credentials and root for every instance at once.
	 */
	public static void setFtpPassword(String password)  {PASSWORD 	= password;}
	public static void setFtpRoot(String root)      {FTP_ROOT 	= root;}

    public boolean getIsWDApplet() {
        return isWDApplet;
    }

    public void setIsWDApplet(boolean isWDApplet) {
        this.isWDApplet = isWDApplet;
    }

    /**
     * Only absolute names get the root: with root "/pub", "/a.zip" becomes "/pub/a.zip", while
     * "a.zip" stays as it is.
     */
    private String fullFtpName(String fName){return fName.startsWith("/")?FTP_ROOT+fName:fName;}
}
