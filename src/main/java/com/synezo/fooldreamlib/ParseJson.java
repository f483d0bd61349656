/*
 * Thin wrappers over Gson that turn JSON text, or an org.json JSONObject or JSONArray by way of
 * its toString, into an object of the given class or an ArrayList, and turn any object back into
 * JSON. Each call builds a new Gson.
 */
package com.synezo.fooldreamlib;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJson {

    public static <T> T transformJsonToClass(String aJsonString, Class<T> aClass) {
        return new Gson().fromJson(aJsonString, aClass);
    }

    public static <T> T transformJsonToClass(JSONObject aData, Class<T> aClass) {
        return new Gson().fromJson(aData.toString(), aClass);
    }

    public static <T> ArrayList<T> transformJsonToArray(String aJsonString, Class<T[]> aClass) {
        return new ArrayList<T>(Arrays.asList(new Gson().fromJson(aJsonString, aClass)));
    }

    public static <T> ArrayList<T> transformJsonToArray(JSONArray aData, Class<T[]> aClass) {
        return new ArrayList<T>(Arrays.asList(new Gson().fromJson(aData.toString(), aClass)));
    }

    public static String transformObjectToJson(Object aObject) {
        return new Gson().toJson(aObject);
    }

}
