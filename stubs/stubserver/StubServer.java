// Stub server standing in for the app's data server and the realtime bus server, on this machine
// (runs map data.example here with -Djdk.net.hosts.file=stubs/hosts). Plain JDK.
//   /szbus/suzhou.zip       a newer bus database (version 2, one more line than the shipped one)
//   /szbus/realtime?code=C&line=L  the nearest bus before stop code C on line L, computed from
//                           the table of buses below: "下一班：N" stops, "下一班：进站" or "下一班：无车";
//                           404 for a code or line it does not know.
// Start from the project's root: java -cp target/classes stubserver.StubServer [port, default 80]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

	/** A line's stops in riding order, and the stops its buses are at in each direction. */
	private static class Line {
		final List<String> stops;
		final int[] busesUp, busesDown;

		Line(String stops, int[] busesUp, int[] busesDown) {
			this.stops = Arrays.asList(stops.split(" "));
			this.busesUp = busesUp;
			this.busesDown = busesDown;
		}
	}

	// Stop numbers of the shipped database: a stop's code is its number then 1 for the first
	// direction of its lines, or 2 for the way back.
	private static final Map<String, Line> LINES = new HashMap<String, Line>();
	static {
		LINES.put("1", new Line("1001 1002 1003 1004 1005 1006", new int[] { 0, 3 }, new int[] { 2 }));
		LINES.put("2", new Line("1007 1008 1003 1009 1010", new int[] { 1 }, new int[] {}));
		LINES.put("快线1号", new Line("1001 1007 1011 1012", new int[] { 0 }, new int[] { 2 }));
		LINES.put("3", new Line("1006 1013", new int[] {}, new int[] { 0 }));
		LINES.put("4", new Line("1002 1008 1007", new int[] { 0 }, new int[] {}));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/szbus/suzhou.zip", exchange -> send(exchange, 200,
				Files.readAllBytes(Paths.get("stubs/stubserver/suzhou.zip"))));
		server.createContext("/szbus/realtime", exchange -> {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String answer = answer(query.get("code"), query.get("line"));
			if (answer == null) {
				send(exchange, 404, "未知的站台或线路".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, ("下一班：" + answer).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		System.out.println("stub server on 127.0.0.1:" + port);
	}

	/** Stops from the nearest bus before the stop to it, 进站 for one at it, 无车 for none; null if unknown. */
	static String answer(String code, String lineName) {
		Line line = lineName == null ? null : LINES.get(lineName);
		if (line == null || code == null || code.length() < 2) {
			return null;
		}
		int index = line.stops.indexOf(code.substring(0, code.length() - 1));
		int[] buses;
		if (code.endsWith("1")) {
			buses = line.busesUp;
		} else if (code.endsWith("2")) {
			buses = line.busesDown;
			index = index < 0 ? -1 : line.stops.size() - 1 - index;
		} else {
			return null;
		}
		if (index < 0) {
			return null;
		}
		int nearest = -1;
		for (int bus : buses) {
			if (bus <= index && bus > nearest) {
				nearest = bus;
			}
		}
		if (nearest < 0) {
			return "无车";
		}
		return nearest == index ? "进站" : String.valueOf(index - nearest);
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}
}
