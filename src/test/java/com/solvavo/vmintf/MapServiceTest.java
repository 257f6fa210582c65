/*
 * Tests kony.map from script. Route searches go to a local HttpServer whose /directions handler
 * records the raw query and always answers with the fixed ROUTES body, while the geometry calls
 * are evaluated directly. setUp starts the server on a free port and defines base, done and the
 * callbacks ok and failed in script; ok packs the first route into one string, and failed records
 * the code and message. Route tests wait in awaitDone until a callback has set done, then compare
 * that string and the recorded query.
 */
package com.solvavo.vmintf;

import static com.solvavo.vmintf.VmThread.exec;
import static com.solvavo.vmintf.VmThread.eval;
import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.MapServiceLib;
import com.solvavo.libintf.Library;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** kony.map (MapServiceLib over MapUtils) from a JavaScript app; routes from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MapServiceTest {
    /**
     * One route with two legs: distances 1200 and 800, durations 60 and 40; only the first leg has
     * locations and steps.
     */
    private static final String ROUTES = "{\"status\": \"OK\", \"routes\": [{\"overview_polyline\": {\"points\": \"_p~iF~ps|U_ulLnnqC\"},"
            + " \"legs\": [{\"distance\": {\"value\": 1200}, \"duration\": {\"value\": 60},"
            + " \"start_location\": {\"lat\": 38.5, \"lng\": -120.2}, \"end_location\": {\"lat\": 40.7, \"lng\": -120.95},"
            + " \"steps\": [{\"html_instructions\": \"Go\", \"travel_mode\": \"DRIVING\"}]},"
            + " {\"distance\": {\"value\": 800}, \"duration\": {\"value\": 40}}]}]}";
    private HttpServer server;
    /**
     * Written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String query;

    @Rule
    public final VmThread vmThread = new VmThread();

    @Before
    public void setUp() throws Exception {
        KonyJSVM.createContext(new Library[] {new MapServiceLib()});
        KonyMain.setVm(new KonyJavaScriptVM());
        // Port 0 lets the system pick a free port, which the script then reads through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/directions", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = ROUTES.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent so the client reads the complete body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // done starts as null so awaitDone can tell when either callback has run; ok joins the
        // route count, distance, duration, leg count, first instruction, the second decoded
        // point's lat and the start lat.
        exec("var base = 'http://127.0.0.1:" + server.getAddress().getPort() + "'; var done = null;"
                + " function ok(routes) { var r = routes[0]; done = routes.length + ' ' + r.distance + ' ' + r.duration + ' '"
                + " + r.legs.length + ' ' + r.legs[0].steps[0].instruction + ' ' + r.polylinePoints[1].lat + ' ' + r.startLocation.lat; }"
                + " function failed(code, message) { done = 'error ' + code + ' ' + message; }");
    }

    @After
    public void tearDown() {
        server.stop(0);
        KonyJSVM.disposeContext(null);
    }

    private static Object awaitDone() throws Exception {
        // Waits until the script condition done != null holds, then gives back done for
        // comparison.
        return VmThread.awaitDone("done != null", null);
    }

    @Test
    public void aRouteSearchGivesTheParsedRoutesToTheCallback() throws Exception {
        // ok prints 1200 + 800 = 2000 and 60 + 40 = 100; the origin goes out as lat,lon with the
        // comma encoded as %2C, and the space in 'A B' as +.
        exec("kony.map.searchRoutes({directionServiceUrl: base + '/directions', origin: {lat: 38.5, lon: -120.2},"
                + " destination: {address: 'A B'}, transportMode: 'flying'}, ok, failed);");
        // the legs' distances and durations add up to the route's; the overview polyline is decoded
        assertEquals("1 2000 100 2 Go 40.7 38.5", awaitDone());
        // an unknown transport mode is sent as driving; locations are URL-encoded
        assertEquals(true, ("&" + query).contains("&origin=38.5%2C-120.2&"));
        // The & prefix lets the first parameter match the same &name= pattern; the trailing &
        // means the checked parameter must not be the last one.
        assertEquals(true, ("&" + query).contains("&destination=A+B&"));
        assertEquals(true, ("&" + query).contains("&mode=driving&"));
    }

    @Test
    public void aWaypointWithoutALocationIsLeftOutOfTheRequest() throws Exception {
        // The second waypoint has only a name, so only 39.5,-120.5 is sent.
        exec("kony.map.searchRoutes({directionServiceUrl: base + '/directions', origin: {lat: 38.5, lon: -120.2},"
                + " destination: {lat: 40.7, lon: -120.95}, waypoints: [{lat: 39.5, lon: -120.5}, {name: 'stop'}]}, ok, failed);");
        assertEquals("1 2000 100 2 Go 40.7 38.5", awaitDone());
        assertEquals(true, ("&" + query).contains("&waypoints=39.5%2C-120.5&"));
    }

    @Test
    public void aSearchWithoutServiceUrlReachesTheErrorCallback() throws Exception {
        // With no directionServiceUrl, the error callback gets code 0 and the message.
        exec("kony.map.searchRoutes({origin: {lat: 1, lon: 2}, destination: {lat: 3, lon: 4}}, ok, failed);");
        assertEquals("error 0 Mandatory property directionServiceUrl is missing or Invalid", awaitDone());
    }

    @Test
    public void aPointIsInsideOrOutsideAPolygon() throws Exception {
        exec("var square = {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 1}, {lat: 1, lon: 1}, {lat: 1, lon: 0}]};");
        // Type 1 with the unit square: (0.5, 0.5) lies inside it and (2, 0.5) outside.
        assertEquals(Boolean.TRUE, eval("kony.map.containsLocation(1, {lat: 0.5, lon: 0.5}, square)"));
        assertEquals(Boolean.FALSE, eval("kony.map.containsLocation(1, {lat: 2, lon: 0.5}, square)"));
    }

    @Test
    public void anEncodedPolylineDecodesToItsPoints() throws Exception {
        // Rounding to five decimals removes floating-point error from the decoded points before
        // they are compared.
        assertEquals("38.5,-120.2 40.7,-120.95 43.252,-126.453", eval("kony.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@')"
                + ".map(function (p) { return Math.round(p.lat * 1e5) / 1e5 + ',' + Math.round(p.lon * 1e5) / 1e5; }).join(' ')"));
    }

    @Test
    public void theDistanceBetweenTwoPointsIsInMetres() throws Exception {
        // one degree of longitude on the equator of the WGS84 ellipsoid
        assertEquals(111319.5, ((Number) eval("kony.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1})")).doubleValue(), 1);
    }
}
