/*
 * Public-field holder grouping instruction text, integer duration and distance, start and end
 * LatLng points, and a LatLng list.
 */
package com.synezo.fooldreamlib.classdef;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class DirectionData {
    public String html_instructions;
    public int duration;
    public int distance;
    public LatLng start_location;
    public LatLng end_location;
    public ArrayList<LatLng> polyline;
}
