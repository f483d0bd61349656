/*
 * Converts between WGS84 longitude/latitude and TWD97 transverse Mercator plane coordinates. It
 * uses series expansions on the ellipsoid given by the two semi-axes, with a central meridian of
 * 121°E, a scale of 0.9999, a false easting of 250000 m and no false northing. The
 * degree-minute-second entry points only convert to or from decimal degrees and delegate to the
 * decimal-degree methods. The TWD67/TWD97 shifts are instance methods because their coefficients
 * are instance fields. Static helpers also estimate a polygon's area on a sphere and the
 * great-circle distance between two points.
 */
package com.synezo.fooldreamlib;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CoordinateTransform {

    /* WGS84 Parameters */
    private static double semiMajorAxis = 6378137.000;
    /**
     * No flattening is stored: the eccentricities and the third flattening N are recomputed from
     * these two axes on every call.
     */
    private static double semiMinorAxis = 6356752.314245;

	 /* TWD97 Parameters */
    private static double centralLon = 2.111848394913139; // central meridian 121°E in radians
    private static double scaleFactor = 0.9999;
    /**
     * Added to every forward easting and subtracted before the inverse, so a point on the central
     * meridian maps to x = 250000.
     */
    private static int falseEasting = 250000;

    /* TWD67 轉換 TWD97 系數 */
    private double coefficientA = 0.00001549;
    /**
     * Each coefficient multiplies an input coordinate, so the shift grows with position; at a
     * coordinate of 2,500,000 m, coefficientA alone contributes about 38.7 m.
     */
    private double coefficientB = 0.000006521;

    /**
     * 由度分秒(WGS84) 轉 平面直角坐標(TWD97)
     */
    public static double[] transformWGS84DMSToTWD97(int lonD, int lonM, int lonS, int latD, int latM, int latS) {
        // Seconds are whole ints, so sub-second precision cannot be passed in; 121°30'0" becomes
        // 121.5. Longitude comes before latitude here and in the result.
        double lon = lonD + (lonM / 60.0) + (lonS / 3600.0), lat = latD + (latM / 60.0) + (latS / 3600.0);
        return transformWGS84LonLatToTWD97(lon, lat);
    }

    /**
     * 由經緯度(WGS84) 轉 平面直角坐標(TWD97)
     */
    public static double[] transformWGS84LonLatToTWD97(double lon, double lat) {
        double longitudeRadian = lon / 180 * Math.PI;
        double latitudeRadian = lat / 180 * Math.PI;

        double eccentricity = Math.pow(1 - Math.pow(semiMinorAxis, 2) / Math.pow(semiMajorAxis, 2), 0.5); // 第一偏心率
        double eccentricity2 = Math.pow(eccentricity, 2) / (1 - Math.pow(eccentricity, 2));   // 第二偏心率，e'2
        // N is the third flattening, the small parameter of the meridian-arc series A to E below.
        double N = (semiMajorAxis - semiMinorAxis) / (semiMajorAxis + semiMinorAxis);
        double r2 = semiMajorAxis / Math.pow(1.0 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(latitudeRadian), 2), 0.5);// 垂直卯酉線曲率半徑


        double A = semiMajorAxis * (1 - N + 5.0 * (Math.pow(N, 2) - Math.pow(N, 3)) / 4.0 + 81.0 * (Math.pow(N, 4) - Math.pow(N, 5)) / 64.0);
        double B = 3.0 * semiMajorAxis * N / 2.0 * (1 - N + 7.0 * (Math.pow(N, 2) - Math.pow(N, 3)) / 8.0 + 55.0 * (Math.pow(N, 4) - Math.pow(N, 5)) / 64.0);
        double C = 15.0 * semiMajorAxis * Math.pow(N, 2) / 16.0 * (1 - N + 3.0 * (Math.pow(N, 2) - Math.pow(N, 3)) / 4.0);
        double D = 35.0 * semiMajorAxis * Math.pow(N, 3) / 48.0 * (1 - N + 11.0 * (Math.pow(N, 2) - Math.pow(N, 3)) / 16.0);
        double E = 315.0 * semiMajorAxis * Math.pow(N, 4) / 51.0 * (1 - N);
        // S is the meridian arc length from the equator to this latitude, in metres; at latitude 0
        // every term is zero, so S is 0.
        double S = A * latitudeRadian - B * Math.sin(2 * latitudeRadian) + C * Math.sin(4 * latitudeRadian) - D * Math.sin(6 * latitudeRadian) + E * Math.sin(8 * latitudeRadian);

        double K1 = S * scaleFactor;
        // q is the longitude offset from 121°E in radians; on that meridian it is 0, so the
        // northing reduces to K1 and the easting to exactly falseEasting.
        double q = longitudeRadian - centralLon;
        double K2 = scaleFactor * r2 * Math.sin(2 * latitudeRadian) / 4;
        double K3 = scaleFactor * r2 * Math.sin(latitudeRadian)
                * Math.pow(Math.cos(latitudeRadian), 3)
                / 24.0 * (5.0 - Math.pow(Math.tan(latitudeRadian), 2)
                + 9.00 * eccentricity2 * Math.pow(Math.cos(latitudeRadian), 2)
                + 4.0 * Math.pow(eccentricity2, 2) * Math.pow(Math.cos(latitudeRadian), 4));
        // Only even powers of q appear, so points at equal offsets east and west of the central
        // meridian get the same northing.
        double northing = K1 + Math.pow(q, 2) * K2 + Math.pow(q, 4) * K3;

        double K4 = scaleFactor * r2 * Math.cos(latitudeRadian);
        double K5 = scaleFactor * r2 * Math.pow(Math.cos(latitudeRadian), 3) / 6.0 * (1 - Math.pow(Math.tan(latitudeRadian), 2) + Math.pow(Math.cos(latitudeRadian), 2) * eccentricity2);
        // Odd powers of q make the easting symmetric about 250000: a point west of 121°E gets x
        // below 250000.
        double easting = (K4 * q + Math.pow(q, 3) * K5 + falseEasting);

        return new double[]{easting, northing};
    }

    /**
     * 由平面直角坐標(TWD97) 轉 度分秒(WGS84)
     */
    public static String transformTWD97ToWGS84DMS(double x, double y) {
        // Degrees, minutes and seconds come from truncating casts, not rounding: (121.5, 23.75)
        // gives 121°30'0",23°45'0", and any fraction of a second is dropped.
        double[] LonLat = transformTWD97ToWGS84LonLat(x, y);
        int lonD = (int) LonLat[0];
        int lonM = (int) ((LonLat[0] - lonD) * 60);
        int lonS = (int) (((LonLat[0] - lonD) * 60 - lonM) * 60);

        int latD = (int) LonLat[1];
        int latM = (int) ((LonLat[1] - latD) * 60);
        int latS = (int) (((LonLat[1] - latD) * 60 - latM) * 60);

        // Longitude comes first, and the two parts are joined by a comma with no space.
        return lonD + "°" + lonM + "'" + lonS + "\"" + "," + latD + "°" + latM + "'" + latS + "\"";
    }

    /**
     * 由平面直角坐標(TWD97) 轉 經緯度(WGS84)
     * <br>FE => false easting
     * <br>FN => false northing
     */
    public static double[] transformTWD97ToWGS84LonLat(double x, double y) {
        double FE = falseEasting; // 東西偏移 => (easting + FE)
        double FN = 0; // 南北偏移 => northing + FN
        double eccentricity = Math.pow(1 - Math.pow(semiMinorAxis, 2) / Math.pow(semiMajorAxis, 2), 0.5);
        double longitude;
        double latitude;

        // Removes the false easting, and removes the 0.9999 scale from the northing, before
        // inverting; x = 250000 gives easting 0, hence D = 0 and a longitude of exactly 121°.
        double easting = (x - FE);
        double northing = (y - FN) / scaleFactor;
        // M divides the unscaled northing by the ellipsoid's meridian-arc factor, giving an angle
        // in radians that the J series turns into the footpoint latitude.
        double M = northing / (semiMajorAxis * (1 - Math.pow(eccentricity, 2) / 4 - 3 * Math.pow(eccentricity, 4) / 64 - 5 * Math.pow(eccentricity, 6) / 256));

        double e1 = (1 - Math.pow((1 - Math.pow(eccentricity, 2)), 0.5)) / (1 + Math.pow((1 - Math.pow(eccentricity, 2)), 0.5));
        double J1 = (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32);
        double J2 = (21 * Math.pow(e1, 2) / 16 - 55 * Math.pow(e1, 4) / 32);
        double J3 = (151 * Math.pow(e1, 3) / 96);
        double J4 = (1097 * Math.pow(e1, 4) / 512);
        // The footpoint latitude is the latitude on the central meridian whose arc length matches
        // the northing; the Q terms below pull it toward the point's latitude as D grows.
        double FootprintLatitude = M + J1 * Math.sin(2 * M) + J2 * Math.sin(4 * M) + J3 * Math.sin(6 * M) + J4 * Math.sin(8 * M);

        double C1 = Math.pow(Math.pow(eccentricity * semiMajorAxis / semiMinorAxis, 2) * Math.cos(FootprintLatitude), 2);
        double C2 = Math.pow(Math.tan(FootprintLatitude), 2);
        double R1 = semiMajorAxis * (1 - Math.pow(eccentricity, 2)) / Math.pow((1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(FootprintLatitude), 2)), 1.5);
        double N1 = semiMajorAxis / Math.pow(1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(FootprintLatitude), 2), 0.5);

        // D is the easting measured in units of the scaled prime-vertical radius; the latitude
        // correction uses its even powers and the longitude its odd powers.
        double D = easting / (N1 * scaleFactor);
        double B3 = N1 * Math.tan(FootprintLatitude) / R1;

        double Q1 = Math.pow(D, 2) / 2;
        double Q2 = (5 + 3 * C2 + 10 * C1 - 4 * Math.pow(C1, 2) - 9 * Math.pow(eccentricity * semiMajorAxis / semiMinorAxis, 2)) * Math.pow(D, 4) / 24;
        double Q3 = (61 + 90 * C2 + 298 * C1 + 45 * Math.pow(C2, 2) - 3 * Math.pow(C1, 2) - 252 * Math.pow(eccentricity * semiMajorAxis / semiMinorAxis, 2)) * Math.pow(D, 6) / 720;

        latitude = FootprintLatitude - B3 * (Q1 - Q2 + Q3);

        double S1 = (1 + 2 * C2 + C1) * Math.pow(D, 3) / 6;
        double S2 = (5 - 2 * C1 + 28 * C2 - 3 * Math.pow(C1, 2) + 8 * Math.pow(eccentricity * semiMajorAxis / semiMinorAxis, 2) + 24 * Math.pow(C2, 2)) * Math.pow(D, 5) / 120;
        // Dividing by the cosine of the footpoint latitude widens the longitude offset as latitude
        // increases.
        longitude = centralLon + (D - S1 + S2) / Math.cos(FootprintLatitude);

        // Both values go back to degrees and are returned longitude first, the same order the
        // forward method takes.
        longitude = longitude * 180 / Math.PI;
        latitude = latitude * 180 / Math.PI;

        return new double[]{longitude, latitude};
    }


    /*******************
     * TWD67 轉換 TWD97
     *******************/
    public double[] transformTWD67ToTWD97(double x, double y) {
        double newX, newY;
        // Fixed offsets of 807.8 and -248.6 plus small terms proportional to both inputs; (0, 0)
        // maps to (807.8, -248.6).
        newX = 807.8 + x + (coefficientA * x) + (coefficientB * y);
        newY = y - 248.6 + (coefficientA * y) + (coefficientB * x);

        // Builds a BigDecimal from the exact binary double and rounds it half-up to centimetres;
        // 1.005 can end at 1.0 because its double lies just below 1.005.
        newX = new BigDecimal(newX).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        newY = new BigDecimal(newY).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        double[] TWD97 = {newX, newY};
        return TWD97;
    }

    /*******************
     * TWD97 轉換  TWD67
     *******************/
    public double[] transformTWD97ToTWD67(double x, double y) {
        double newX, newY;
        // Mirrors the TWD67-to-TWD97 formula with every sign flipped; here the coefficient terms
        // are evaluated on the TWD97 inputs.
        newX = x - 807.8 - (coefficientA * x) - (coefficientB * y);
        newY = y + 248.6 - (coefficientA * y) - (coefficientB * x);

        newX = new BigDecimal(newX).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        newY = new BigDecimal(newY).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        double[] TWD67 = {newX, newY};
        return TWD67;
    }

    public static double calculateAreaOfGPSPolygonOnEarthInSquareMeters(final ArrayList<LatLng> locations) {
        // Uses a mean Earth radius of 6371000 m, whereas getDistance uses the WGS84 semi-major
        // axis.
        return calculateAreaOfGPSPolygonOnSphereInSquareMeters(locations, 6371000);
    }

    private static double calculateAreaOfGPSPolygonOnSphereInSquareMeters(final ArrayList<LatLng> locations, final double radius) {
        // Fewer than three points enclose no area, so the result is 0.
        if (locations.size() < 3) {
            return 0;
        }
        final double diameter = radius * 2;
        final double circumference = diameter * Math.PI;
        ArrayList<Double> listY = new ArrayList<>();
        ArrayList<Double> listX = new ArrayList<>();
        ArrayList<Double> listArea = new ArrayList<>();

        // calculate segment x and y in degrees for each point
        final double latitudeRef = locations.get(0).latitude;
        final double longitudeRef = locations.get(0).longitude;
        // Each later point is projected to metres east (x) and north (y) of the first point, which
        // becomes the origin and is not stored; n points give n-1 list entries.
        for (int i = 1; i < locations.size(); i++) {
            final double latitude = locations.get(i).latitude;
            final double longitude = locations.get(i).longitude;
            // One degree of latitude is circumference/360, about 111,195 m on this radius.
            listY.add(calculateYSegment(latitudeRef, latitude, circumference));
            Log.d("aaaaaaaaaaaa", String.format("Y %s: %s", listY.size() - 1, listY.get(listY.size() - 1)));
            listX.add(calculateXSegment(longitudeRef, longitude, latitude, circumference));
            Log.d("aaaaaaaaaaaa", String.format("X %s: %s", listX.size() - 1, listX.get(listX.size() - 1)));
        }

        // calculate areas for each triangle segment
        for (int i = 1; i < listX.size(); i++) {
            // Shoelace sum with the first point at the origin: each consecutive pair and the
            // origin form a triangle, and the closing triangles through the origin have zero area,
            // so no wrap-around term is needed.
            double x1 = listX.get(i - 1);
            double y1 = listY.get(i - 1);
            double x2 = listX.get(i);
            double y2 = listY.get(i);
            listArea.add(calculateAreaInSquareMeters(x1, x2, y1, y2));
            Log.d("aaaaaaaaaaaa", String.format("area %s: %s", listArea.size() - 1, listArea.get(listArea.size() - 1)));
        }

        // sum areas of all triangle segments
        double areasSum = 0;
        // The triangle areas are signed and are negative where a pair turns counter-clockwise
        // about the origin, so the sign of the total follows the point order; only its magnitude
        // is returned.
        for (Double area : listArea) areasSum = areasSum + area;
        // get absolute value of area, it can't be negative
        return Math.abs(areasSum);
    }

    private static double calculateAreaInSquareMeters(double x1, double x2, double y1, double y2) {
        // Half the 2D cross product in this argument order: (10,0) then (0,10) gives (0*0 -
        // 10*10)/2 = -50.
        return (y1 * x2 - x1 * y2) / 2;
    }

    private static double calculateYSegment(final double latitudeRef, final double latitude, final double circumference) {
        // The latitude difference in degrees times the metres per degree.
        return (latitude - latitudeRef) * circumference / 360.0;
    }

    private static double calculateXSegment(final double longitudeRef, final double longitude, final double latitude, final double circumference) {
        // East-west metres shrink with the cosine of this point's own latitude, not the reference
        // latitude; at 60° a degree of longitude is half its equatorial length.
        return (longitude - longitudeRef) * circumference * Math.cos(Math.toRadians(latitude)) / 360.0;
    }

    /**
     * <br>計算兩點距離，兩點座標均為 東經,北緯
     */
    public static double getDistance(LatLng latLng1, LatLng latLng2) {
        // Reorders the LatLng fields into the longitude-first argument order.
        return getDistance(latLng1.longitude, latLng1.latitude, latLng2.longitude, latLng2.latitude);
    }

    public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
        double xlat1 = Math.PI * latitude1 / 180;
        double xlong1 = Math.PI * longitude1 / 180;
        double xlat2 = Math.PI * latitude2 / 180;
        double xlong2 = Math.PI * longitude2 / 180;

        double R = semiMajorAxis;
        // Haversine formula: the central angle between the points times R, where R is the WGS84
        // semi-major axis, gives metres.
        double delta = 2.0 * Math.asin
                (
                        Math.sqrt
                                (
                                        Math.pow(Math.sin((xlat1 - xlat2) / 2.0), 2)
                                                + Math.cos(xlat1) * Math.cos(xlat2) * Math.pow(Math.sin((xlong1 - xlong2) / 2.0), 2)
                                )
                ) * R;

        //四舍五入（保留四位小数）
        return Math.round(delta * 10000) / 10000.0;
    }

}
