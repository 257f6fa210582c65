/*
 * Implements map helpers called with script values: route searches against a directions service,
 * polyline decoding, point-in-shape tests and point-to-point distance. searchRoutes passes the
 * request table through buildRouteParams and encodeLocation to build a Hashtable of query
 * parameters. It then hands a DirectionsRequest either to HttpRequestManager or to an HttpGetTask
 * on a new thread. When the response arrives, DirectionsRequest has parseResponse turn the JSON
 * into nested LuaTables of routes, legs and steps, and gives that table to the success callback.
 * Failures go through notifyError, which posts the error callback to the main handler.
 * containsLocation and distanceBetween both use toLatLng to turn point tables into LatLng values.
 */
package app.layout;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkState;
import com.solvavo.js.api.RuntimeFlags;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapUtils {
	static String TAG = "KonyMapUtils";

    // Constants describing the status of an operation.
    // STATUS_SUCCESS indicates that the request has succeeded.
    public static int STATUS_SUCCESS = 0;

    // STATUS_NOT_FOUND is reported when the service answers with NOT_FOUND.
    public static int STATUS_NOT_FOUND = 1;

    // STATUS_QUOTA_EXCEEDED is reported for OVER_QUERY_LIMIT and MAX_WAYPOINTS_EXCEEDED.
    public static int STATUS_QUOTA_EXCEEDED = 2;

    // STATUS_NETWORK_FAILURE is reported when no network is available.
    private static int STATUS_NETWORK_FAILURE = 3;

    // STATUS_UNKNOWN_ERROR is reported for any other failure.
    public static int STATUS_UNKNOWN_ERROR = 4;

    // Type constants describing locational shape types
    private static int TYPE_POLYLINE;
    /**
     * TYPE_POLYLINE has no initializer, so it defaults to 0. containsLocation tests the literal 0
     * for the polyline case and compares this constant and TYPE_RADIUS by name.
     */
    private static int TYPE_POLYGON = 1;
    private static int TYPE_RADIUS = 2;
    
    /**
     * Sends a direction service request. Success + error callback are triggered
     * depending upon result.
     *
     * @param params
     *            params[0] is a table that contains the following keys:
     *            <ul>
     *            <li> directionServiceUrl (required) The service URL to use for direction requests
     *            <li> origin (required) The point from which to calculate directions, given as a table with lat/lon
     *            or address
     *            <li> destination (required) The point to which to calculate directions, given as a table with
     *            lat/lon or address
     *            <li> transportMode The request travel mode. Accepted values: DRIVING, WALKING, BICYCLING, TRANSIT;
     *            any other value falls back to DRIVING
     *            <li> waypoints A table of intermediary locations through which the route should pass
     *            <li> alternatives Whether more than one route may be returned
     *            <li> avoid A table of features that the calculated route(s) should avoid
     *            <li> departureTime A time to depart the specified from location
     *            <li> arrivalTime A time to arrive on the specified to location
     *            <li> language The language in which to return results
     *            <li> region The region code for biasing results
     *            <li> transitMode A table of preferred modes of transit
     *            <li> transitRoutingPreference A table of preferred route selection behaviors
     *            <li> apiKey Key sent with the request
     *            <li> clientID ClientID sent with the request
     *            <li> signature Signature sent with the request
     *            </ul>
     *            params[1] is the callback function to handle the result of the search, params[2] the optional
     *            callback function to handle error cases
     */
    public static void searchRoutes(Object[] params) {
        // Only the first two arguments are required. A missing or non-table request, or a
        // non-function success callback, raises a script error with code 100. It is not reported
        // through the error callback, which has not been read yet.
        if (params.length <= 1 || !(params[0] instanceof LuaTable) || !(params[1] instanceof Function)) {
            throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.searchRoutes()");

        }
        LuaTable routeRequestLT = (LuaTable) params[0];
        Function errorCallback = null;
        // The error callback is optional. Without it, every later notifyError call returns at
        // once, so failures reach no callback.
        if (params.length > 2 && params[2] instanceof Function) {
            errorCallback = (Function) params[2];
        }

        // The network check runs before any parameter validation, so an offline device reports
        // ROUTE_SEARCH_NETWORK_FAILURE even for a malformed request.
        if (!NetworkState.isNetworkAvailable(3)) {
            notifyError(STATUS_NETWORK_FAILURE, "ROUTE_SEARCH_NETWORK_FAILURE", errorCallback);
            return;
        }

        // A null result means validation failed, and buildRouteParams has already notified the
        // error callback.
        Hashtable requestParameters = buildRouteParams(routeRequestLT, errorCallback);
        if (requestParameters != null) {
            DirectionsRequest directionsRequest = new DirectionsRequest(requestParameters, (Function) params[1], errorCallback);
            // The URL is in the parameter table only so buildRouteParams can validate it. Removing
            // it here keeps it out of the query parameters passed to the transport below.
            directionsRequest.directionServiceUrl = (String) directionsRequest.params.remove("directionServiceUrl");
            // There are two transport paths. The request manager receives the parameter entries, a
            // GET method header and the DirectionsRequest as its callback; otherwise a new thread
            // runs HttpGetTask with the same object. Either way this method returns before any
            // callback fires.
            if (RuntimeFlags.useRequestManager) {
                Hashtable<Object, Object> headers = new Hashtable<Object, Object>();
                headers.put("method", "get");
                HttpRequestManager.getInstance().sendRequest(directionsRequest.directionServiceUrl,
                        directionsRequest.params.entrySet().iterator(), null, headers, KonyMain.getAppContext(),
                        directionsRequest);
            }
            else {
                Thread dirRequestThread = new Thread(new HttpGetTask(directionsRequest));
                dirRequestThread.start();
            }
        }
    }

    /*
     * Validates the parameters and builds a Hash Table which is to be used in API call
     */
    private static Hashtable buildRouteParams(final LuaTable routeRequestLT, Function errorCallback) {
        // Keys put here are the service's query parameter names (mode, departure_time, key and so
        // on), which differ from the script-side keys. directionServiceUrl is the one entry that
        // is not a query parameter.
        Hashtable requestParameters = new Hashtable();

        Object dirSrvUrlObj = (routeRequestLT.getTable("directionServiceUrl"));
        // Only this check treats a Java null as missing; the optional keys below compare against
        // LuaNil.nil only.
        if (dirSrvUrlObj == LuaNil.nil || dirSrvUrlObj == null || !(dirSrvUrlObj instanceof String)) {
            notifyError(0, "Mandatory property directionServiceUrl is missing or Invalid", errorCallback);
            return null;
        }
        requestParameters.put("directionServiceUrl", dirSrvUrlObj);

        // Processing Source
        String origin = null;
        Object startLocObj = routeRequestLT.getTable("origin");
        if (startLocObj instanceof LuaTable) {
            // encodeLocation returns null when the table has neither lat/lon nor address. That
            // fails the request here, just like a missing or non-table origin.
            origin = encodeLocation((LuaTable) startLocObj);
        }
        if (origin == null) {
            notifyError(0, "Mandatory property origin is missing", errorCallback);
            return null;
        }
        requestParameters.put("origin", origin);

        // Processing Destination
        String destination = null;
        Object endLocObj = routeRequestLT.getTable("destination");
        if (endLocObj instanceof LuaTable) {
            destination = encodeLocation((LuaTable) endLocObj);
        }
        if (destination == null) {
            notifyError(0, "Mandatory property source is missing", errorCallback);
            return null;
        }
        requestParameters.put("destination", destination);

        // Processing TransportMode
        Object tMode = routeRequestLT.getTable("transportMode");
        if (tMode != LuaNil.nil) {
            String transportMode = tMode.toString();
            // Any value outside the four modes, compared case-insensitively, becomes "driving".
            // For example, "Transit" is sent as given and "car" is sent as "driving".
            if (!(transportMode.equalsIgnoreCase("driving") || transportMode.equalsIgnoreCase("walking")
                    || transportMode.equalsIgnoreCase("bicycling") || transportMode.equalsIgnoreCase("transit"))) {
                transportMode = "driving";
            }
            requestParameters.put("mode", transportMode);
        }

        // Processing Waypoints
        Object wayPointsObj = routeRequestLT.getTable("waypoints");
        if (wayPointsObj instanceof LuaTable) {
            LuaTable wayPointsLT = (LuaTable) wayPointsObj;
            String waypoints = null;
            // Only table entries in the array part are used; other entries, and tables with no
            // usable location, are skipped silently. Waypoints are already URL-encoded, so the
            // separator is written pre-encoded as %7C. Example: {lat=1,lon=2} and {address="X"}
            // give "1%2C2%7CX".
            for (int x = 0; x < wayPointsLT.list.size(); x++) {
                if (wayPointsLT.list.get(x) instanceof LuaTable) {
                    String waypoint = encodeLocation((LuaTable) wayPointsLT.list.get(x));
                    if (waypoint != null) {
                        if (waypoints == null) {
                            waypoints = waypoint;
                        }
                        else {
                            waypoints = waypoints + "%7C" + waypoint;
                        }
                    }
                }
            }
            // If every waypoint was skipped, the key is left out rather than sent empty.
            if (waypoints != null && waypoints.length() > 0) {
                requestParameters.put("waypoints", waypoints);
            }
        }

        // Processing Alternatives
        Object alternateRoutes = (Object) (LuaValues.convert(routeRequestLT.getTable("alternatives"), 0));
        // Conversion code 0 is handled by LuaValues; a null result leaves alternatives out of the
        // request.
        if (alternateRoutes != null) {
            requestParameters.put("alternatives", alternateRoutes);
        }

        // Processing Avoid
        Object avoidObj = routeRequestLT.getTable("avoid");
        if (avoidObj instanceof LuaTable) {
            LuaTable avoidLT = (LuaTable) avoidObj;
            String avoidOption = null;

            // Avoid entries are joined with the pre-encoded separator but are not URL-encoded
            // themselves, unlike waypoints. For example, {"tolls","ferries"} gives
            // "tolls%7Cferries".
            for (int x = 0; x < avoidLT.list.size(); x++) {
                if (avoidOption == null) {
                    avoidOption = avoidLT.list.get(x).toString();
                }
                else {
                    avoidOption = avoidOption + "%7C" + avoidLT.list.get(x);
                }
            }

            if (avoidOption != null && avoidOption.length() > 0) {
                requestParameters.put("avoid", avoidOption);
            }
        }

        // Processing departureTime
        Object depTimeObj = routeRequestLT.getTable("departureTime");
        // Times are stored without conversion; the HTTP layer decides how the object is rendered.
        if (depTimeObj != LuaNil.nil) {
            requestParameters.put("departure_time", depTimeObj);
        }

        // Processing arrivalTime
        Object arrTimeObj = routeRequestLT.getTable("arrivalTime");
        if (arrTimeObj != LuaNil.nil) {
            requestParameters.put("arrival_time", arrTimeObj);
        }

        // Processing language
        Object languageObj = routeRequestLT.getTable("language");
        if (languageObj != LuaNil.nil) {
            // If encoding fails, the failure is only logged and the language key is dropped; the
            // request still goes out.
            try {
                requestParameters.put("language", URLEncoder.encode(languageObj.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            }
        }

        // Processing region
        Object regionObj = routeRequestLT.getTable("region");
        if (regionObj != LuaNil.nil) {
            try {
                requestParameters.put("region", URLEncoder.encode(regionObj.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            }
        }

        // Processing transitMode
        Object transitModeObj = routeRequestLT.getTable("transitMode");
        if (transitModeObj instanceof LuaTable) {
            LuaTable transitModeLT = (LuaTable) transitModeObj;
            String transitMode = null;

            // Joined like avoid: raw entries separated by %7C.
            for (int x = 0; x < transitModeLT.list.size(); x++) {
                if (transitMode == null) {
                    transitMode = transitModeLT.list.get(x).toString();
                }
                else {
                    transitMode = transitMode + "%7C" + transitModeLT.list.get(x);
                }
            }

            if (transitMode != null && transitMode.length() > 0) {
                requestParameters.put("transit_mode", transitMode);
            }
        }

        // Processing transitRoutingPreference
        Object transitRoutePrefObj = routeRequestLT.getTable("transitRoutingPreference");
        if (transitRoutePrefObj instanceof LuaTable) {
            LuaTable transitRoutePrefLT = (LuaTable) transitRoutePrefObj;
            String transitRoutingPreference = null;

            // This list is joined with a literal pipe and the whole string is URL-encoded
            // afterwards, which turns the pipe into %7C. For example,
            // {"less_walking","fewer_transfers"} becomes "less_walking%7Cfewer_transfers".
            for (int x = 0; x < transitRoutePrefLT.list.size(); x++) {
                if (transitRoutingPreference == null) {
                    transitRoutingPreference = transitRoutePrefLT.list.get(x).toString();
                }
                else {
                    transitRoutingPreference = transitRoutingPreference + "|" + transitRoutePrefLT.list.get(x);
                }
            }

            if (transitRoutingPreference != null && transitRoutingPreference.length() > 0) {
                try {
                    requestParameters.put("transit_routing_preference", URLEncoder.encode(transitRoutingPreference, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                }
            }
        }

        // Processing apiKey
        Object apiKeyObj = routeRequestLT.getTable("apiKey");
        // The script key apiKey is sent as the query parameter "key".
        if (apiKeyObj != LuaNil.nil) {
            requestParameters.put("key", apiKeyObj);
        }

        // Processing clientID
        Object clientIDObj = routeRequestLT.getTable("clientID");
        if (clientIDObj != LuaNil.nil) {
            requestParameters.put("clientID", clientIDObj);
        }

        // Processing signature
        Object signatureObj = routeRequestLT.getTable("signature");
        if (signatureObj != LuaNil.nil) {
            requestParameters.put("signature", signatureObj);
        }

        // No key is added for an absent optional property, so the table holds the three required
        // entries plus whatever the script supplied.
        return requestParameters;
    }

    /**
     * Turns a location table into a URL-encoded query value. lat and lon win when both are
     * present; otherwise address is used, and null means no usable location. Example: {lat=12.5,
     * lon=77.1} yields "12.5,77.1", encoded as "12.5%2C77.1", and {address="Main St"} yields
     * "Main+St". A table with only lat falls back to address.
     */
    private static String encodeLocation(LuaTable location) {
        String locationString = null;
        if (location == null) {
            return locationString;
        }
        Object latObj = location.getTable("lat");
        Object lonObj = location.getTable("lon");

        if (latObj != LuaNil.nil && lonObj != LuaNil.nil) {
            locationString = latObj.toString() + "," + lonObj.toString();
        }
        else {
            Object addressObj = location.getTable("address");
            if (addressObj != LuaNil.nil) {
                locationString = addressObj.toString();
            }
        }
        if (locationString == null) {
            return null;
        }

        try {
            locationString = URLEncoder.encode(locationString, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            // An encoding failure is treated like a missing location, so the caller reports the
            // property as missing.
            locationString = null;
        }
        return locationString;
    }

    /**
     * Each point is two variable-length signed values, latitude then longitude, stored as deltas
     * from the previous point in units of 1e-5 degrees. lat and lng accumulate across the whole
     * string, so points must be decoded in order. The input must end on a complete longitude
     * value, because the inner loops keep reading until they see a terminating character.
     */
    public static LuaTable decodePolyline(String polyline) {
        // Decodes an encoded polyline string into a table of lat/lon points
        int offSet = 0;
        LuaTable pointsList = new LuaTable();
        int lat = 0;
        int lng = 0;
        while (offSet < polyline.length()) {
            int shiftStep = 0;
            // result starts at 1 and each character is offset by 64 instead of 63. Each
            // continuation chunk carries an extra 31 and the final chunk carries -1; together with
            // the starting 1 these cancel, leaving only the 5-bit payloads.
            int result = 1;
            while (true) {
                int b = polyline.charAt(offSet++) - 63 - 1;
                result += b << shiftStep;
                shiftStep += 5;
                // A value below 0x1f marks the last chunk of the current number.
                if (b < 0x1f) {
                    break;
                }
            }
            // The lowest bit is the sign, and odd results become negative through bitwise not.
            // Example: a lone character with code 65 gives b=1 and result=2, which is even, so lat
            // grows by 1 (0.00001 degrees). Code 64 gives b=0 and result=1, which is odd, so lat
            // changes by ~0 = -1.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            shiftStep = 0;
            result = 1;
            while (true) {
                int b = polyline.charAt(offSet++) - 63 - 1;
                result += b << shiftStep;
                shiftStep += 5;
                if (b < 0x1f) {
                    break;
                }
            }
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            LuaTable pointLT = new LuaTable();
            // Coordinates are stored here as doubles, whereas parseLegInfo stores start and end
            // locations as strings.
            pointLT.setTable("lat", lat * 1E-5);
            pointLT.setTable("lon", lng * 1E-5);
            // Points are appended in decode order; an empty string yields an empty table.
            pointsList.list.add(pointLT);
        }
        return pointsList;
    }

    /**
     * Returns at once when the callback is null. Otherwise the callback goes in msg.obj, the code
     * under key0 (as a double) and the message under key1, and a message of type 7 is posted to
     * the main handler. Invoking the callback is left to that handler rather than done inside this
     * call.
     */
    public static void notifyError(int errorCode, String errorMessage, Function errorCallback) {
        if (errorCallback == null) {
            return;
        }
        Message msg = Message.obtain();

        msg.what = 7;
        msg.obj = errorCallback;
        Bundle bundle = new Bundle(3);

        bundle.putDouble("key0", errorCode);
        bundle.putString("key1", errorMessage);

        msg.setData(bundle);

        KonyMain.getHandler().sendMessage(msg);

    }

    // Utility Methods////////////
    private static LatLng toLatLng(LuaTable pointLT) {
        // Returns null unless lat and lon are both present and LuaValues converts each with code 1
        // to a non-null value, which is then cast to Double. Callers treat null as an unusable
        // point.
        LatLng latLng = null;
        if (pointLT != null) {
            Object latObj = pointLT.getTable("lat");
            Object lonObj = pointLT.getTable("lon");

            if (latObj != LuaNil.nil && lonObj != LuaNil.nil) {
                Object latDbl = LuaValues.convert(latObj, 1);
                Double latitude = null;
                if (latDbl != null) {
                    latitude = (Double) latDbl;
                }

                Object lonDbl = LuaValues.convert(lonObj, 1);
                Double longitude = null;
                if (lonDbl != null) {
                    longitude = (Double) lonDbl;
                }

                if (latitude != null && longitude != null) {
                    latLng = new LatLng(latitude, longitude);
                }

            }
        }
        return latLng;
    }

    // SDK API Implementation

    public static boolean containsLocation(Object[] params) {
        // params are the shape type, the point table and an options table holding locations plus
        // optional tolerance and radius. The result says whether the point is on the polyline,
        // inside or on the polygon, or within the radius.
        boolean result = false;

        if(params.length < 3) {
            throw new LuaError(100, "Error", "Invalid Number of arguments to kony.map.containsLocation()");
        }

        // The type is converted numerically and truncated, so 1.7 selects the polygon case. A
        // value that does not convert keeps -1 and raises the argument error below. A type outside
        // 0 to 2 passes that check but matches no branch, so the result is false.
        Object typeDbl = LuaValues.convert(params[0],1);
        int type = -1;
        if (typeDbl != null) {
            type = ((Double) typeDbl).intValue();
        }
        LuaTable point = null;
        if (params[1] instanceof LuaTable) {
            point = (LuaTable)params[1];
        }
        LuaTable opts = null;
        if (params[2] instanceof LuaTable) {
            opts = (LuaTable)params[2];
        }
        if(type == -1 || point == null || opts == null){
            throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.containsLocation()");
        }
        LatLng loc = toLatLng(point);

        Object locs = opts.getTable("locations");
        List<LatLng> locations = (locs == LuaNil.nil) ? null : locsTableToLatLngList((LuaTable)locs);

        // An unusable point, missing locations or an empty list returns false instead of raising
        // an error.
        if (loc == null || locations == null || locations.size() == 0) {
            return false;
        }

        // Tolerance is optional; without it each shape check uses 0.1. The geodesic flag passed to
        // PolyUtil is false in every call here.
        Object tolVal = LuaValues.convert(opts.getTable("tolerance"),1);
        Double tolerance = null;
        if (tolVal != null) {
            tolerance = (Double) tolVal;
        }

        if (type == 0) {
            if (tolerance != null) {
                result = PolyUtil.isLocationOnPolyline(loc, locations, false, tolerance);
            }
            else {
                result = PolyUtil.isLocationOnPolyline(loc, locations, false, 0.1);
            }
        }
        else if (type == TYPE_POLYGON) {
            // The strict inside test runs first and the edge test with tolerance second, so a
            // point on the boundary within tolerance also counts as contained.
            result = PolyUtil.isInsidePolygon(loc, locations, false);
            if (!result) {
                if (tolerance != null) {
                    result = PolyUtil.isLocationOnPolygon(loc, locations, false, tolerance);
                }
                else {
                    result = PolyUtil.isLocationOnPolygon(loc, locations, false, 0.1);
                }
            }

        }
        else if (type == TYPE_RADIUS) {
            // Only the first location is used, as the circle's centre. The distance in metres from
            // Location.distanceBetween is compared inclusively: a radius of 100 contains a point
            // exactly 100 m away. Without a convertible radius the result stays false.
            Object radDbl = LuaValues.convert(opts.getTable("radius"),1);
            Double radiusObj = null;
            if (radDbl != null) {
                radiusObj = (Double) radDbl;
                float radius = radiusObj.floatValue();
                float[] distance = new float[1];
                Location.distanceBetween(loc.latitude, loc.longitude, locations.get(0).latitude, locations.get(0).longitude, distance);
                if (distance[0] <= radius) {
                    result = true;
                }
            }
            

        }

        return result;
    }

    /**
     * Converts params[0] with LuaValues code 2, casts it to String and decodes it. A value that
     * does not convert returns null instead of raising an error.
     */
    public static LuaTable decode(Object[] params) {

        if (params.length <= 0) {
            throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.decode()");
        }

        Object encodedStrDbl = LuaValues.convert(params[0],2); 
        String encodedString = null;
        if (encodedStrDbl != null) {
            encodedString = (String) encodedStrDbl;
        }

        if (encodedString != null) {
            
            return decodePolyline(encodedString);
        }
        return null;

    }

    /**
     * Returns the distance in metres between two point tables, as computed by
     * Location.distanceBetween and widened from float to double. Both points need convertible lat
     * and lon; otherwise a script error is raised.
     */
    public static Double distanceBetween(Object[] params) {
        if (params.length <= 1 || !(params[0] instanceof LuaTable) || !(params[1] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid Number or Type of arguments to kony.map.distanceBetween()");
        }
        LuaTable fromPointLT = (LuaTable)params[0];
        LuaTable toPointLT = (LuaTable)params[1];
        LatLng fromLatLng = toLatLng(fromPointLT);
        LatLng toLatLng = toLatLng(toPointLT);
        
        if (fromLatLng == null || toLatLng == null) {
        	throw new LuaError(100, "Error", "Invalid Type of arguments to kony.map.distanceBetween()");
        }
        float[] distance = new float[1];
        Location.distanceBetween(fromLatLng.latitude, fromLatLng.longitude, toLatLng.latitude, toLatLng.longitude, distance);
        return (double)distance[0];
    }

    // Class holding the data required to make a service call
    final static class DirectionsRequest extends HttpRequestCallback {
        // Service URL to make the request
        String directionServiceUrl;
        // Additional parameters to include in the request
        Hashtable params;
        // Callback on successful processing of the request
        private Function successCallback;
        // Callback on failure of request / parse
        Function errorCallback;

        /**
         * clone() delegates to copy(), so both give an instance that shares the same params table
         * and callback references.
         */
        @Override
        protected final Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Used only by copy(), which fills in the fields afterwards.
         */
        private DirectionsRequest() {
        }

        public DirectionsRequest(Hashtable params, Function successCallback, Function errorCallback) {
            this.params = params;
            this.successCallback = successCallback;
            this.errorCallback = errorCallback;
        }

        /**
         * parseResponse builds the result, and the success callback receives it as its only
         * argument. A null result, meaning an error was already reported or there was no body,
         * skips the success callback. Exceptions thrown by the script callback are logged and not
         * passed back to the HTTP layer.
         */
        @Override
        protected final void onSuccess(String responseBody, HashMap<String, Object> headers) {
            // Set up Lua callback and trigger it
            if (successCallback == null) {
                return;
            }
            Object response = parseResponse(responseBody);
            if (response != null) {
                try {
                    successCallback.execute(new Object[] { response });
                }
                catch (Exception e) {
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                }
            }
        }

        /**
         * Returns a LuaTable of routes for status OK, an empty Vector for ZERO_RESULTS, and null
         * for any other status or a parse failure, after reporting the failure through
         * notifyError.
         */
        private Object parseResponse(String responseBody) {
            if (responseBody != null) {
                try {
                    JSONObject response = new JSONObject(responseBody);
                    Object status = null;
                    status = response.has("status") ? response.get("status") : null;
                    
                    LuaTable routeLt = null;
                    
                    // An OK response without a routes array is rewritten to ZERO_RESULTS, so it
                    // ends up as the empty result below.
                    if (status != null && status.equals("OK")) {
                        JSONArray routesArray = null;
                        if (response.has("routes")) {
                            routesArray = response.getJSONArray("routes");
                            routeLt = new LuaTable();
                        }
                        else {
                            status = "ZERO_RESULTS";
                        }
                        
                        for (int i = 0; routesArray != null && i < routesArray.length(); i++) {
                            JSONObject routeObj = routesArray.getJSONObject(i);
                            LuaTable currentRouteLt = new LuaTable();
                            // start/end locations, distance and duration of the route
                            parseLegInfo(routeObj, currentRouteLt);

                            if (routeObj.has("copyrights")) {
                                currentRouteLt.setTable("copyrights",  routeObj.get("copyrights"));
                            }
                            if (routeObj.has("warnings")) {
                                currentRouteLt.setTable("warnings", routeObj.get("warnings"));
                            }
                            if (routeObj.has("overview_polyline")) {
                                JSONObject polyLineObj = routeObj.getJSONObject("overview_polyline");
                                if (polyLineObj.has("points")) {
                                    // The overview polyline is decoded into lat/lon tables, while
                                    // step polylines below are kept in encoded form.
                                    LuaTable points = decodePolyline(polyLineObj.getString("points"));
                                    currentRouteLt.setTable("polylinePoints", points);
                                    KonyApplication.getLogger().log(0, TAG, "points in route="+points.list.size());
                                }
                            }
                            JSONArray legsArray = null;
                            if (routeObj.has("legs")) {
                                legsArray = routeObj.getJSONArray("legs");
                            }
                            LuaTable legsLt = new LuaTable();
                            for (int j = 0; legsArray != null && j < legsArray.length(); j++) {
                                JSONObject legObj = legsArray.getJSONObject(j);
                                LuaTable currentLegLt = new LuaTable();
                                parseLegInfo(legObj, currentLegLt);

                                if (legObj.has("duration_in_traffic")) {
                                    // Each of these nested objects is read only for its value
                                    // field.
                                    currentLegLt.setTable("durationInTraffic", legObj.getJSONObject("duration_in_traffic").get("value"));
                                }
                                if (legObj.has("arrival_time")) {
                                    currentLegLt.setTable("arrivalTime", legObj.getJSONObject("arrival_time").get("value"));
                                }
                                if (legObj.has("departure_time")) {
                                    currentLegLt.setTable("departureTime", legObj.getJSONObject("departure_time").get("value"));
                                }
                                if (legObj.has("start_address")) {
                                    currentLegLt.setTable("startAddress", legObj.get("start_address"));
                                }
                                if (legObj.has("end_address")) {
                                    currentLegLt.setTable("endAddress", legObj.get("end_address"));
                                }

                                JSONArray stepsArray = null;
                                if (legObj.has("steps")) {
                                    stepsArray = legObj.getJSONArray("steps");
                                }
                                LuaTable stepsLt = new LuaTable();
                                for (int k = 0; stepsArray != null && k < stepsArray.length(); k++) {
                                    JSONObject stepObj = (JSONObject)stepsArray.getJSONObject(k);
                                    // currentStepsLt is the array part of stepsLt, so adding to it
                                    // appends to the steps table attached to the leg.
                                    Vector currentStepsLt = stepsLt.list;
                                    LuaTable currentStepLt = new LuaTable();
                                    parseLegInfo(stepObj, currentStepLt);

                                    if (stepObj.has("html_instructions")) {
                                        currentStepLt.setTable("instruction", stepObj.get("html_instructions"));
                                    }
                                    if (stepObj.has("travel_mode")) {
                                        currentStepLt.setTable("transportMode", stepObj.get("travel_mode"));
                                    }
                                    if (stepObj.has("polyline")) {
                                        JSONObject polylineObj = stepObj.getJSONObject("polyline");
                                        if (polylineObj.has("points")) {
                                            currentStepLt.setTable("encodedPolylinePoints", polylineObj.getString("points"));
                                        }
                                    }
                                    currentStepsLt.add(currentStepLt);
                                }
                                // add stepsLt to currentLegLt
                                currentLegLt.setTable("steps", stepsLt);
                                // add currentLegLt to legsLt
                                legsLt.list.add(currentLegLt);
                            }
                            // add legsLt to currentRouteLt
                            currentRouteLt.setTable("legs", legsLt);
                            // Optional step, kind of a summary data for the route
                            summarizeRoute(currentRouteLt, legsLt);

                            // routeLt is non-null here because the loop runs only when a routes
                            // array was present.
                            routeLt.list.add(currentRouteLt);
                        }
                    }
                    else {
                        routeLt = null;
                    }

                    // The empty Vector is not null, so onSuccess passes it to the success
                    // callback.
                    if (status != null && status.equals("ZERO_RESULTS")) {
                        // This is not error, send empty result
                        return new Vector();
                    }
                    else if (status == null || !status.equals("OK")) {
                        // error_message is optional; a null message is passed on as it is.
                        String message = null;
                        message = response.has("error_message") ? response.getString("error_message") : null;

                        String gStatus = null;
                        // Status might not be defined in the response, in this case the error message shared in 
                        // error callback is fetched from error_message returned from service
                        if (status != null) {
                            gStatus = status.toString();
                        }

                        int statusConst;
                        Function functionToCall;
                        // Status mapping: NOT_FOUND gives STATUS_NOT_FOUND; MAX_WAYPOINTS_EXCEEDED
                        // and OVER_QUERY_LIMIT give STATUS_QUOTA_EXCEEDED; a missing,
                        // UNKNOWN_ERROR or unrecognized status gives STATUS_UNKNOWN_ERROR.
                        if (gStatus == null) {
                            statusConst = STATUS_UNKNOWN_ERROR;
                            functionToCall = errorCallback;
                        }
                        else if (gStatus.equals("NOT_FOUND")) {
                            statusConst = STATUS_NOT_FOUND;
                            functionToCall = errorCallback;
                        }
                        else if (gStatus.equals("MAX_WAYPOINTS_EXCEEDED")) {
                            statusConst = STATUS_QUOTA_EXCEEDED;
                            functionToCall = errorCallback;
                        }
                        else if (gStatus.equals("INVALID_REQUEST")) {
                            // INVALID_REQUEST and REQUEST_DENIED report code 0 and return at once.
                            // routeLt is null on this path, so the returned value matches falling
                            // through.
                            statusConst = 0;
                            functionToCall = errorCallback;
                            notifyError(statusConst, message, functionToCall);
                            return routeLt;
                        }
                        else if (gStatus.equals("OVER_QUERY_LIMIT")) {
                            statusConst = STATUS_QUOTA_EXCEEDED;
                            functionToCall = errorCallback;
                        }
                        else if (gStatus.equals("REQUEST_DENIED")) {
                            statusConst = 0;
                            functionToCall = errorCallback;
                            notifyError(statusConst, message, functionToCall);
                            return routeLt;
                        }
                        else if (gStatus.equals("UNKNOWN_ERROR")) {
                            statusConst = STATUS_UNKNOWN_ERROR;
                            functionToCall = errorCallback;
                        }
                        else {
                            statusConst = STATUS_UNKNOWN_ERROR;
                            functionToCall = errorCallback;
                        }

                        notifyError(statusConst, message, functionToCall);
                    }

                    return routeLt;

                }
                catch (JSONException e) {
                    // A malformed body or missing field is reported as STATUS_UNKNOWN_ERROR with
                    // the JSON exception's message, and null is returned.
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                    notifyError(STATUS_UNKNOWN_ERROR, e.getMessage(), errorCallback);
                }
            }
            return null;
        }

        /**
         * Start comes from the first leg and end from the last. Distance and duration are sums
         * over the legs that have them; legs of 1200 and 800 give 2000. Legs without a value add
         * nothing, and with no legs the route keeps the values it already had.
         */
        private static void summarizeRoute(LuaTable currentRouteLt, LuaTable legsLt){
            if(currentRouteLt == null || legsLt.size() == 0) {
                return;
            }
            double routeDistance = 0;
            double routeDuration = 0;

            currentRouteLt.setTable("startLocation", ((LuaTable)legsLt.list.get(0)).getTable("startLocation"));
            currentRouteLt.setTable("endLocation", ((LuaTable)legsLt.list.get(legsLt.list.size() - 1)).getTable("endLocation"));

            for (int i = 0; i < legsLt.list.size(); i++) {
                LuaTable currentLegLt = (LuaTable) legsLt.list.get(i);
                if (currentLegLt.map.containsKey("distance")) {
                    routeDistance += ((Double) currentLegLt.map.get("distance")).doubleValue();
                }
                if (currentLegLt.map.containsKey("duration")) {
                    routeDuration += ((Double) currentLegLt.map.get("duration")).doubleValue();
                }
            }
            currentRouteLt.setTable("distance", routeDistance);
            currentRouteLt.setTable("duration", routeDuration);

        }

        /**
         * Shared by routes, legs and steps. It copies start and end locations as lat/lon strings,
         * and the value fields of distance and duration converted with LuaValues code 1.
         * summarizeRoute casts those converted values to Double.
         */
        private static void parseLegInfo(JSONObject legObj, LuaTable currentLegLt) throws JSONException{
            if (legObj == null) {
                return;
            }
            if (legObj.has("start_location")) {
                JSONObject startLocation = legObj.getJSONObject("start_location");
                LuaTable startPoint = new LuaTable();
                startPoint.setTable("lat", startLocation.get("lat").toString());
                startPoint.setTable("lon", startLocation.get("lng").toString());
                currentLegLt.setTable("startLocation", startPoint);
            }

            if (legObj.has("end_location")) {
                JSONObject endLocation = legObj.getJSONObject("end_location");
                LuaTable endLocationLt = new LuaTable();
                endLocationLt.setTable("lat", endLocation.get("lat").toString());
                endLocationLt.setTable("lon", endLocation.get("lng").toString());
                currentLegLt.setTable("endLocation", endLocationLt);
            }
            if(legObj.has("distance")){
                Object distObj = legObj.getJSONObject("distance").get("value");
                Object dist = LuaValues.convert(distObj,1);
                if(dist != null){
                    currentLegLt.setTable("distance",dist);
                }
            }
            if(legObj.has("duration")){
                Object durObj = legObj.getJSONObject("duration").get("value");
                Object dur = LuaValues.convert(durObj,1);
                if(dur != null){
                    currentLegLt.setTable("duration",dur);
                }
            }
        }

        /**
         * Any transport failure is reported as STATUS_UNKNOWN_ERROR with the HTTP layer's reason;
         * errorCode is not passed on.
         */
        @Override
        protected final void onError(int errorCode, String reason, HashMap<String, Object> headers) {
            if (errorCallback != null) {
                notifyError(STATUS_UNKNOWN_ERROR, reason, errorCallback);
            }
        }

        @Override
        protected final HttpRequestCallback copy() {
        	// The copy shares this instance's params table and both callbacks.
        	DirectionsRequest clone = new DirectionsRequest();
        	clone.errorCallback = this.errorCallback;
        	clone.params = this.params;
        	clone.successCallback = this.successCallback;
        	return clone;
        }

        @Override
        protected final void onCancel(int reason) {
            // Not cancelable, ignore this
        }
    }
    
    /**
     * Converts the array part of a locations table in order, skipping nil entries. Every other
     * entry is cast to LuaTable and passed through toLatLng, and its result is added even when it
     * is null.
     */
    private static List<LatLng> locsTableToLatLngList(LuaTable locservices){
        if (locservices == null) {
            return null;
        }
        List<LatLng> locations = new ArrayList<LatLng>();
        for(Object location : locservices.list){
            if(location != LuaNil.nil){
                locations.add(toLatLng((LuaTable)location));
            }
        }
        
        return locations;
    }
}
