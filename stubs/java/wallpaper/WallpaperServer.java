/*
 * Stand-in for the wallpaper portal server: serves the files of one folder over HTTP on this
 * machine. The path of each request picks the file under the folder; a missing file is a 404.
 * The app keeps its own server address: point it here with the JVM proxy settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Start: java -cp target/classes wallpaper.WallpaperServer stubs/data/portal 8089
 */
package wallpaper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WallpaperServer {
	/** Starts serving folder on 127.0.0.1:port (0 picks a free port); returns the running server. */
	public static HttpServer start(final File folder, int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			System.out.println("WallpaperServer: " + exchange.getRequestURI());
			if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("WallpaperServer: serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
