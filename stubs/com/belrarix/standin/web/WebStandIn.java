/*
 * Stand-in for the web services the app calls: Google's map web services (directions, geocoding,
 * places nearby search, autocomplete, details, photos and icons), the maker's error report and
 * feedback services, and Facebook's like count (fql). One small local HTTP server (JDK HttpServer)
 * that computes its answers from the places in places.json beside this class. The app reaches it
 * through the system property drf.api.base (see drf.data.ApiBase).
 */
package com.belrarix.standin.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers come only from the fixed places list and simple geometry, unlike the real map services.
 * Routes are straight lines at a fixed speed per mode, each leg has one step (or walk, bus, walk
 * for transit), place search matches name and address text, and photos and icons are generated
 * one-colour images. Only directions and nearby search check the key, and only for being blank or
 * the text null; the Google services also refuse geocoding, autocomplete, details and photo
 * requests without a valid key.
 */
public final class WebStandIn {

    /** One entry of places.json; placeId is "place" + its 1-based position in the file. */
    static final class Place {
        String placeId, name, address;
        double[] at;
        List<String> types = new ArrayList<String>();
        boolean photo;

        boolean isLocality() {
            return types.contains("locality");
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final List<Place> PLACES = loadPlaces();
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final Pattern FQL = Pattern.compile("(?is)select\\s+(.+?)\\s+from\\s+link_stat\\s+where\\s+url\\s*=\\s*'([^']*)'.*");

    private static final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int likeCount = 1234;
    private static volatile boolean refusing;
    private static String baseUrl;

    /** Starts the server once, on 127.0.0.1 and a free port, with daemon threads; returns its base URL. */
    public static synchronized String start() {
        if (baseUrl == null) {
            final String[] base = new String[1];
            // The server's dispatcher thread takes the daemon state of the thread that starts it.
            Thread starter = new Thread(() -> {
                try {
                    base[0] = serve(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (base[0] == null) {
                throw new IllegalStateException("web stand-in did not start");
            }
            baseUrl = base[0];
        }
        return baseUrl;
    }

    /** Serves on the given port (args[0]) until the process ends. */
    public static void main(String[] args) throws IOException {
        System.out.println("web stand-in at " + serve(Integer.parseInt(args[0])));
    }

    /** The posted error reports (JSON texts) that were accepted, oldest first. */
    public static List<String> getErrorReports() {
        return errorReports;
    }

    /** The posted feedbacks (JSON texts) that were accepted, oldest first. */
    public static List<String> getFeedbacks() {
        return feedbacks;
    }

    public static int getLikeCount() {
        return likeCount;
    }

    public static void setLikeCount(int count) {
        likeCount = count;
    }

    /** While true, the report and feedback services answer FAILED and keep nothing. */
    public static void setRefusing(boolean refuse) {
        refusing = refuse;
    }

    private static String serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-stand-in");
            t.setDaemon(Thread.currentThread().isDaemon());
            return t;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.equals("/maps/api/directions/json")) {
                json(ex, 200, directions(q, base));
            } else if (path.equals("/maps/api/geocode/json")) {
                json(ex, 200, geocode(q));
            } else if (path.equals("/maps/api/place/nearbysearch/json")) {
                json(ex, 200, nearby(q, base));
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                json(ex, 200, autocomplete(q));
            } else if (path.equals("/maps/api/place/details/json")) {
                json(ex, 200, details(q, base));
            } else if (path.equals("/maps/api/place/photo")) {
                photo(ex, q);
            } else if (path.startsWith("/mapfiles/") && path.endsWith(".png")) {
                png(ex, 200, 32, 32, path.hashCode());
            } else if (path.equals("/user/errorreport.php") && post) {
                json(ex, 200, receive(q, "errorreport", errorReports, "Thank you. Your error report has been received.",
                        "username", "mobilemodel", "errormessage"));
            } else if (path.equals("/iphone/drivingroutefinder/feedback.php") && post) {
                json(ex, 200, receive(q, "feedback", feedbacks, "Thank you for your feedback.",
                        "goodthings", "badthings", "improvements", "issues"));
            } else if (path.equals("/fql")) {
                fql(ex, q.get("q"));
            } else {
                text(ex, path.endsWith(".php") ? 405 : 404, "Not found: " + path);
            }
        } catch (RuntimeException e) {
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- directions

    private static JsonObject directions(Map<String, String> q, String base) {
        if (blank(q.get("key")) || "null".equals(q.get("key"))) {
            return status("REQUEST_DENIED", "The provided API key is invalid.", "routes");
        }
        String mode = q.containsKey("mode") ? q.get("mode").toLowerCase(Locale.US) : "driving";
        int modeIndex = Arrays.asList("driving", "walking", "bicycling", "transit").indexOf(mode);
        if (blank(q.get("origin")) || blank(q.get("destination")) || modeIndex < 0) {
            return status("INVALID_REQUEST", "Origin, destination and a known mode are needed.", "routes");
        }
        List<String> names = new ArrayList<String>();
        names.add(q.get("origin"));
        boolean optimize = false;
        if (!blank(q.get("waypoints"))) {
            for (String w : q.get("waypoints").split("\\|")) {
                if (w.trim().equals("optimize:true")) {
                    optimize = true;
                } else if (!w.trim().isEmpty()) {
                    names.add(w);
                }
            }
        }
        names.add(q.get("destination"));
        // Speeds are fixed per mode in km/h, whereas the Directions API times each route from its
        // roads. For example, 12,300 m driving is 12300 / (50 / 3.6) ≈ 886 s, shown as 15 mins.
        double speed = new double[]{50, 5, 15, 30}[modeIndex];
        if (mode.equals("transit") && names.size() > 2) {
            return status("INVALID_REQUEST", "Waypoints are not supported for transit.", "routes");
        }
        List<double[]> points = new ArrayList<double[]>();
        for (String name : names) {
            double[] p = resolve(name);
            if (p == null) {
                return status("NOT_FOUND", "No place for \"" + name + "\".", "routes");
            }
            points.add(p);
        }
        int[] order = new int[points.size() - 2];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // More than eight waypoints keep the given order even with optimize:true, because the
        // search tries every order; the Directions API optimizes larger sets too.
        if (optimize && order.length <= 8) {
            order = shortestOrder(points, order, 0);
        }
        List<double[][]> legs = new ArrayList<double[][]>();
        double[] at = points.get(0);
        for (int i = 0; i <= order.length; i++) {
            double[] next = points.get(i < order.length ? order[i] + 1 : points.size() - 1);
            legs.add(new double[][]{at, next});
            at = next;
        }
        JsonArray routes = new JsonArray();
        long depart = System.currentTimeMillis() / 1000;
        // The main route has no road geometry: each leg runs straight from one point to the next,
        // with one step.
        routes.add(route(legs, mode, speed, "Direct line", order, depart, base));
        double[] a = points.get(0), b = points.get(points.size() - 1);
        // There is at most one alternative, a made-up detour through a side point, where the
        // Directions API returns alternatives along real roads.
        if ("true".equals(q.get("alternatives")) && points.size() == 2 && !mode.equals("transit") && metres(a, b) >= 1) {
            // the side point: the midpoint moved sideways by a quarter of the line's length
            double cos = Math.cos(Math.toRadians((a[0] + b[0]) / 2));
            double[] side = {(a[0] + b[0]) / 2 + (b[1] - a[1]) * cos / 4, (a[1] + b[1]) / 2 - (b[0] - a[0]) / cos / 4};
            routes.add(route(Collections.singletonList(new double[][]{a, side, b}), mode, speed,
                    "Detour via " + coords(side), order, depart, base));
        }
        return obj("routes", routes, "status", "OK");
    }

    private static JsonObject route(List<double[][]> legs, String mode, double speed, String summary, int[] order, long depart, String base) {
        JsonArray jsonLegs = new JsonArray();
        for (double[][] leg : legs) {
            JsonObject jsonLeg = mode.equals("transit") ? transitLeg(leg[0], leg[1], speed, depart, base) : leg(leg, mode, speed);
            jsonLegs.add(jsonLeg);
            if (mode.equals("transit")) {
                summary = jsonLeg.getAsJsonArray("steps").get(1).getAsJsonObject().getAsJsonObject("transit_details")
                        .getAsJsonObject("line").get("name").getAsString();
            }
        }
        JsonArray warnings = new JsonArray();
        if (mode.equals("walking")) {
            warnings.add("Walking directions are in beta. Use caution - This route may be missing sidewalks or pedestrian paths.");
        } else if (mode.equals("bicycling")) {
            warnings.add("Bicycling directions are in beta. Use caution - This route may contain streets that aren't suited for bicycling.");
        }
        return obj("legs", jsonLegs, "summary", summary, "warnings", warnings, "waypoint_order", order);
    }

    /** One leg along the given points (2, or 3 through a side point) with one step. */
    private static JsonObject leg(double[][] points, String mode, double speed) {
        double[] a = points[0], b = points[points.length - 1];
        JsonObject step = step(points, mode, speed, "Head <b>" + heading(a, points[1]) + "</b> toward <b>" + address(b) + "</b>");
        return legOf(a, b, value(step, "distance"), value(step, "duration"), arr(step));
    }

    /** Walk to a stop a tenth of the way, ride a bus to a stop at nine tenths, walk to the end. */
    private static JsonObject transitLeg(double[] a, double[] b, double speed, long depart, String base) {
        // Each transit leg is always one bus ride between stops at a tenth and nine tenths of the
        // straight line. Its times come from now and the fixed bus speed, and any departure_time
        // or arrival_time in the request is ignored. Real transit answers follow timetables and
        // may change vehicles.
        double[] s1 = {a[0] + (b[0] - a[0]) * 0.1, a[1] + (b[1] - a[1]) * 0.1};
        double[] s2 = {a[0] + (b[0] - a[0]) * 0.9, a[1] + (b[1] - a[1]) * 0.9};
        String stop1 = stopName(s1), stop2 = stopName(s2), headsign = nearestLocality(b);
        JsonObject walk1 = walk(a, s1, "Walk to " + stop1);
        JsonObject ride = step(new double[][]{s1, s2}, "transit", speed, "Bus towards " + headsign);
        JsonObject walk2 = walk(s2, b, "Walk to " + address(b));
        long walk1Secs = value(walk1, "duration"), rideSecs = value(ride, "duration");
        long total = walk1Secs + rideSecs + value(walk2, "duration");
        String shortName = String.valueOf(1 + Math.abs((stop1 + stop2).hashCode()) % 99);
        JsonObject line = obj("name", "Crosstown " + shortName, "short_name", shortName, "color", "#1976d2",
                "agencies", arr(obj("name", "Eastshire Transit", "url", base)),
                "vehicle", obj("name", "Bus", "type", "BUS", "icon", base + "/mapfiles/transit/iw2/6/bus2.png"));
        ride.add("transit_details", obj("departure_stop", obj("name", stop1, "location", location(s1)),
                "arrival_stop", obj("name", stop2, "location", location(s2)),
                "departure_time", time(depart + walk1Secs), "arrival_time", time(depart + walk1Secs + rideSecs),
                "headsign", headsign, "num_stops", Math.max(1, Math.round(metres(s1, s2) / 400)), "line", line));
        JsonObject leg = legOf(a, b, value(walk1, "distance") + value(ride, "distance") + value(walk2, "distance"),
                total, arr(walk1, ride, walk2));
        leg.add("departure_time", time(depart));
        leg.add("arrival_time", time(depart + total));
        return leg;
    }

    /** A walking step holding itself as its one sub-step, as walking parts of transit legs do. */
    private static JsonObject walk(double[] a, double[] b, String text) {
        JsonObject walk = step(new double[][]{a, b}, "walking", 5, text);
        walk.add("steps", arr(step(new double[][]{a, b}, "walking", 5, "Head <b>" + heading(a, b) + "</b>")));
        return walk;
    }

    private static JsonObject step(double[][] points, String mode, double speed, String html) {
        double m = 0;
        for (int i = 0; i + 1 < points.length; i++) {
            m += metres(points[i], points[i + 1]);
        }
        long value = Math.round(m);
        return obj("distance", distance(value), "duration", duration(Math.round(value / (speed / 3.6))),
                "start_location", location(points[0]), "end_location", location(points[points.length - 1]),
                "html_instructions", html, "polyline", polyline(Arrays.asList(points)),
                "travel_mode", mode.toUpperCase(Locale.US));
    }

    private static JsonObject legOf(double[] a, double[] b, long metres, long secs, JsonArray steps) {
        return obj("distance", distance(metres), "duration", duration(secs), "start_address", address(a),
                "end_address", address(b), "start_location", location(a), "end_location", location(b), "steps", steps);
    }

    /** The value of a step's "distance" or "duration". */
    private static long value(JsonObject step, String name) {
        return step.getAsJsonObject(name).get("value").getAsLong();
    }

    private static JsonObject time(long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("h:mma", Locale.US);
        // The time zone is the JVM's default, not the place's zone as the Directions API gives it.
        return obj("text", format.format(new Date(epochSeconds * 1000)).toLowerCase(Locale.US),
                "time_zone", TimeZone.getDefault().getID(), "value", epochSeconds);
    }

    /** The order of the waypoints (order[k..] permuted) that gives the shortest tour, keeping ties in given order. */
    private static int[] shortestOrder(List<double[]> points, int[] order, int k) {
        int[] best = order.clone();
        for (int i = k; i < order.length; i++) {
            int[] tried = order.clone();
            tried[k] = order[i];
            tried[i] = order[k];
            tried = shortestOrder(points, tried, k + 1);
            if (tour(points, tried) < tour(points, best) - 1e-6) {
                best = tried;
            }
        }
        return best;
    }

    private static double tour(List<double[]> points, int[] order) {
        double length = 0;
        double[] at = points.get(0);
        for (int i : order) {
            length += metres(at, points.get(i + 1));
            at = points.get(i + 1);
        }
        return length + metres(at, points.get(points.size() - 1));
    }

    // ---------------------------------------------------------------- places and geocoding

    private static JsonObject geocode(Map<String, String> q) {
        if (blank(q.get("address"))) {
            return status("INVALID_REQUEST", "An address is needed.", "results");
        }
        JsonArray results = new JsonArray();
        for (Place p : matches(q.get("address"))) {
            // Each result has only formatted_address, geometry, place_id and types; the Geocoding
            // API also sends address_components, which this answer lacks.
            results.add(obj("formatted_address", p.address, "geometry", obj("location", location(p.at),
                    "location_type", "APPROXIMATE"), "place_id", p.placeId, "types", p.types));
        }
        return listAnswer("results", results);
    }

    private static JsonObject nearby(Map<String, String> q, String base) {
        if (blank(q.get("key")) || "null".equals(q.get("key"))) {
            return status("REQUEST_DENIED", "The provided API key is invalid.", "results");
        }
        final double[] at = latLng(q.get("location"));
        boolean byDistance = "distance".equals(q.get("rankby"));
        String type = q.get("type");
        if (at == null || (byDistance && blank(type)) || (!byDistance && !String.valueOf(q.get("radius")).matches("\\d+(\\.\\d+)?"))) {
            return status("INVALID_REQUEST", "A location, and a type or radius, are needed.", "results");
        }
        double radius = byDistance ? 50000 : Math.min(50000, Double.parseDouble(q.get("radius")));
        List<Place> found = new ArrayList<Place>();
        for (Place p : PLACES) {
            if ((blank(type) || p.types.contains(type)) && metres(at, p.at) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, Comparator.comparingDouble(p -> metres(at, p.at)));
        JsonArray results = new JsonArray();
        // Returns at most the 20 nearest places and no next_page_token, where Nearby Search can
        // page on to further results.
        for (Place p : found.subList(0, Math.min(20, found.size()))) {
            results.add(placeJson(p, base));
        }
        return listAnswer("results", results);
    }

    private static JsonObject autocomplete(Map<String, String> q) {
        if (blank(q.get("input"))) {
            return status("INVALID_REQUEST", "An input is needed.", "predictions");
        }
        String types = String.valueOf(q.get("types"));
        List<Place> found = new ArrayList<Place>();
        for (Place p : matches(q.get("input"))) {
            boolean cities = types.equals("(cities)") || types.equals("(regions)");
            if (cities ? p.isLocality() : !types.equals("establishment") || !p.isLocality()) {
                found.add(p);
            }
        }
        final double[] near = latLng(q.get("location"));
        if (near != null) {
            Collections.sort(found, Comparator.comparingDouble(p -> metres(near, p.at)));
        }
        JsonArray predictions = new JsonArray();
        // Every match is returned, where Place Autocomplete gives at most five predictions.
        for (Place p : found) {
            String secondary = p.isLocality() && p.address.contains(",") ? p.address.substring(p.address.indexOf(',') + 1).trim() : p.address;
            predictions.add(obj("description", p.name + ", " + secondary, "place_id", p.placeId, "reference", p.placeId,
                    "structured_formatting", obj("main_text", p.name, "secondary_text", secondary), "types", p.types));
        }
        return listAnswer("predictions", predictions);
    }

    private static JsonObject details(Map<String, String> q, String base) {
        String id = q.containsKey("placeid") ? q.get("placeid") : q.get("place_id");
        if (blank(id)) {
            return status("INVALID_REQUEST", "A place id is needed.", null);
        }
        Place p = byId(id);
        if (p == null) {
            return status("NOT_FOUND", "No place has the id " + id + ".", null);
        }
        JsonObject result = placeJson(p, base);
        result.addProperty("formatted_address", p.address);
        return obj("result", result, "status", "OK");
    }

    private static JsonObject placeJson(Place p, String base) {
        JsonArray types = GSON.toJsonTree(p.types).getAsJsonArray();
        if (!p.isLocality()) {
            types.add("point_of_interest");
            types.add("establishment");
        }
        JsonObject place = obj("id", Integer.toHexString(p.placeId.hashCode()) + Integer.toHexString(p.name.hashCode()),
                "place_id", p.placeId, "reference", p.placeId, "name", p.name, "vicinity", p.address,
                "icon", base + "/mapfiles/place_api/icons/" + p.types.get(0) + "-71.png",
                "geometry", obj("location", location(p.at)), "types", types);
        if (p.photo) {
            place.add("photos", arr(obj("photo_reference", "photo_" + p.placeId, "width", 400, "height", 300,
                    "html_attributions", new JsonArray())));
        }
        return place;
    }

    /** A generated PNG for a place's photo reference, at most maxwidth by maxheight (400 by 300). */
    private static void photo(HttpExchange ex, Map<String, String> q) throws IOException {
        String ref = q.containsKey("photoreference") ? q.get("photoreference") : q.get("photo_reference");
        if (blank(ref)) {
            text(ex, 400, "photoreference is needed");
            return;
        }
        Place p = ref.startsWith("photo_") ? byId(ref.substring(6)) : null;
        if (p == null || !p.photo) {
            text(ex, 404, "Unknown photo reference " + ref);
            return;
        }
        int w = Math.min(1600, Math.max(1, intParam(q.get("maxwidth"), 400)));
        int h = Math.min(1600, Math.max(1, intParam(q.get("maxheight"), 1600)));
        w = Math.min(w, h * 4 / 3);
        // The image is a generated 4:3 picture sized from the request, not a stored photo of the
        // place.
        png(ex, 200, Math.max(1, w), Math.max(1, w * 3 / 4), p.placeId.hashCode());
    }

    // ---------------------------------------------------------------- reports, feedback, likes

    private static JsonObject receive(Map<String, String> q, String field, List<String> store, String thanks, String... keys) {
        if (refusing) {
            return answer("FAILED", "The service is not taking posts now.");
        }
        String text = q.get(field);
        JsonObject posted;
        try {
            posted = JsonParser.parseString(String.valueOf(text)).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer("FAILED", "The field " + field + " must hold a JSON object.");
        }
        for (String key : keys) {
            JsonElement value = posted.get(key);
            if (value == null || !value.isJsonPrimitive() || value.getAsString().trim().isEmpty()) {
                return answer("FAILED", "The field " + key + " is missing.");
            }
        }
        store.add(text);
        return answer("SUCCESS", thanks);
    }

    private static JsonObject answer(String status, String message) {
        return obj("status", status, "message", message);
    }

    /** link_stat rows for "SELECT fields FROM link_stat WHERE url='...'". */
    private static void fql(HttpExchange ex, String query) throws IOException {
        Matcher m = FQL.matcher(String.valueOf(query));
        if (!m.matches()) {
            json(ex, 400, obj("error", obj("message", "(#601) Parser error: a SELECT from link_stat by url is needed.",
                    "type", "OAuthException", "code", 601)));
            return;
        }
        JsonObject row = new JsonObject();
        for (String field : m.group(1).split(",")) {
            field = field.trim();
            if (field.equals("url") || field.equals("normalized_url")) {
                row.addProperty(field, m.group(2));
            } else if (field.equals("like_count") || field.equals("total_count")) {
                // Both counts give the number set through setLikeCount, whatever the url, and any
                // other field name gets 0.
                row.addProperty(field, likeCount);
            } else if (field.equals("comments_fbid")) {
                row.add(field, null);
            } else {
                row.addProperty(field, 0);
            }
        }
        json(ex, 200, obj("data", arr(row)));
    }

    // ---------------------------------------------------------------- helpers

    private static List<Place> loadPlaces() {
        List<Place> places = new ArrayList<Place>();
        try (InputStream in = WebStandIn.class.getResourceAsStream("places.json")) {
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement e : array) {
                JsonObject o = e.getAsJsonObject();
                Place p = new Place();
                p.placeId = "place" + (places.size() + 1);
                p.name = o.get("name").getAsString();
                p.address = o.get("address").getAsString();
                p.at = new double[]{o.get("lat").getAsDouble(), o.get("lng").getAsDouble()};
                for (JsonElement t : o.getAsJsonArray("types")) {
                    p.types.add(t.getAsString());
                }
                p.photo = o.get("photo").getAsBoolean();
                places.add(p);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("places.json beside WebStandIn could not be read", e);
        }
        return places;
    }

    /** "lat,lng", or the best matching place's name or address. */
    private static double[] resolve(String text) {
        double[] p = latLng(text);
        if (p != null) {
            return p;
        }
        List<Place> found = matches(text);
        return found.isEmpty() ? null : found.get(0).at;
    }

    /** Places whose name or address contains the text (ignoring case): exact names first, then names, then addresses. */
    private static List<Place> matches(String text) {
        final String t = text.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (rank(p, t) < 3) {
                found.add(p);
            }
        }
        Collections.sort(found, Comparator.comparingInt(p -> rank(p, t)));
        return found;
    }

    private static int rank(Place p, String lowerText) {
        String name = p.name.toLowerCase(Locale.ROOT);
        return name.equals(lowerText) ? 0 : name.contains(lowerText) ? 1
                : p.address.toLowerCase(Locale.ROOT).contains(lowerText) ? 2 : 3;
    }

    private static Place byId(String id) {
        for (Place p : PLACES) {
            if (p.placeId.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static Place nearest(double[] at, double within, boolean localityOnly) {
        Place best = null;
        double bestMetres = within;
        for (Place p : PLACES) {
            double m = metres(at, p.at);
            if (m <= bestMetres && (!localityOnly || p.isLocality())) {
                best = p;
                bestMetres = m;
            }
        }
        return best;
    }

    /** The nearest place's address within 200 m, else the coordinates. */
    private static String address(double[] p) {
        Place near = nearest(p, 200, false);
        return near != null ? near.address : coords(p);
    }

    private static String stopName(double[] p) {
        Place near = nearest(p, 1000, false);
        return near != null ? near.name + " stop" : "Stop at " + coords(p);
    }

    private static String nearestLocality(double[] p) {
        Place near = nearest(p, Double.MAX_VALUE, true);
        return near != null ? near.name : coords(p);
    }

    private static double[] latLng(String text) {
        Matcher m = text == null ? null : LAT_LNG.matcher(text);
        return m != null && m.matches() ? new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))} : null;
    }

    private static String coords(double[] p) {
        return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
    }

    /** Great-circle (haversine) distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String heading(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dLng = Math.toRadians(b[1] - a[1]);
        double degrees = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round((degrees + 360) % 360 / 45) % 8];
    }

    private static JsonObject distance(long metres) {
        return obj("text", metres < 1000 ? metres + " m" : String.format(Locale.US, "%.1f km", metres / 1000.0), "value", metres);
    }

    private static JsonObject duration(long secs) {
        long mins = Math.max(1, Math.round(secs / 60.0)), hours = mins / 60;
        String text = (mins % 60) + (mins % 60 == 1 ? " min" : " mins");
        if (hours > 0) {
            text = hours + (hours == 1 ? " hour" : " hours") + (mins % 60 == 0 ? "" : " " + text);
        }
        return obj("text", text, "value", secs);
    }

    private static JsonObject location(double[] p) {
        return obj("lat", Math.round(p[0] * 1e7) / 1e7, "lng", Math.round(p[1] * 1e7) / 1e7);
    }

    /** The points in the encoded polyline format (1e5 steps, deltas, 5-bit chunks + 63). */
    private static JsonObject polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return obj("points", out.toString());
    }

    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** A refusal: the message, the named empty list (if any) and the status. */
    private static JsonObject status(String status, String message, String list) {
        JsonObject answer = obj("error_message", message, "status", status);
        if (list != null) {
            answer.add(list, new JsonArray());
        }
        return answer;
    }

    private static JsonObject listAnswer(String name, JsonArray list) {
        return obj(name, list, "status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    /** A JSON object of name, value pairs; values are JSON elements or what Gson writes (null too). */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int intParam(String s, int otherwise) {
        return s != null && s.matches("\\d{1,5}") ? Integer.parseInt(s) : otherwise;
    }

    private static void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A w x h PNG: a colour from the seed with a white block in the middle. */
    private static void png(HttpExchange ex, int code, int w, int h, int seed) throws IOException {
        int[] colours = {0x1976d2, 0x388e3c, 0xd32f2f, 0x7b1fa2, 0xf57c00, 0x00838f, 0x5d4037, 0xc2185b};
        int rgb = colours[Math.abs(seed % colours.length)];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean middle = x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4;
                    int c = middle ? 0xffffff : rgb;
                    row[1 + x * 3] = (byte) (c >> 16);
                    row[2 + x * 3] = (byte) (c >> 8);
                    row[3 + x * 3] = (byte) c;
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        send(ex, code, "image/png", bytes.toByteArray());
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
