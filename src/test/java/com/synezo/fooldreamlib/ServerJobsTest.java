package com.synezo.fooldreamlib;

import static com.synezo.fooldreamlib.LocalServer.await;
import static com.synezo.fooldreamlib.LocalServer.proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;
import com.synezo.fooldreamlib.classdef.DirectionData;
import com.synezo.fooldreamlib.classdef.ResponseData;
import com.synezo.stubs.DirectionsServer;
import com.synezo.stubs.TranslationServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * A one-element array lets the lambdas store the callback's result. Each step resets it to
     * null before a new request so that await waits for the fresh reply and does not return on the
     * previous one.
     */
    private final ResponseData[] response = new ResponseData[1];
    /**
     * Only the translation and directions tests set this; it stays null in the others, which
     * stopStub checks.
     */
    private HttpServer stub;

    @After
    public void stopStub() {
        // The proxy is cleared before the stub stops, so no later request in the same JVM is sent
        // to a port that no longer answers.
        proxy(null);
        if (stub != null) stub.stop(0);
    }

    /**
     * Sends the status with the body's exact length, writes the body, then closes the exchange so
     * the client sees the response end. For an empty body the length is 0, which the JDK server
     * treats as a body of unknown length ended by the close.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void httpGetsPostsAndReportsFailuresAsCodeOne() throws Exception {
        // Four routes: a two-line body, an echo of the posted form, a 404, and a body that breaks
        // off after five bytes.
        LocalServer server = new LocalServer()
                .serve("/hello", exchange -> reply(exchange, 200, "Hello\nworld".getBytes(StandardCharsets.UTF_8)))
                .serve("/echo", exchange -> {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) body.write(b);
                    // Any method other than POST gets 405, so this route checks the method as well
                    // as the encoded body.
                    reply(exchange, exchange.getRequestMethod().equals("POST") ? 200 : 405, body.toByteArray());
                })
                .serve("/missing", exchange -> reply(exchange, 404, new byte[0]))
                .serve("/cut", exchange -> {
                    // A length of 0 means a chunked body, so the client learns that the body is
                    // incomplete only when the handler throws before the closing chunk.
                    exchange.sendResponseHeaders(200, 0);
                    exchange.getResponseBody().write("Hello".getBytes(StandardCharsets.UTF_8));
                    exchange.getResponseBody().flush();
                    throw new java.io.IOException("connection lost");
                });
        Http http = new Http();
        // The callback is reached while await runs the main looper, and the test then reads
        // response[0].
        http.setOnHttpCallBackListener(data -> response[0] = data);

        http.get(server.url("/hello"));
        await(() -> response[0] != null);
        assertEquals(0, response[0].code);
        // The two lines arrive joined without their newline: "Hello\nworld" becomes "Helloworld".
        assertEquals("Helloworld", response[0].data);

        response[0] = null;
        HashMap<String, String> form = new HashMap<>();
        // Form encoding turns the space into + and & into %26, so the echoed body is "q=a+b%26c".
        form.put("q", "a b&c");
        http.post(server.url("/echo"), form);
        await(() -> response[0] != null);
        assertEquals("q=a+b%26c", response[0].data);

        response[0] = null;
        http.get(server.url("/missing"));
        await(() -> response[0] != null);
        assertEquals(1, response[0].code);

        // a body cut off mid-way is a failure, not a short success
        response[0] = null;
        http.get(server.url("/cut"));
        await(() -> response[0] != null);
        assertEquals(1, response[0].code);

        response[0] = null;
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, get answers before it returns, so the assertions below need no
        // await.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        http.get(server.url("/hello"));
        assertEquals(1, response[0].code);
        assertEquals("No network connection", response[0].data);
        server.stop();
    }

    @Test
    public void translateGoesThroughTheTranslationServerOrReportsTheError() throws Exception {
        stub = TranslationServer.start();
        // The translate request's plain HTTP now goes through the stub.
        proxy(stub);
        final String[] translated = new String[1];
        final boolean[] failed = new boolean[1];
        GoogleTranslate translate = new GoogleTranslate();
        translate.setOnTranslateCallBackListener(new GoogleTranslate.OnTranslateCallBackListener() {
            public void onTranslateCallBack(String text) {
                translated[0] = text;
            }

            public void onTranslateErrorCallBack() {
                failed[0] = true;
            }
        });
        translate.translate("Good morning. How are you?");
        // The wait ends on either callback, so an error fails the assertion below at once instead
        // of running into the 10 s timeout.
        await(() -> translated[0] != null || failed[0]);
        assertEquals("Good morning. How are you?", translated[0]);

        // The proxy still names the stopped stub's port, so this request cannot connect and must
        // reach onTranslateErrorCallBack.
        stub.stop(0);
        translate.translate("Hi.");
        await(() -> failed[0]);
    }

    @Test
    public void directionsComeStepByStepWithDecodedPolylines() throws Exception {
        stub = DirectionsServer.start();
        proxy(stub);
        UseGoogleMap map = new UseGoogleMap();
        map.setOnGetDirectionListener(data -> response[0] = data);
        map.getDirection(25.0, 121.5, 25.01, 121.52);
        await(() -> response[0] != null);

        assertEquals(0, response[0].code);
        // On success the object field holds the list of steps.
        @SuppressWarnings("unchecked") ArrayList<DirectionData> steps = (ArrayList<DirectionData>) response[0].object;
        assertEquals(2, steps.size());
        assertEquals(1112, steps.get(0).distance);
        assertTrue(steps.get(0).html_instructions.contains("north"));
        assertEquals(new LatLng(25.0, 121.5), steps.get(0).start_location);
        assertEquals(new LatLng(25.01, 121.52), steps.get(1).end_location);
        // The last point of the last step's decoded polyline must match the destination to within
        // 1e-9 degrees.
        LatLng last = steps.get(1).polyline.get(steps.get(1).polyline.size() - 1);
        assertEquals(25.01, last.latitude, 1e-9);
        assertEquals(121.52, last.longitude, 1e-9);

        response[0] = null;
        // Origin and destination are the same point, and the test expects this to come back as
        // code 1.
        map.getDirection(25.0, 121.5, 25.0, 121.5);
        await(() -> response[0] != null);
        assertEquals(1, response[0].code);
    }

    /** The platform geocoder over a one-entry address book. */
    @Implements(Geocoder.class)
    public static class AddressBookGeocoder {
        static final Address TAIPEI_101 = new Address(Locale.US);

        static {
            TAIPEI_101.setAddressLine(0, "No. 7, Section 5, Xinyi Road, Taipei");
            TAIPEI_101.setLatitude(25.0340);
            TAIPEI_101.setLongitude(121.5645);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // A match needs both coordinates within 1e-3 degrees of the entry: (25.0340, 121.5645)
            // gets the address, and (0, 0) gets an empty list.
            boolean near = Math.abs(latitude - TAIPEI_101.getLatitude()) < 1e-3 && Math.abs(longitude - TAIPEI_101.getLongitude()) < 1e-3;
            return near ? Collections.singletonList(TAIPEI_101) : Collections.<Address>emptyList();
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // A name matches when it is a substring of the address line, so "Xinyi Road" finds the
            // entry.
            return TAIPEI_101.getAddressLine(0).contains(locationName) ? Collections.singletonList(TAIPEI_101) : Collections.<Address>emptyList();
        }
    }

    @Test
    @Config(shadows = AddressBookGeocoder.class)
    public void geocodingTurnsAddressesAndCoordinatesIntoEachOther() {
        // The coordinates come back as "lat,lon" in Java's double formatting, so 25.0340 prints as
        // 25.034.
        assertEquals("25.034,121.5645", UseGoogleMap.getLatLon("Xinyi Road").data);
        ResponseData address = UseGoogleMap.getAddress(25.0340, 121.5645);
        assertEquals(0, address.code);
        assertEquals("No. 7, Section 5, Xinyi Road, Taipei", address.data);

        // An empty geocoder result gives code 1 with the text "No data".
        ResponseData none = UseGoogleMap.getAddress(0, 0);
        assertEquals(1, none.code);
        assertEquals("No data", none.data);
    }
}
