// Stand-in for the update server the app names (it cannot be had here): a small server on 127.0.0.1 that
// serves the files of one folder by the last part of the requested path and answers 404 to anything else.
// The app reaches it through the JVM's standard proxy settings, whatever host it names: a plain request
// names the whole URL, and an https one opens a CONNECT tunnel in which this server speaks TLS with the key
// in KEYSTORE (made by the build, for updates.example and www.updates.example).
package updateserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class UpdateServer {
	public static final String FILES = "stubs/updateserver/files";
	public static final String KEYSTORE = "target/updateserver.p12";
	public static final String PASSWORD = "updateserver";

	/** Each URL asked for, as https://host/path or http://host/path. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final ServerSocket socket;
	private final File folder;
	private final SSLContext tls;

	private UpdateServer(File folder) throws Exception {
		this.folder = folder;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(KEYSTORE);
		keys.load(in, PASSWORD.toCharArray());
		in.close();
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	public static UpdateServer start(File folder) throws Exception {
		final UpdateServer server = new UpdateServer(folder);
		new Thread() {
			public void run() {
				while (!server.socket.isClosed()) {
					try {
						final Socket client = server.socket.accept();
						new Thread() {
							public void run() {
								server.serve(client);
							}
						}.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}.start();
		return server;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void serve(Socket client) {
		try {
			String[] line = head(client.getInputStream()).split(" ");
			String url = line[1];
			Socket connection = client;
			if (line[0].equals("CONNECT")) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
				SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
				secure.setUseClientMode(false);
				url = "https://" + url.replaceFirst(":443$", "") + head(secure.getInputStream()).split(" ")[1];
				connection = secure;
			}
			requests.add(url);
			String path = new URI(url).getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
			connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads a request's head and returns its first line. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; !bytes.toString("UTF-8").endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
			bytes.write(b);
		}
		return bytes.toString("UTF-8").split("\r\n")[0];
	}
}
