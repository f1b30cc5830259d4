// A plain stand-in for the Ixberia server on this machine: serves files of a data folder over HTTP.
package com.ixberia.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** GET /<path> (query ignored) answers with the bytes of dataDir/<path>, or 404 when missing. */
public class IxberiaServer {
	/** Requests seen per path, e.g. "/images/a.png" -> 1. */
	public final Map<String, Integer> hits = new ConcurrentHashMap<>();

	private final HttpServer server;

	public IxberiaServer(int port, File dataDir) {
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			File f = new File(dataDir, path.substring(1));
			if (!f.isFile()) {
				ex.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(f.toPath());
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
