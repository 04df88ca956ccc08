// Stand-in for the device's web and FTP servers (the device itself is not rebuilt): serves one
// folder on this machine. FTP serves the folder itself (the password file is rdt/password.rde),
// HTTP serves its wwwroot subfolder (the tables are wwwroot/rdt/rdt.zip). The FTP login is the
// one that Rde uses. Start: DeviceServer folder [httpPort [ftpPort]], ports 80 and 21 by default.
package device;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class DeviceServer {
	public static final String LOGIN = "sysdiag", PASSWORD = "<FTP_PASSWORD>";
	private final HttpServer http;
	private final FtpServer ftp;

	public DeviceServer(File folder, int httpPort, int ftpPort) throws Exception {
		File web = new File(folder, "wwwroot");
		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", exchange -> {
			File file = new File(web, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(ftpPort);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(LOGIN);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(folder.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	public int getHttpPort() { return http.getAddress().getPort(); }

	public void stop() {
		ftp.stop();
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		int ftpPort = args.length > 2 ? Integer.parseInt(args[2]) : 21;
		new DeviceServer(new File(args[0]), httpPort, ftpPort);
		System.out.println("Serving " + args[0] + ": HTTP port " + httpPort + ", FTP port " + ftpPort);
	}
}
