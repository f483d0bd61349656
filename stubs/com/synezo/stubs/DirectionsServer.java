/*
 * Stand-in for the directions server that UseGoogleMap.getDirection calls
 * (http://maps.google.com/maps/api/directions/json), which cannot be reached here. It has no road
 * map but computes a route for real from the request's origin and destination: along the origin's
 * meridian to the destination's latitude, then along that parallel to the destination. Each leg
 * that moves is a step with its distance (great circle, metres), duration (at 40 km/h),
 * instructions, start and end locations and the encoded polyline of points along it; an origin
 * equal to the destination gives no route. Tests reach it as the JVM's HTTP proxy.
 */
package com.synezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

public class DirectionsServer {
    private static final double EARTH_RADIUS = 6371000, SPEED = 40 / 3.6;
    private static final int POINTS_PER_STEP = 5;

    /** Starts the server on a free port of 127.0.0.1. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/directions/json", exchange -> {
            Map<String, String> query = TranslationServer.query(exchange.getRequestURI());
            String[] origin = query.getOrDefault("origin", "").split(",");
            String[] destination = query.getOrDefault("destination", "").split(",");
            if (origin.length != 2 || destination.length != 2) {
                TranslationServer.respond(exchange, 400, "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}");
                return;
            }
            double lat1 = Double.parseDouble(origin[0]), lng1 = Double.parseDouble(origin[1]);
            double lat2 = Double.parseDouble(destination[0]), lng2 = Double.parseDouble(destination[1]);
            StringBuilder steps = new StringBuilder();
            step(steps, lat1, lng1, lat2, lng1, lat2 >= lat1 ? "north" : "south");
            step(steps, lat2, lng1, lat2, lng2, lng2 >= lng1 ? "east" : "west");
            String routes = steps.length() == 0 ? "[]" : "[{\"legs\":[{\"steps\":[" + steps + "]}]}]";
            TranslationServer.respond(exchange, 200, "{\"status\":\"" + (steps.length() == 0 ? "ZERO_RESULTS" : "OK") + "\",\"routes\":" + routes + "}");
        });
        server.start();
        return server;
    }

    private static void step(StringBuilder steps, double lat1, double lng1, double lat2, double lng2, String heading) {
        if (lat1 == lat2 && lng1 == lng2) return;
        int distance = (int) Math.round(distance(lat1, lng1, lat2, lng2));
        StringBuilder polyline = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i < POINTS_PER_STEP; i++) {
            double f = i / (POINTS_PER_STEP - 1.0);
            long lat = Math.round((lat1 + (lat2 - lat1) * f) * 1e5), lng = Math.round((lng1 + (lng2 - lng1) * f) * 1e5);
            encode(polyline, lat - lastLat);
            encode(polyline, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        steps.append(steps.length() == 0 ? "" : ",").append(String.format(Locale.US,
                "{\"distance\":{\"value\":%d,\"text\":\"%d m\"},\"duration\":{\"value\":%d},"
                        + "\"html_instructions\":\"Head <b>%s</b>\",\"start_location\":{\"lat\":%s,\"lng\":%s},"
                        + "\"end_location\":{\"lat\":%s,\"lng\":%s},\"polyline\":{\"points\":%s}}",
                distance, distance, Math.round(distance / SPEED), heading, lat1, lng1, lat2, lng2,
                TranslationServer.quote(polyline.toString())));
    }

    // Haversine distance in metres.
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    // The encoded polyline format: the signed delta, zig-zagged, in 5-bit chunks plus 63, low first,
    // with 0x20 on every chunk but the last.
    private static void encode(StringBuilder out, long delta) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
