/*
 * Geocoding and route lookup: two static methods turn coordinates into an address line, or an
 * address into "lat,lng" text, through the platform Geocoder, and an instance method fetches
 * directions JSON over HTTP and hands the parsed steps to a listener. Results travel in
 * ResponseData, where code 0 means success and code 1 carries a message in data. The directions
 * listener is read only when the HTTP callback runs, so it must be set with
 * setOnGetDirectionListener before the response arrives. Each step's encoded polyline is expanded
 * into points by decodePolyline.
 */
package com.synezo.fooldreamlib;

import android.location.Address;
import android.location.Geocoder;

import com.synezo.fooldreamlib.classdef.DirectionData;
import com.synezo.fooldreamlib.classdef.ResponseData;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * use google map
 */
public class UseGoogleMap {
    /**
     * Receives every directions outcome, success or failure, so implementations check code before
     * reading object.
     */
    public interface OnGetDirectionListener {
        void onGetDirection(ResponseData responseData);
    }

    /**
     * Read inside the HTTP callback, not when getDirection is called.
     */
    private OnGetDirectionListener onGetDirectionListener;

    /**
     * 取得地址
     * @param latitude     緯度
     * @param longitude    經度
     * @return             ResponseData
     */
    public static ResponseData getAddress(double latitude, double longitude) {
        ResponseData responseData = new ResponseData();
        // Needs CommonValue.context to be set beforehand; the default locale decides the address
        // language.
        Geocoder geocoder = new Geocoder(CommonValue.context, Locale.getDefault());
        try {
            // Asks for at most one result.
            List<Address> lstAddress = geocoder.getFromLocation(latitude, longitude, 1);

            if (!Geocoder.isPresent()) {
                responseData.code = 1;
                responseData.data = "Sorry! Geocoder service not Present.";
            } else {
                // An empty list means no match and yields code 1 with the no-data resource string.
                if (lstAddress.size() > 0) {
                    responseData.code = 0;
                    responseData.data = lstAddress.get(0).getAddressLine(0);
                } else {
                    responseData.code = 1;
                    responseData.data = GetResource.getString("synezo_no_data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseData.code = 1;
            // Any exception becomes code 1 with the exception's message, which can be null.
            responseData.data = e.getMessage();
        }

        return responseData;
    }

    /**
     * 取得經緯度
     * @param address   地址
     * @return          ResponseData
     */
    public static ResponseData getLatLon(String address) {
        ResponseData responseData = new ResponseData();
        Geocoder geocoder = new Geocoder(CommonValue.context, Locale.getDefault());
        try {
            List<Address> lstAddress = geocoder.getFromLocationName(address, 1);

            if (!Geocoder.isPresent()) {
                responseData.code = 1;
                responseData.data = "Sorry! Geocoder service not Present.";
            } else {
                if (lstAddress.size() > 0) {
                    responseData.code = 0;
                    // The pair is joined with a comma and no space, e.g. "25.03,121.56", so
                    // callers split on ",".
                    responseData.data = lstAddress.get(0).getLatitude() + "," + lstAddress.get(0).getLongitude();
                } else {
                    responseData.code = 1;
                    responseData.data = GetResource.getString("synezo_no_data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseData.code = 1;
            responseData.data = e.getMessage();
        }

        return responseData;
    }

    /**
     * get direction from tow point
     * @param startLat startLat
     * @param startLon startLon
     * @param endLat endLat
     * @param endLon endLon
     */
    public void getDirection(double startLat, double startLon, double endLat, double endLon) {
        // Coordinates are inserted in Java's double-to-string form, so 25.0 appears as "25.0"; the
        // language is fixed to zh-TW.
        String url = "http://maps.google.com/maps/api/directions/json?origin=" + startLat + "," + startLon + "&destination=" + endLat + "," + endLon + "&language=zh-TW&sensor=true";
        Http http = new Http();
        http.setOnHttpCallBackListener(new Http.OnHttpCallBackListener() {
            @Override
            public void onHttpCallBack(ResponseData responseData) {
                // Only code 0 is parsed; any other code is passed to the listener unchanged.
                if (responseData.code == 0) {
                    ArrayList<DirectionData> directionDatas = new ArrayList<>();
                    try {
                        final JSONObject json = new JSONObject(responseData.data);
                        JSONArray routeArray = json.getJSONArray("routes");
                        // Only the first route and its first leg are used; a response with no
                        // routes throws here and is reported as code 1 with the JSON error
                        // message.
                        JSONArray legArray = routeArray.getJSONObject(0).getJSONArray("legs");
                        JSONArray stepArray = legArray.getJSONObject(0).getJSONArray("steps");

                        for(int i = 0; i < stepArray.length(); i++) {
                            DirectionData directionData = new DirectionData();
                            // distance and duration come from the numeric value fields, not the
                            // display text.
                            directionData.distance = stepArray.getJSONObject(i).getJSONObject("distance").getInt("value");
                            directionData.duration = stepArray.getJSONObject(i).getJSONObject("duration").getInt("value");
                            directionData.html_instructions = stepArray.getJSONObject(i).getString("html_instructions");
                            directionData.polyline = decodePolyline(stepArray.getJSONObject(i).getJSONObject("polyline").getString("points"));

                            JSONObject obj = stepArray.getJSONObject(i).getJSONObject("end_location");
                            // end_location is read before start_location; both become LatLng from
                            // their lat and lng fields.
                            directionData.end_location = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
                            obj = stepArray.getJSONObject(i).getJSONObject("start_location");
                            directionData.start_location = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));

                            directionDatas.add(directionData);
                        }

                        // The parsed list rides on the same ResponseData in object, while data
                        // still holds the raw JSON text.
                        responseData.object = directionDatas;

                        if (onGetDirectionListener != null)
                            onGetDirectionListener.onGetDirection(responseData);
                    } catch (Exception e) {
                        // Parse failures reuse the response object, replacing the JSON in data
                        // with the error message.
                        responseData.code = 1;
                        responseData.data = e.getMessage();
                        if (onGetDirectionListener != null)
                            onGetDirectionListener.onGetDirection(responseData);
                    }
                } else {
                    if (onGetDirectionListener != null)
                        onGetDirectionListener.onGetDirection(responseData);
                }
            }
        });
        // Results reach the caller only through the listener; this method itself returns nothing.
        http.get(url);
    }

    /**
     * Expands encoded polyline text into points: each character minus 63 gives 5 data bits plus a
     * continuation bit worth 32, and decoded values alternate latitude then longitude as deltas
     * from the previous point.
     */
    private ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> polylineList = new ArrayList<>();
        int lat = 0;
        int lng = 0;
        int index = 0;
        int len = encoded.length();

        while(index < len) {
            int shift = 0;
            int result = 0;
            int b;

            do {
                b = encoded.charAt(index++) - 63;
                // Chunks are least-significant first: the first character fills bits 0-4, the next
                // bits 5-9, and so on until a chunk below 32 ends the value.
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            // The lowest bit holds the sign: result 4 decodes to 2, result 3 to ~1 = -2.
            int num = (result & 1) != 0 ? (~(result >> 1)) : (result >> 1);
            // Values are deltas, so lat keeps the running total in units of 1e-5 degrees.
            lat += num;
            shift = 0;
            result = 0;

            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);

            num = (result & 1) != 0 ? (~(result >> 1)) : (result >> 1);
            lng += num;
            // Dividing by 100000.0 restores degrees, e.g. a running total of 2503000 gives 25.03.
            LatLng p = new LatLng(lat / 100000.0D, lng / 100000.0D);
            polylineList.add(p);
        }

        return polylineList;
    }

    /**
     * Replaces any earlier listener; it must be set before the HTTP response arrives to receive
     * that result.
     */
    public void setOnGetDirectionListener(OnGetDirectionListener onGetDirectionListener) {
        this.onGetDirectionListener = onGetDirectionListener;
    }
}
