// Stand-in for the podcast host: serves the files of a folder over HTTP by the request's path,
// with Content-Length, whatever host the URL names. Tests point http.proxyHost/http.proxyPort at it.
package podcast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PodcastHost {
	private final HttpServer server;

	public PodcastHost(File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		// A thread a request: a client may leave one response unread while it asks for another.
		server.setExecutor(request -> {
			Thread thread = new Thread(request);
			thread.setDaemon(true);
			thread.start();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
