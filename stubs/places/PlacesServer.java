/*
 * Stand-in for the Google Places web service (a server): a local HTTP server answering
 * nearbysearch/json and details/json from the places in /places/places.json.
 */
package places;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A Places server on 127.0.0.1 at a free port. */
public final class PlacesServer {
    private final HttpServer mServer;
    private final JSONArray mPlaces;

    private PlacesServer() throws IOException {
        try (InputStream in = PlacesServer.class.getResourceAsStream("/places/places.json")) {
            mPlaces = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            throw new IOException("cannot read /places/places.json", e);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/nearbysearch/json", this::answer);
        mServer.createContext("/details/json", this::answer);
    }

    /** Loads the places and starts serving. */
    public static PlacesServer start() throws IOException {
        PlacesServer placesServer = new PlacesServer();
        placesServer.mServer.start();
        return placesServer;
    }

    /** "http://127.0.0.1:PORT/", before nearbysearch/json?... and details/json?... */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        // Any key parameter is ignored here; the real service answers REQUEST_DENIED without a
        // valid API key.
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
        }
        byte[] body;
        try {
            body = (exchange.getHttpContext().getPath().startsWith("/near") ? nearbySearch(query)
                    : details(query)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The places of the type (any, when none is given) within radius metres of location. */
    private JSONObject nearbySearch(Map<String, String> query) throws JSONException {
        double lat;
        double lng;
        double radius;
        try {
            String[] location = query.get("location").split(",");
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
            // Any radius is accepted here, while the real service allows at most 50000 metres.
            radius = Double.parseDouble(query.get("radius"));
        } catch (RuntimeException e) {
            return new JSONObject().put("status", "INVALID_REQUEST");
        }
        String type = query.get("type");
        // All matches come in one response, in file order; the real service returns at most 20 per
        // page with a next_page_token and ranks by prominence by default.
        JSONArray results = new JSONArray();
        for (int i = 0; i < mPlaces.length(); i++) {
            JSONObject place = mPlaces.getJSONObject(i);
            double placeLat = place.getDouble("lat");
            double placeLng = place.getDouble("lng");
            if ((type == null || type.equals(place.getString("type")))
                    && distance(lat, lng, placeLat, placeLng) <= radius) {
                // a missing rating or place_id stays out (put of null removes)
                results.put(new JSONObject().put("place_id", place.opt("place_id"))
                        .put("name", place.get("name")).put("vicinity", place.get("vicinity"))
                        .put("rating", place.opt("rating")).put("geometry", new JSONObject().put(
                                "location", new JSONObject().put("lat", placeLat).put("lng", placeLng))));
            }
        }
        return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK")
                .put("results", results);
    }

    /** The place's phone number; an empty result when it has none. */
    private JSONObject details(Map<String, String> query) throws JSONException {
        for (int i = 0; i < mPlaces.length(); i++) {
            JSONObject place = mPlaces.getJSONObject(i);
            if (place.optString("place_id").equals(query.get("placeid"))) {
                return new JSONObject().put("status", "OK").put("result", new JSONObject()
                        .put("formatted_phone_number", place.opt("phone")));
            }
        }
        return new JSONObject().put("status", query.containsKey("placeid") ? "NOT_FOUND" : "INVALID_REQUEST");
    }

    /** Great-circle distance in metres (haversine, mean Earth radius). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double h = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
