/*
 * Stand-in for the prayer-times server and the places server, on this machine. It answers the
 * app's URLs as an HTTP proxy would: start() points the JVM's http.proxyHost and http.proxyPort
 * at it, so the app's own URLs stay as written.
 *  - /api/v1/waktu-solat?zone=&month=&year=: the month's times for the zone's point in zones.csv,
 *    computed with the adhan library (Singapore/JAKIM angles), days in Malaysian time, imsak 10
 *    minutes before subuh and dhuha 28 minutes after syuruk; an unknown zone gets a 404.
 *  - /v2/venues/search?ll=&radius=&query=: the mosques of mosques.csv within radius metres of ll,
 *    each with its distance from ll.
 */
package com.dalvoza.waktusolat.stubs;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final String DATA = "stubs/server/";

    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/v1/waktu-solat", exchange -> {
            Map<String, String> q = query(exchange);
            String[] zone = find("zones.csv", q.get("zone"));
            if (zone == null) {
                answer(exchange, 404, "{\"error\":\"unknown zone\"}");
            } else {
                answer(exchange, 200, month(q.get("zone"), Double.parseDouble(zone[1]), Double.parseDouble(zone[2]),
                        Integer.parseInt(q.get("month")), Integer.parseInt(q.get("year"))));
            }
        });
        // Reads only ll, radius and query, and checks no credentials or other parameters. The
        // query is a case-insensitive substring of the name, so an empty or missing query matches
        // every mosque.
        server.createContext("/v2/venues/search", exchange -> {
            Map<String, String> q = query(exchange);
            String[] ll = q.get("ll").split(",");
            answer(exchange, 200, venues(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
                    Double.parseDouble(q.get("radius")), q.getOrDefault("query", "")));
        });
        server.start();
    }

    /**
     * Starts the server on a free loopback port and sends the JVM's plain HTTP to it.
     */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + standIn.server.getAddress().getPort());
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    private static String month(String zone, double lat, double lng, int month, int year) {
        StringBuilder json = new StringBuilder("{\"zone\":\"" + zone + "\",\"month\":" + month + ",\"year\":" + year + ",\"prayerTime\":[");
        for (int day = 1; day <= YearMonth.of(year, month).lengthOfMonth(); day++) {
            PrayerTimes p = new PrayerTimes(new Coordinates(lat, lng), new DateComponents(year, month, day),
                    CalculationMethod.SINGAPORE.getParameters());
            long subuh = p.fajr.getTime() / 1000;
            long syuruk = p.sunrise.getTime() / 1000;
            json.append(day > 1 ? "," : "").append("{\"day\":").append(day)
                    .append(",\"imsak\":").append(subuh - 600)
                    .append(",\"subuh\":").append(subuh)
                    .append(",\"syuruk\":").append(syuruk)
                    .append(",\"dhuha\":").append(syuruk + 28 * 60)
                    .append(",\"zohor\":").append(p.dhuhr.getTime() / 1000)
                    .append(",\"asar\":").append(p.asr.getTime() / 1000)
                    .append(",\"maghrib\":").append(p.maghrib.getTime() / 1000)
                    .append(",\"isyak\":").append(p.isha.getTime() / 1000).append("}");
        }
        return json.append("]}").toString();
    }

    private static String venues(double lat, double lng, double radius, String query) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String[] mosque : rows("mosques.csv")) {
            long distance = Math.round(distance(lat, lng, Double.parseDouble(mosque[2]), Double.parseDouble(mosque[3])));
            // The distance is rounded to whole metres before the radius test, so a mosque 500.4 m
            // away passes a radius of 500.
            if (distance <= radius && mosque[1].toLowerCase().contains(query.toLowerCase())) {
                json.append(json.length() > 0 ? "," : "").append("{\"id\":\"").append(mosque[0])
                        .append("\",\"name\":\"").append(mosque[1]).append("\",\"location\":{\"lat\":").append(mosque[2])
                        .append(",\"lng\":").append(mosque[3]).append(",\"distance\":").append(distance).append("}}");
            }
        }
        return "{\"meta\":{\"code\":200},\"response\":{\"venues\":[" + json + "]}}";
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    private static String[] find(String file, String key) throws IOException {
        for (String[] row : rows(file)) {
            if (row[0].equalsIgnoreCase(key)) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
