/*
 * Builds a Google Directions web service URL in one of three constructors, then downloads the JSON
 * reply and turns it into a list of Route objects. Each Route has a summary RouteLeg and an
 * ordered list of RouteStep entries. Each fetch method sends the stored URL through HttpGetter and
 * hands the text to its own parser. fetchRoutes reads only the first leg and sorts by distance,
 * fetchWaypointRoutes sums all legs and keeps the reply order, and fetchTransitRoutes also reads
 * transit details and sorts. The parsers write the reply status into
 * StandardRouteFinderActivity.instance.statusCode as a side effect, so that static instance must
 * be set before any fetch runs.
 */
package com.belrarix.drivingroutefinder.data;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.model.LatLng;
import com.belrarix.drivingroutefinder.activity.StandardRouteFinderActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsRequest {

    /**
     * The finished request URL. Each constructor fills it once from a template, and every fetch
     * method sends it unchanged, so the same object can be fetched again without rebuilding it.
     */
    private String requestUrl;

    /**
     * Placeholders are filled by number, not by their position in the text, so {4} (alternatives)
     * appearing before {3} (language) is harmless. Only the six-argument constructor uses this
     * template.
     */
    private final String directionsUrlTemplate = "https://maps.googleapis.com/maps/api/directions/json?origin={0}&destination={1}&mode={2}&alternatives={4}&language={3}&sensor=true&key={5}";

    /**
     * Template for requests with intermediate stops, used only by the seven-argument constructor.
     * Unlike the plain template it carries no sensor parameter.
     */
    private final String waypointsUrlTemplate = "https://maps.googleapis.com/maps/api/directions/json?origin={0}&destination={1}&mode={2}&alternatives={3}&waypoints={4}&language={5}&key={6}";

    /**
     * The mode is fixed in this text, and only origin, destination and key are substituted into
     * it.
     */
    private final String transitUrlTemplate = "https://maps.googleapis.com/maps/api/directions/json?origin={0}&destination={1}&mode=transit&key={2}";

    /**
     * Fills the plain template by text replacement. The one-argument URLEncoder.encode uses the
     * platform default charset and turns spaces into '+', so an origin of "Main St 5" becomes
     * "Main+St+5". Encoding also turns '{' into %7B, so an encoded value can never contain a
     * placeholder that a later replace would hit. altRoutes is inserted by string concatenation,
     * giving "true", "false" or "null", and the key is inserted as given, without encoding.
     */
    public DirectionsRequest(String origin, String dest, String mode, Boolean altRoutes, String language, String key) {
        requestUrl = directionsUrlTemplate;
        requestUrl = requestUrl.replace("{0}", URLEncoder.encode(origin));
        requestUrl = requestUrl.replace("{1}", URLEncoder.encode(dest));
        requestUrl = requestUrl.replace("{2}", URLEncoder.encode(mode));
        requestUrl = requestUrl.replace("{3}", URLEncoder.encode(language));
        requestUrl = requestUrl.replace("{4}", "" + altRoutes);
        requestUrl = requestUrl.replace("{5}", "" + key);
    }

    /**
     * Does the same filling as the plain constructor but for the waypoints template, and passes
     * every text argument, including the key, through URLEncoder. The waypoints string is encoded
     * as one value, so a separator such as '|' reaches the URL as %7C.
     */
    public DirectionsRequest(String origin, String dest, String mode, Boolean altRoutes, String waypoints, String language, String key) {
        requestUrl = waypointsUrlTemplate;
        requestUrl = requestUrl.replace("{0}", URLEncoder.encode(origin));
        requestUrl = requestUrl.replace("{1}", URLEncoder.encode(dest));
        requestUrl = requestUrl.replace("{2}", URLEncoder.encode(mode));
        requestUrl = requestUrl.replace("{3}", "" + altRoutes);
        requestUrl = requestUrl.replace("{4}", URLEncoder.encode(waypoints));
        requestUrl = requestUrl.replace("{5}", URLEncoder.encode(language));
        requestUrl = requestUrl.replace("{6}", URLEncoder.encode(key));
    }

    /**
     * Builds the transit request by substituting only origin, destination and key into the fixed
     * transit template.
     */
    public DirectionsRequest(String origin, String dest, String mode, String key) {
        requestUrl = transitUrlTemplate;
        requestUrl = requestUrl.replace("{0}", URLEncoder.encode(origin));
        requestUrl = requestUrl.replace("{1}", URLEncoder.encode(dest));
        requestUrl = requestUrl.replace("{2}", URLEncoder.encode(key));
    }

    /**
     * Sends the request and parses the reply as one without intermediate stops. The result takes
     * one of three shapes: null when the response text is null or the status is NOT_FOUND or
     * OVER_QUERY_LIMIT; the empty list created before the try when parsing throws JSONException;
     * or the parsed routes sorted by distance. Callers must therefore check for both null and
     * empty.
     */
    public ArrayList<Route> fetchRoutes() {

        HttpGetter httpGetter = new HttpGetter(requestUrl);
        String responseJson = httpGetter.fetch();


        // The raw reply is logged before parsing, so it is recorded even when parsing later
        // throws.
        Log.e("DRF Route", "" + responseJson);

        ArrayList<Route> routes = new ArrayList<Route>();

        try {
            routes = parseRoutes(responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;

    }

    /**
     * Parses a reply into routes, reading only the first leg of each route. Statuses other than
     * NOT_FOUND and OVER_QUERY_LIMIT, including other errors, fall through to parsing. If such a
     * reply has no "routes" array, getJSONArray throws and fetchRoutes returns its empty list.
     */
    private ArrayList<Route> parseRoutes(String responseData) throws JSONException {
        ArrayList<Route> routes = null;

        if (responseData == null) {
            return null;
        } else {
            JSONObject responseObject = new JSONObject(responseData);

            // Both failure statuses send an analytics event, labelled with the status, through the
            // activity's tracker before returning null. StandardRouteFinderActivity.getInstance()
            // must therefore not be null here.
            if (responseObject.getString("status").equals("NOT_FOUND")) {
                StandardRouteFinderActivity.getInstance().analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Route Calculation").setAction("Failed").setLabel("NOT_FOUND").build());

                return null;
            } else if (responseObject.getString("status").equals("OVER_QUERY_LIMIT")) {
                StandardRouteFinderActivity.getInstance().analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Route Calculation").setAction("Failed").setLabel("OVER_QUERY_LIMIT").build());

                return null;
            }
            JSONArray jsonRoutes = responseObject.getJSONArray("routes");
            // The status is stored only after the routes array has been found. The early returns
            // and a reply without routes therefore leave the previous statusCode in place.
            StandardRouteFinderActivity.instance.statusCode = responseObject.getString("status");
            routes = new ArrayList<Route>();

            for (int i = 0; i < jsonRoutes.length(); i++) {
                String warnings = "";
                Log.d("Routes: " + i + "" + "1", jsonRoutes.getJSONObject(i).toString());
                // Only legs[0] is read for distance, duration, addresses and steps, and any
                // further legs are ignored; parseWaypointRoutes is the parser that walks all legs.
                JSONArray jsonLegs = jsonRoutes.getJSONObject(i).getJSONArray("legs");

                // getString coerces the numeric "value" fields to text, so a distance of 12345
                // becomes "12345". The sort comparator below relies on this being integer text.
                JSONObject jsonDist = jsonLegs.getJSONObject(0).getJSONObject("distance");
                JSONObject jsonDur = jsonLegs.getJSONObject(0).getJSONObject("duration");
                // These fallback labels are used when the leg has no address fields. The other two
                // parsers require the addresses and throw without them.
                String startAddress = "Starting place", endAddress = "Destination place";

                if (jsonLegs.getJSONObject(0).has("start_address")) {
                    startAddress = (jsonLegs.getJSONObject(0).getString("start_address"));
                }
                if (jsonLegs.getJSONObject(0).has("end_address")) {
                    endAddress = (jsonLegs.getJSONObject(0).getString("end_address"));
                }

                JSONArray jsonSteps = jsonLegs.getJSONObject(0).getJSONArray("steps");
                Route route = new Route();
                String summary = jsonRoutes.getJSONObject(i).getString("summary");

                // warnings are joined into one text, one per line
                if (jsonRoutes.getJSONObject(i).has("warnings")) {
                    // Each warning is followed by a newline, so two warnings A and B give
                    // "A\nB\n". A route without warnings gets the empty string.
                    JSONArray jsonWarnings = jsonRoutes.getJSONObject(i).getJSONArray("warnings");

                    for (int k = 0; k < jsonWarnings.length(); k++) {
                        warnings += jsonWarnings.get(k) + "\n";
                    }
                }
                // RouteLeg takes the distance as value then text, but the duration as text then
                // value. The other parsers pass the same order, and it must be kept if the
                // constructor changes.
                route.setSummary(new RouteLeg(summary, warnings, jsonDist.getString("value"), jsonDist.getString("text"), jsonDur.getString("text"), jsonDur
                        .getString("value"), startAddress, endAddress));

                // Each step becomes one RouteStep, in reply order. html_instructions and
                // travel_mode are read with getString, so a step missing either field throws and
                // the whole reply yields the empty list. The transit parser instead substitutes
                // defaults for these two fields.
                for (int j = 0; j < jsonSteps.length(); j++) {

                    JSONObject jsonStartLoc = jsonSteps.getJSONObject(j).getJSONObject("start_location");
                    // Coordinates are read as text and parsed with Double.parseDouble, so numeric
                    // lat and lng values pass through their decimal text.
                    Double stepStartLat = Double.parseDouble(jsonStartLoc.getString("lat"));
                    Double stepStartLon = Double.parseDouble(jsonStartLoc.getString("lng"));
                    LatLng stepStartLatLng = new LatLng(stepStartLat, stepStartLon);

                    JSONObject jsonEndLoc = jsonSteps.getJSONObject(j).getJSONObject("end_location");
                    Double stepEndLat = Double.parseDouble(jsonEndLoc.getString("lat"));
                    Double stepEndLon = Double.parseDouble(jsonEndLoc.getString("lng"));
                    LatLng stepEndLatLng = new LatLng(stepEndLat, stepEndLon);

                    JSONObject stepDistance = jsonSteps.getJSONObject(j).getJSONObject("distance");
                    JSONObject stepDuration = jsonSteps.getJSONObject(j).getJSONObject("duration");
                    // The polyline is kept as its encoded "points" text; nothing in this class
                    // decodes it.
                    JSONObject stepPolyline = jsonSteps.getJSONObject(j).getJSONObject("polyline");


                    String htmlInstructions = jsonSteps.getJSONObject(j).getString("html_instructions");
                    String travelMode = jsonSteps.getJSONObject(j).getString("travel_mode");

                    route.addStep(new RouteStep(
                            stepDistance.getString("value"),
                            stepDuration.getString("value"),
                            stepStartLatLng,
                            stepEndLatLng,
                            htmlInstructions,
                            stepPolyline.getString("points"),
                            travelMode
                    ));
                }


                routes.add(route);
            }
            // shortest distance first
            Collections.sort(routes, new Comparator<Route>() {
                // compare only forwards to compareRoutes, which parses each summary's
                // distanceValue with Integer.parseInt. That value must be integer text, as it is
                // when taken straight from the reply. Anything else throws NumberFormatException,
                // which the JSONException catch in fetchRoutes does not handle.
                public int compare(Route first, Route second) {
                    return compareRoutes(first, second);
                }

                public int compareRoutes(Route first, Route second) {
                    int aDist = Integer.parseInt(first.getSummary().distanceValue);
                    int bDist = Integer.parseInt(second.getSummary().distanceValue);

                    // The sign is chosen by comparison, not subtraction, so int overflow cannot
                    // flip it: 5000 against 3200 returns 1 and puts the 3200 m route first.
                    // Collections.sort is stable, so routes of equal distance keep their reply
                    // order.
                    if (aDist > bDist) {
                        return 1;
                    } else if (aDist < bDist) {
                        return -1;
                    } else {
                        return 0;
                    }

                }

            });
        }
        return routes;

    }


    /**
     * Sends the request and parses the reply as one with intermediate stops. Returns null for a
     * null response text or NOT_FOUND, the empty list when parsing throws JSONException, and
     * otherwise the routes in reply order. Unlike fetchRoutes, it does not log the raw reply.
     */
    public ArrayList<Route> fetchWaypointRoutes() {

        HttpGetter httpGetter = new HttpGetter(requestUrl);
        String responseJson = httpGetter.fetch();

        ArrayList<Route> routes = new ArrayList<Route>();

        try {
            routes = parseWaypointRoutes(responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;

    }

    /**
     * Parses a reply in which each route may have several legs, one per stretch between stops.
     * Only NOT_FOUND returns null, and no analytics event is sent; OVER_QUERY_LIMIT and other
     * statuses fall through to parsing. The resulting routes are not sorted.
     */
    private ArrayList<Route> parseWaypointRoutes(String responseData) throws JSONException {
        ArrayList<Route> routes = null;

        if (responseData == null) {
            return null;
        } else {
            JSONObject responseObject = new JSONObject(responseData);


            if (responseObject.getString("status").equals("NOT_FOUND")) {
                return null;
            }
            JSONArray jsonRoutes = responseObject.getJSONArray("routes");
            StandardRouteFinderActivity.instance.statusCode = responseObject.getString("status");
            routes = new ArrayList<Route>();

            for (int i = 0; i < jsonRoutes.length(); i++) {
                // Per-route accumulators for the leg sums, reset at the start of each route.
                float distance = 0f;
                String distanceText = "", durationText = "";
                float duration = 0f;
                Log.d("Routes: " + i + "" + "1", jsonRoutes.getJSONObject(i).toString());

                Route route = new Route();

                JSONArray jsonLegs = jsonRoutes.getJSONObject(i).getJSONArray("legs");

                // The start address comes from the first leg and the end address from the last, so
                // a route with legs A to B and B to C is summarised as A to C. Both fields are
                // required here.
                String startingAddress = jsonLegs.getJSONObject(0).getString("start_address");
                String endingAddress = jsonLegs.getJSONObject(jsonLegs.length() - 1).getString("end_address");

                // distance and duration are summed over all legs
                for (int j = 0; j < jsonLegs.length(); j++) {
                    JSONObject jsonDist = jsonLegs.getJSONObject(j).getJSONObject("distance");
                    JSONObject jsonDur = jsonLegs.getJSONObject(j).getJSONObject("duration");

                    String dist = jsonDist.getString("value");
                    String dur = jsonDur.getString("value");
                    // Values are summed as float: legs of 4000 and 8345 m give 12345.0, and
                    // durations of 1800 and 3630 s give 5430.0.
                    distance += Float.parseFloat(dist);
                    duration += Float.parseFloat(dur);
                }
                // The texts are those of the sums too
                distanceText = String.format(Locale.US, "%.1f km", distance / 1000);
                // Seconds are rounded to whole minutes first: 5430 s is 90.5 min, which Math.round
                // makes 91, shown as "1 h 31 min". Below 60 minutes the hour part is dropped, so
                // 1800 s shows "30 min", while 3600 s shows "1 h 0 min".
                long minutes = Math.round(duration / 60);
                durationText = (minutes >= 60 ? minutes / 60 + " h " : "") + minutes % 60 + " min";
                // Float.toString yields text such as "12345.0", not integer text. These summaries
                // therefore cannot go through the Integer.parseInt comparators used by the other
                // parsers, and this method does not sort them.
                String distanceValue = Float.toString(distance);
                String durationValue = Float.toString(duration);

                String summary = jsonRoutes.getJSONObject(i).getString("summary");

                // Warnings are joined exactly as in parseRoutes: one per line, with a trailing
                // newline.
                String warnings = "";
                if (jsonRoutes.getJSONObject(i).has("warnings")) {
                    JSONArray jsonWarnings = jsonRoutes.getJSONObject(i).getJSONArray("warnings");
                    for (int k = 0; k < jsonWarnings.length(); k++) {
                        warnings += jsonWarnings.get(k) + "\n";
                    }
                }
                route.setSummary(new RouteLeg(summary, warnings, distanceValue, distanceText, durationText, durationValue, startingAddress, endingAddress));
                // Steps of all legs are appended to one flat list in leg order. The route's steps
                // thus run from the first stop to the last, with no marker where one leg ends.
                for (int j = 0; j < jsonLegs.length(); j++) {
                    String startAddress = jsonLegs.getJSONObject(j).getString("start_address");
                    String endAddress = jsonLegs.getJSONObject(j).getString("end_address");
                    JSONArray jsonSteps = jsonLegs.getJSONObject(j).getJSONArray("steps");

                    for (int k = 0; k < jsonSteps.length(); k++) {
                        JSONObject jsonStartLoc = jsonSteps.getJSONObject(k).getJSONObject("start_location");
                        Double stepStartLat = Double.parseDouble(jsonStartLoc.getString("lat"));
                        Double stepStartLon = Double.parseDouble(jsonStartLoc.getString("lng"));
                        LatLng stepStartLatLng = new LatLng(stepStartLat, stepStartLon);

                        JSONObject jsonEndLoc = jsonSteps.getJSONObject(k).getJSONObject("end_location");
                        Double stepEndLat = Double.parseDouble(jsonEndLoc.getString("lat"));
                        Double stepEndLon = Double.parseDouble(jsonEndLoc.getString("lng"));
                        LatLng stepEndLatLng = new LatLng(stepEndLat, stepEndLon);

                        JSONObject stepDistance = jsonSteps.getJSONObject(k).getJSONObject("distance");
                        JSONObject stepDuration = jsonSteps.getJSONObject(k).getJSONObject("duration");
                        JSONObject stepPolyline = jsonSteps.getJSONObject(k).getJSONObject("polyline");
                        String htmlInstructions = jsonSteps.getJSONObject(k).getString("html_instructions");
                        String travelMode = jsonSteps.getJSONObject(k).getString("travel_mode");

                        route.addStep(new RouteStep(
                                stepDistance.getString("value"),
                                stepDuration.getString("value"),
                                stepStartLatLng,
                                stepEndLatLng,
                                htmlInstructions,
                                stepPolyline.getString("points"),
                                travelMode
                        ));
                    }
                }
                routes.add(route);
            }
        }
        return routes;

    }

    /**
     * Sends the request and parses the reply as a transit reply. The null, empty and sorted
     * results follow the same rules as fetchRoutes, except that OVER_QUERY_LIMIT is parsed rather
     * than returning null, and no analytics event is sent.
     */
    public ArrayList<Route> fetchTransitRoutes() {

        HttpGetter httpGetter = new HttpGetter(requestUrl);
        String responseJson = httpGetter.fetch();

        ArrayList<Route> routes = new ArrayList<Route>();

        try {
            routes = parseTransitRoutes(responseJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;

    }

    /**
     * Parses a transit reply, reading only the first leg of each route, and returns null only for
     * NOT_FOUND. Addresses are required, while the summary, leg times and per-step instructions
     * and mode are optional. No warnings are read, so every summary gets an empty warning text.
     */
    private ArrayList<Route> parseTransitRoutes(String responseData) throws JSONException {
        ArrayList<Route> routes = null;

        if (responseData == null) {
            return null;
        } else {
            JSONObject responseObject = new JSONObject(responseData);


            if (responseObject.getString("status").equals("NOT_FOUND")) {
                return null;
            }

            JSONArray jsonRoutes = responseObject.getJSONArray("routes");
            StandardRouteFinderActivity.instance.statusCode = responseObject.getString("status");
            routes = new ArrayList<Route>();

            for (int i = 0; i < jsonRoutes.length(); i++) {
                Log.d("Routes: " + i + "" + "1", jsonRoutes.getJSONObject(i).toString());
                JSONArray jsonLegs = jsonRoutes.getJSONObject(i).getJSONArray("legs");


                JSONObject jsonDist = jsonLegs.getJSONObject(0).getJSONObject("distance");
                JSONObject jsonDur = jsonLegs.getJSONObject(0).getJSONObject("duration");
                String startAddress = (jsonLegs.getJSONObject(0).getString("start_address"));
                String endAddress = (jsonLegs.getJSONObject(0).getString("end_address"));
                // Leg times are kept as the reply's display text, not as timestamps. Each stays
                // null when its field is absent.
                String arrivalTime = null, departureTime = null;
                if (jsonLegs.getJSONObject(0).has("arrival_time")) {
                    arrivalTime = jsonLegs.getJSONObject(0).getJSONObject("arrival_time").getString("text");
                }

                if (jsonLegs.getJSONObject(0).has("departure_time")) {
                    departureTime = jsonLegs.getJSONObject(0).getJSONObject("departure_time").getString("text");
                }
                Route route = new Route();
                String summary = null;
                if (jsonRoutes.getJSONObject(i).has("summary")) {
                    summary = jsonRoutes.getJSONObject(i).getString("summary");
                }

                // The timed RouteLeg constructor is used only when both times are present and
                // non-empty. If just one exists, the eight-argument form is used and that time is
                // dropped.
                if (departureTime != null && departureTime.length() > 0 &&
                        arrivalTime != null && arrivalTime.length() > 0) {
                    route.setSummary(new RouteLeg(summary, "",
                            jsonDist.getString("value"),
                            jsonDist.getString("text"),
                            jsonDur.getString("text"),
                            jsonDur.getString("value"),
                            startAddress,
                            endAddress,
                            arrivalTime,
                            departureTime));

                } else {

                    route.setSummary(new RouteLeg(summary, "",
                            jsonDist.getString("value"),
                            jsonDist.getString("text"),
                            jsonDur.getString("text"),
                            jsonDur.getString("value"),
                            startAddress,
                            endAddress));
                }

                JSONArray jsonSteps = jsonLegs.getJSONObject(0).getJSONArray("steps");

                // Each top-level step adds either its sub-steps or itself, never both.
                for (int j = 0; j < jsonSteps.length(); j++) {

                    // a step with sub-steps is added as its sub-steps
                    if (jsonSteps.getJSONObject(j).has("steps")) {
                        // The parent step itself is not added, and any transit_details it has are
                        // not read, so a step with three sub-steps adds three plain RouteSteps. A
                        // missing html_instructions becomes "" and a missing travel_mode becomes
                        // "NA".
                        JSONArray subSteps = jsonSteps.getJSONObject(j).getJSONArray("steps");


                        for (int k = 0; k < subSteps.length(); k++) {
                            JSONObject jsonStartLoc = subSteps.getJSONObject(k).getJSONObject("start_location");
                            Double stepStartLat = Double.parseDouble(jsonStartLoc.getString("lat"));
                            Double stepStartLon = Double.parseDouble(jsonStartLoc.getString("lng"));
                            LatLng stepStartLatLng = new LatLng(stepStartLat, stepStartLon);

                            JSONObject jsonEndLoc = subSteps.getJSONObject(k).getJSONObject("end_location");
                            Double stepEndLat = Double.parseDouble(jsonEndLoc.getString("lat"));
                            Double stepEndLon = Double.parseDouble(jsonEndLoc.getString("lng"));
                            LatLng stepEndLatLng = new LatLng(stepEndLat, stepEndLon);

                            JSONObject stepDistance = subSteps.getJSONObject(k).getJSONObject("distance");
                            JSONObject stepDuration = subSteps.getJSONObject(k).getJSONObject("duration");
                            JSONObject stepPolyline = subSteps.getJSONObject(k).getJSONObject("polyline");


                            String htmlInstructions = "";
                            if (subSteps.getJSONObject(k).has("html_instructions")) {
                                htmlInstructions = subSteps.getJSONObject(k).getString("html_instructions");
                            }
                            String travelMode = "NA";
                            if (subSteps.getJSONObject(k).has("travel_mode")) {
                                travelMode = subSteps.getJSONObject(k).getString("travel_mode");
                            }

                            route.addStep(new RouteStep(
                                    stepDistance.getString("value"),
                                    stepDuration.getString("value"),
                                    stepStartLatLng,
                                    stepEndLatLng,
                                    htmlInstructions,
                                    stepPolyline.getString("points"),
                                    travelMode
                            ));
                        }
                    } else {

                        JSONObject jsonStartLoc = jsonSteps.getJSONObject(j).getJSONObject("start_location");
                        Double stepStartLat = Double.parseDouble(jsonStartLoc.getString("lat"));
                        Double stepStartLon = Double.parseDouble(jsonStartLoc.getString("lng"));
                        LatLng stepStartLatLng = new LatLng(stepStartLat, stepStartLon);

                        JSONObject jsonEndLoc = jsonSteps.getJSONObject(j).getJSONObject("end_location");
                        Double stepEndLat = Double.parseDouble(jsonEndLoc.getString("lat"));
                        Double stepEndLon = Double.parseDouble(jsonEndLoc.getString("lng"));
                        LatLng stepEndLatLng = new LatLng(stepEndLat, stepEndLon);

                        JSONObject stepDistance = jsonSteps.getJSONObject(j).getJSONObject("distance");
                        JSONObject stepDuration = jsonSteps.getJSONObject(j).getJSONObject("duration");
                        JSONObject stepPolyline = jsonSteps.getJSONObject(j).getJSONObject("polyline");


                        String htmlInstructions = "";
                        if (jsonSteps.getJSONObject(j).has("html_instructions")) {
                            htmlInstructions = jsonSteps.getJSONObject(j).getString("html_instructions");
                        }
                        String travelMode = "NA";
                        if (jsonSteps.getJSONObject(j).has("travel_mode")) {
                            travelMode = jsonSteps.getJSONObject(j).getString("travel_mode");
                        }


                        // A step with transit_details gets the long RouteStep form. departure_stop
                        // and arrival_stop (each with name and location), line, and line.vehicle
                        // with name, type and icon are all required; if any is missing the parse
                        // throws and the whole reply yields the empty list. The line names, stop
                        // count, headsign and step times are optional and stay null when absent.
                        if (jsonSteps.getJSONObject(j).has("transit_details")) {

                            JSONObject transitObj = jsonSteps.getJSONObject(j).getJSONObject("transit_details");

                            JSONObject departureStopObj = transitObj.getJSONObject("departure_stop");
                            String departureStopName = departureStopObj.getString("name");
                            JSONObject departureLocationObj = departureStopObj.getJSONObject("location");
                            Double departureLat = Double.parseDouble(departureLocationObj.getString("lat"));
                            Double departureLng = Double.parseDouble(departureLocationObj.getString("lng"));
                            LatLng departureLocation = new LatLng(
                                    departureLat,
                                    departureLng);

                            JSONObject arrivalStopObj = transitObj.getJSONObject("arrival_stop");
                            String arrivalStopName = arrivalStopObj.getString("name");
                            JSONObject arrivalLocationObj = arrivalStopObj.getJSONObject("location");
                            Double arrivalLat = Double.parseDouble(arrivalLocationObj.getString("lat"));
                            Double arrivalLng = Double.parseDouble(arrivalLocationObj.getString("lng"));
                            LatLng arrivalLocation = new LatLng(
                                    arrivalLat,
                                    arrivalLng);

                            JSONObject lineObj = transitObj.getJSONObject("line");

                            String lineNameFull = null;
                            String lineNameShort = null;
                            String numStops = null;
                            String headsign = null;

                            if (lineObj.has("name")) {
                                lineNameFull = lineObj.getString("name");
                            }
                            if (lineObj.has("short_name")) {
                                lineNameShort = lineObj.getString("short_name");
                            }
                            if (transitObj.has("num_stops")) {
                                // num_stops is coerced to text, so 4 becomes "4".
                                numStops = transitObj.getString("num_stops");
                            }
                            if (transitObj.has("headsign")) {
                                headsign = transitObj.getString("headsign");
                            }
                            JSONObject vehicleObj = lineObj.getJSONObject("vehicle");

                            String vehicleName = vehicleObj.getString("name");
                            String vehicleType = vehicleObj.getString("type");
                            String vehicleIcon = vehicleObj.getString("icon");

                            String stepDepartureTime = null;
                            if (transitObj.has("departure_time")) {
                                stepDepartureTime = transitObj.getJSONObject("departure_time").getString("text");
                            }
                            String stepArrivalTime = null;
                            if (transitObj.has("arrival_time")) {
                                stepArrivalTime = transitObj.getJSONObject("arrival_time").getString("text");

                            }


                            // The arguments are the plain form's seven, then arrival stop,
                            // departure stop, headsign, three empty strings, line names, vehicle
                            // icon, name and type, and the stop count. Many neighbouring arguments
                            // are Strings, so swapping two of them would still compile; the order
                            // must match the RouteStep constructor exactly.
                            route.addStep(new RouteStep(
                                    stepDistance.getString("value"),
                                    stepDuration.getString("value"),
                                    stepStartLatLng,
                                    stepEndLatLng,
                                    htmlInstructions,
                                    stepPolyline.getString("points"),
                                    travelMode,
                                    arrivalStopName,
                                    arrivalLocation,
                                    stepArrivalTime,
                                    departureStopName,
                                    departureLocation,
                                    stepDepartureTime,
                                    headsign,
                                    "",
                                    "",
                                    "",
                                    lineNameFull,
                                    lineNameShort,
                                    vehicleIcon,
                                    vehicleName,
                                    vehicleType,
                                    numStops
                            ));

                        } else

                        {

                            // Steps without transit_details take the plain seven-argument form,
                            // with the defaults set above.
                            route.addStep(new RouteStep(
                                    stepDistance.getString("value"),
                                    stepDuration.getString("value"),
                                    stepStartLatLng,
                                    stepEndLatLng,
                                    htmlInstructions,
                                    stepPolyline.getString("points"),
                                    travelMode
                            ));

                        }

                    }


                }


                routes.add(route);
            }
            // shortest distance first
            Collections.sort(routes, new Comparator<Route>() {
                public int compare(Route first, Route second) {
                    return compareRoutes(first, second);
                }

                public int compareRoutes(Route first, Route second) {
                    int aDist = Integer.parseInt(first.getSummary().distanceValue);
                    int bDist = Integer.parseInt(second.getSummary().distanceValue);

                    if (aDist > bDist) {
                        return 1;
                    } else if (aDist < bDist) {
                        return -1;
                    } else {
                        return 0;
                    }

                }

            });

        }
        return routes;

    }

}
