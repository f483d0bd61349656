/*
 * Converts between JSON array text and ArrayLists of String, Integer or Long. The parsing methods
 * never throw: null or blank input gives an empty list, and on any error they print the stack
 * trace and return what was read so far. The writing methods wrap the list in a JSONArray and
 * return its compact text, such as [1,2,3], or [] for an empty list.
 */
package com.synezo.fooldreamlib;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 轉換json資料
 * conversion json data
 */
public class ConverterJsonData {

    public static ArrayList<String> getStringArray(String json) {
        ArrayList<String> alString = new ArrayList<>();

        if (json != null && !json.trim().equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    alString.add(jsonArray.getString(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return alString;
    }

    public static ArrayList<Integer> getIntegerArray(String json) {
        ArrayList<Integer> alInteger = new ArrayList<>();

        // Example: the text [1,"b",3] yields [1], because reading "b" as an int fails and ends the
        // loop. Text that is not valid JSON, such as [1,2, yields an empty list.
        if (json != null && !json.trim().equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    alInteger.add(jsonArray.getInt(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return alInteger;
    }

    public static ArrayList<Long> getLongArray(String json) {
        ArrayList<Long> alLong = new ArrayList<>();

        if (json != null && !json.trim().equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    alLong.add(jsonArray.getLong(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return alLong;
    }

    public static String getStringByStringArray(ArrayList<String> alString) {
        // The JSONArray copies the list's elements, and toString writes them without spaces.
        JSONArray jsonArray = new JSONArray(alString);
        return jsonArray.toString();
    }

    public static String getStringByIntegerArray(ArrayList<Integer> alInteger) {
        JSONArray jsonArray = new JSONArray(alInteger);
        return jsonArray.toString();
    }

    public static String getStringByLongArray(ArrayList<Long> alLong) {
        JSONArray jsonArray = new JSONArray(alLong);
        return jsonArray.toString();
    }
}
