/*
 * Unit tests, run under Robolectric, that fix the exact outputs of the library's static data
 * helpers: JSON array conversion, JSON-to-object mapping, string-based XML extraction, time
 * formatting and time ranges, coordinate datum conversion with area and distance, and YouTube
 * format equality. Each test feeds literal input straight into a helper and compares the result,
 * so the tests share no state. The time checks are the exception: they build timestamps relative
 * to the current clock through the ago helper.
 */
package com.synezo.fooldreamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.synezo.fooldreamlib.youtube.Format;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void jsonArraysConvertBothWays() {
        assertEquals(Arrays.asList("a", "b"), ConverterJsonData.getStringArray("[\"a\",\"b\"]"));
        // Integer parsing accepts numeric strings and truncates decimals, so "2" becomes 2 and 3.7
        // becomes 3.
        assertEquals(Arrays.asList(1, 2, 3), ConverterJsonData.getIntegerArray("[1,\"2\",3.7]"));
        assertEquals(Arrays.asList(12345678901L), ConverterJsonData.getLongArray("[12345678901]"));
        // Blank, null and malformed input each give an empty list rather than an exception.
        assertTrue(ConverterJsonData.getIntegerArray(" ").isEmpty());
        assertTrue(ConverterJsonData.getStringArray(null).isEmpty());
        // An element that cannot be parsed ends the conversion but keeps what came before it, so
        // only the 1 survives from [1,"x",3].
        assertEquals(Arrays.asList(1), ConverterJsonData.getIntegerArray("[1,\"x\",3]"));
        assertTrue(ConverterJsonData.getLongArray("[1,").isEmpty());
        assertEquals("[1,7]", ConverterJsonData.getStringByIntegerArray(new ArrayList<>(Arrays.asList(1, 7))));
        assertEquals("[\"a b\"]", ConverterJsonData.getStringByStringArray(new ArrayList<>(Arrays.asList("a b"))));
        assertEquals("[5]", ConverterJsonData.getStringByLongArray(new ArrayList<>(Arrays.asList(5L))));
    }

    /**
     * Plain target type for the mapping tests; a field absent from the JSON keeps its default,
     * such as age 0 or a null name.
     */
    static class Person {
        String name;
        int age;
    }

    @Test
    public void gsonTurnsJsonIntoObjectsAndBack() throws Exception {
        Person person = ParseJson.transformJsonToClass("{\"name\":\"Ann\",\"age\":30}", Person.class);
        assertEquals("Ann", person.name);
        assertEquals(30, ParseJson.transformJsonToClass(new JSONObject("{\"age\":30}"), Person.class).age);
        ArrayList<Person> people = ParseJson.transformJsonToArray("[{\"name\":\"Ann\"},{\"name\":\"Bo\"}]", Person[].class);
        // The returned list has to be growable, because adding to a fixed-size list would throw
        // here.
        people.add(person);
        assertEquals("Bo", people.get(1).name);
        assertEquals(1, ParseJson.transformJsonToArray(new JSONArray("[{\"age\":1}]"), Person[].class).size());
        // The serialized text follows field declaration order, name before age.
        assertEquals("{\"name\":\"Ann\",\"age\":30}", ParseJson.transformObjectToJson(person));
    }

    @Test
    public void xmlElementsAttributesAndValues() {
        // The prolog and CRLF sit before the root element, so the element search has to look past
        // them.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\r\n<list><item id=\"1\">A</item><item id=\"2\">B</item><pt x=\"3\"/><pt x=\"4\"/></list>";
        // With the self-closing flag off, each match runs from the opening tag through its closing
        // tag, attributes included.
        assertEquals(Arrays.asList("<item id=\"1\">A</item>", "<item id=\"2\">B</item>"), XMLParse.parseXML(xml, "item", false));
        ArrayList<String> points = XMLParse.parseXML(xml, "pt", true);
        assertEquals(Arrays.asList("<pt x=\"3\"/>", "<pt x=\"4\"/>"), points);
        assertEquals("4", XMLParse.getTagValue(points.get(1), "x"));
        // A missing attribute yields an empty string, not null.
        assertEquals("", XMLParse.getTagValue(points.get(1), "y"));
        // a self-closing element found after another one ends at its own "/>"
        assertEquals(Arrays.asList("<sound name=\"a\"/>", "<sound name=\"b\"/>"),
                XMLParse.parseXML("<settings snooze=\"10\"/><sound name=\"a\"/><sound name=\"b\"/>", "sound", true));
        // Only the text between the first pair of matching tags is returned.
        assertEquals("A", XMLParse.getXmlValue(xml, "item"));
        // A tag that never occurs yields null, unlike the empty string from the attribute lookup.
        assertNull(XMLParse.parseXML(xml, "none", false));
    }

    /**
     * Returns now minus amount units of the given Calendar field; for example,
     * ago(Calendar.MINUTE, 30) is half an hour before the call.
     */
    private static long ago(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, -amount);
        return calendar.getTimeInMillis();
    }

    @Test
    public void timesAsTextAndTheirRanges() {
        assertTrue(TimeFormat.isInHour(ago(Calendar.MINUTE, 30)));
        assertFalse(TimeFormat.isInHour(ago(Calendar.HOUR_OF_DAY, 2)));
        assertTrue(TimeFormat.isToday(TimeFormat.getNowTimeInMillis()));
        assertFalse(TimeFormat.isToday(ago(Calendar.DATE, 2)));
        // The 25-hour and 23-hour values sit on either side of the 24-hour boundary.
        assertTrue(TimeFormat.isOver24(ago(Calendar.HOUR_OF_DAY, 25)));
        assertFalse(TimeFormat.isOver24(ago(Calendar.HOUR_OF_DAY, 23)));
        assertTrue(TimeFormat.isSameYear(TimeFormat.getNowTimeInMillis()));
        // 400 days back always lands in an earlier year, whatever today's date is.
        assertFalse(TimeFormat.isSameYear(ago(Calendar.DATE, 400)));

        Calendar day = Calendar.getInstance();
        // set keeps the current seconds and milliseconds, which is harmless because every format
        // checked below stops at minutes.
        day.set(2024, Calendar.MARCH, 5, 7, 8);
        long time = TimeFormat.getTimeInMillis(day);
        assertEquals("07:08", TimeFormat.getHourMinute(time));
        assertEquals("2024/03/05", TimeFormat.getDate(time));
        assertEquals("2024/03/05 07:08", TimeFormat.getDateTime(time));
        // 5 March 2024 was a Tuesday, and the weekday prints as an English three-letter
        // abbreviation.
        assertEquals("2024/03/05 (Tue)", TimeFormat.getDateAndWeek(time));

        // 30 seconds gets the under-one-minute label, and 5 minutes gets a minute count.
        assertEquals("1分鐘內", TimeFormat.getTimeDifferenceString(ago(Calendar.SECOND, 30)));
        assertEquals("5分鐘前", TimeFormat.getTimeDifferenceString(ago(Calendar.MINUTE, 5)));
        assertEquals("3小時前", TimeFormat.getTimeDifferenceString(ago(Calendar.HOUR_OF_DAY, 3)));
        // 50 hours is two full days plus two hours, so the day count truncates to 2.
        assertEquals("2天前", TimeFormat.getTimeDifferenceString(ago(Calendar.HOUR_OF_DAY, 50)));
        // A time older than the day range falls back to the plain date.
        assertEquals("2024/03/05", TimeFormat.getTimeDifferenceString(time));

        // The result is the month difference: (2024 - 2023) * 12 + (2 - 11) = 3, and the reverse
        // order gives a negative count, such as 3 - 5 = -2.
        assertEquals(3, TimeFormat.getCalendarCompareTo(2023, 11, 2024, 2));
        assertEquals(-2, TimeFormat.getCalendarCompareTo(2024, 5, 2024, 3));
        assertEquals(0, TimeFormat.getCalendarCompareTo(2024, 5, 2024, 5));
    }

    @Test
    public void coordinatesConvertBetweenDatumsAndMeasure() {
        double[] meridian = CoordinateTransform.transformWGS84LonLatToTWD97(121, 0);
        // On the equator at longitude 121 the projection gives easting 250000 and northing 0.
        assertEquals(250000, meridian[0], 1e-6);
        assertEquals(0, meridian[1], 1e-6);
        // there and back again lands where it started
        double[] twd97 = CoordinateTransform.transformWGS84LonLatToTWD97(121.5, 25.0);
        double[] back = CoordinateTransform.transformTWD97ToWGS84LonLat(twd97[0], twd97[1]);
        assertEquals(121.5, back[0], 1e-6);
        assertEquals(25.0, back[1], 1e-6);
        // 30 minutes 36 seconds is 30.6 / 60 = 0.51 degrees, so the DMS entry must produce exactly
        // the same output as the decimal one.
        assertEquals(Arrays.toString(CoordinateTransform.transformWGS84LonLatToTWD97(121.51, 25.0)),
                Arrays.toString(CoordinateTransform.transformWGS84DMSToTWD97(121, 30, 36, 25, 0, 0)));
        double[] dms = CoordinateTransform.transformWGS84LonLatToTWD97(121 + 30 / 60.0 + 45.5 / 3600, 25 + 45.5 / 3600);
        // Seconds of 45.5 come back as a whole 45, and a zero minute part still prints as 0'.
        assertEquals("121°30'45\",25°0'45\"", CoordinateTransform.transformTWD97ToWGS84DMS(dms[0], dms[1]));

        CoordinateTransform transform = new CoordinateTransform();
        double[] shifted = transform.transformTWD67ToTWD97(250000, 2500000);
        // The TWD67 to TWD97 shift at this point is about +827.975 m east and -208.24 m north.
        assertEquals(250827.975, shifted[0], 0.01);
        assertEquals(2499791.76, shifted[1], 0.01);
        double[] unshifted = transform.transformTWD97ToTWD67(shifted[0], shifted[1]);
        // The reverse step is checked only to 0.1 m, a wider tolerance than the forward step.
        assertEquals(250000, unshifted[0], 0.1);
        assertEquals(2500000, unshifted[1], 0.1);

        ArrayList<LatLng> square = new ArrayList<>(Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.01), new LatLng(0.01, 0.01), new LatLng(0.01, 0)));
        // A 0.01-degree square at the equator is about 1111.949 m on each side, so its area is
        // about 1236430 m², checked within 100 m².
        assertEquals(1111.949 * 1111.949, CoordinateTransform.calculateAreaOfGPSPolygonOnEarthInSquareMeters(square), 100);
        // Two points enclose nothing, so the area is exactly 0.
        assertEquals(0, CoordinateTransform.calculateAreaOfGPSPolygonOnEarthInSquareMeters(new ArrayList<>(square.subList(0, 2))), 0);
        // One degree of latitude comes to 111319.49 m, which is one degree of arc on a sphere of
        // radius 6378137 m.
        assertEquals(111319.4908, CoordinateTransform.getDistance(new LatLng(25, 121), new LatLng(26, 121)), 1e-4);
    }

    @Test
    public void youtubeFormatsCompareByTheirId() {
        // The id is the number before the slash in the format text.
        Format format = new Format("22/1280x720");
        assertEquals(22, format.getId());
        assertTrue(format.equals(new Format(22)));
        assertFalse(format.equals(new Format(18)));
        // Equality compares ids only and rejects other types, even a string holding the same
        // number.
        assertFalse(format.equals("22"));
    }
}
