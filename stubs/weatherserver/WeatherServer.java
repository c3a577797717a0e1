// Stand-in for the weather server the app asks (the current-weather endpoint /data/2.5/weather of
// api.openweathermap.org), which can't be had here. A small HTTP server on 127.0.0.1: runs and
// tests point Java's standard proxy setting at it (http.proxyHost=127.0.0.1, http.proxyPort=its
// port; OkHttp follows it through ProxySelector), so the app's URL stays as written and nothing
// leaves the machine. It answers a request for lat/lon with the weather of the nearest place of a
// small table, and that day's sunrise and sunset computed for the coordinates, in the JSON shape
// the app reads (coord, weather[].main, main.temp in Kelvin, pressure, humidity, wind.speed in m/s,
// wind.deg, clouds.all, sys.sunrise/sunset in epoch seconds).
// Start: WeatherServer.startAsProxy() in a run or test.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    /** name, latitude, longitude, °C, hPa, humidity %, wind m/s, wind degrees, clouds %, conditions */
    private static final Object[][] PLACES = {
            {"London", 51.51, -0.13, 11.0, 1012, 81, 4.6, 240, 75, "Clouds"},
            {"New York", 40.71, -74.01, 13.0, 1017, 63, 4.1, 290, 40, "Clouds"},
            {"Los Angeles", 34.05, -118.24, 19.0, 1014, 58, 2.6, 250, 5, "Clear"},
            {"Sao Paulo", -23.55, -46.63, 21.0, 1018, 74, 2.1, 150, 60, "Rain"},
            {"Cairo", 30.04, 31.24, 23.0, 1013, 45, 3.6, 350, 0, "Clear"},
            {"Moscow", 55.76, 37.62, 6.0, 1015, 77, 3.1, 200, 90, "Snow"},
            {"Mumbai", 19.08, 72.88, 28.0, 1008, 78, 3.4, 270, 35, "Haze"},
            {"Tokyo", 35.68, 139.69, 16.0, 1016, 62, 3.2, 20, 45, "Clouds"},
            {"Sydney", -33.87, 151.21, 18.0, 1017, 65, 5.1, 160, 30, "Clear"},
            {"Cape Town", -33.92, 18.42, 17.0, 1016, 72, 6.2, 140, 20, "Clear"},
    };

    private final HttpServer server;

    private WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", this::handle);
        server.start();
    }

    /** Starts the server on a free port of 127.0.0.1 and points Java's HTTP proxy setting at it. */
    public static WeatherServer startAsProxy() throws IOException {
        WeatherServer weatherServer = new WeatherServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(weatherServer.getPort()));
        return weatherServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        int status;
        String body;
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                throw new NumberFormatException();
            }
            status = 200;
            body = weatherAt(lat, lon, System.currentTimeMillis() / 1000L);
        } catch (NullPointerException | NumberFormatException e) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude or longitude\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The current-weather JSON for the nearest place of the table, as seen at lat/lon. */
    static String weatherAt(double lat, double lon, long nowSeconds) {
        Object[] nearest = PLACES[0];
        double best = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double distance = centralAngle(lat, lon, (Double) place[1], (Double) place[2]);
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        long[] sun = sunriseSunset(lat, lon, nowSeconds);
        return String.format(Locale.US, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},"
                        + "\"weather\":[{\"main\":\"%s\"}],"
                        + "\"main\":{\"temp\":%.2f,\"pressure\":%d,\"humidity\":%d},"
                        + "\"wind\":{\"speed\":%.1f,\"deg\":%d},\"clouds\":{\"all\":%d},"
                        + "\"sys\":{\"sunrise\":%d,\"sunset\":%d}}",
                lon, lat, nearest[9], (Double) nearest[3] + 273.15, nearest[4], nearest[5],
                nearest[6], nearest[7], nearest[8], sun[0], sun[1]);
    }

    private static double centralAngle(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double cos = Math.sin(p1) * Math.sin(p2)
                + Math.cos(p1) * Math.cos(p2) * Math.cos(Math.toRadians(lon2 - lon1));
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    /**
     * Sunrise and sunset (epoch seconds, UTC) of the day of nowSeconds at lat/lon, by the usual
     * solar declination and equation-of-time approximation. Polar night gives both at solar noon,
     * polar day 12 hours either side of it.
     */
    static long[] sunriseSunset(double lat, double lon, long nowSeconds) {
        long dayStart = Math.floorDiv(nowSeconds, 86400L) * 86400L;
        int dayOfYear = java.time.LocalDate.ofEpochDay(dayStart / 86400L).getDayOfYear();
        double gamma = 2 * Math.PI / 365 * (dayOfYear - 1);
        double equationOfTime = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma) - 0.032077 * Math.sin(gamma)
                - 0.014615 * Math.cos(2 * gamma) - 0.040849 * Math.sin(2 * gamma));
        double declination = 0.006918 - 0.399912 * Math.cos(gamma) + 0.070257 * Math.sin(gamma)
                - 0.006758 * Math.cos(2 * gamma) + 0.000907 * Math.sin(2 * gamma)
                - 0.002697 * Math.cos(3 * gamma) + 0.00148 * Math.sin(3 * gamma);
        double phi = Math.toRadians(lat);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(declination))
                - Math.tan(phi) * Math.tan(declination);
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));
        double noonMinutes = 720 - 4 * lon - equationOfTime;
        return new long[]{dayStart + Math.round((noonMinutes - 4 * hourAngle) * 60),
                dayStart + Math.round((noonMinutes + 4 * hourAngle) * 60)};
    }
}
