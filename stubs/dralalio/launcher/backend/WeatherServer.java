// Stands in for the maker's weather server, which can't be had.
package dralalio.launcher.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET /api/weather2?lat=&long=&lang= for a client that sends "Authorization: Bearer <token>" with the
 * forecast file it is given, read anew for every request: a WeatherResponse as JSON
 * (dralalio.launcher.backend.model.common.Weather.kt). A plain JDK HTTP server; the app reaches it through the
 * setting R.string.weather_server_url and gets the token from AccountService. See README.md.
 *
 * Arguments: the forecast file, then optionally the port (8765) and the token (local-weather-token).
 */
public final class WeatherServer {

    private WeatherServer() {
    }

    public static HttpServer start(Path forecast, int port, String token) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/api/weather2", exchange -> {
            try (exchange) {
                if (!"GET".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "method not allowed");
                } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, "unauthorized");
                } else if (!isPlace(query(exchange.getRequestURI().getRawQuery()))) {
                    send(exchange, 400, "lat, long and lang wanted");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    send(exchange, 200, Files.readAllBytes(forecast));
                }
            }
        });
        server.start();
        return server;
    }

    // lat in -90..90, long in -180..180, lang given
    private static boolean isPlace(Map<String, String> query) {
        try {
            double lat = Double.parseDouble(query.getOrDefault("lat", ""));
            double lon = Double.parseDouble(query.getOrDefault("long", ""));
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 && !query.getOrDefault("lang", "").isEmpty();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: WeatherServer <forecast.json> [port] [token]");
            System.exit(2);
        }
        Path forecast = Paths.get(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        String token = args.length > 2 ? args[2] : "local-weather-token";
        start(forecast, port, token);
        System.out.println("Weather server on http://127.0.0.1:" + port + "/api/weather2 serving " + forecast.toAbsolutePath());
    }
}
