/*
 * Typed read and write wrappers over Android SharedPreferences, with one pair per type: string,
 * boolean, int, long and float. Every method first requires the static CommonValue.context and
 * throws RuntimeException if it is unset. It then opens the named preference file in private mode,
 * so a value reads back only under the same file name, key and type it was saved with. Writes go
 * through commit(), which stores the change synchronously before returning.
 */
package com.synezo.fooldreamlib;

import android.content.Context;
import android.content.SharedPreferences;

public class UseSharedPreference {

    /**
     * @category 读取SharedPreference string
     * @param preferenceName SharedPreference名字
     * @param preferenceKey SharedPreference key
     */
    public static String readSharedPreferenceString(String preferenceName,String preferenceKey) {
        // This guard is repeated in every method here, so a missing init gives a clear message
        // instead of a NullPointerException on the next line.
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // A missing key yields the empty string, so a stored empty string and an absent key look
        // the same to the caller; the three-argument overload can tell them apart.
        return sharedPreferences.getString(preferenceKey, "");
    }
    public static String readSharedPreferenceString(String preferenceName,String preferenceKey,String defaultValue) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // If the key holds a value of another type, getString throws ClassCastException rather
        // than returning defaultValue.
        return sharedPreferences.getString(preferenceKey, defaultValue);
    }
    /**
     * @category 保存SharedPreference string
     * @param preferenceName SharedPreference名字
     * @param preferenceKey SharedPreference key
     * @param value 值
     */
    public static void saveSharedPreferenceString(String preferenceName,String preferenceKey,String value) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // commit() blocks until the edit is written; saving the same key again simply overwrites
        // the earlier value.
        sharedPreferences.edit().putString(preferenceKey, value).commit();
    }

    public static boolean readSharedPreferenceBoolean(String preferenceName,String preferenceKey,boolean defaultValue) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // Returns defaultValue when the key was never saved in this file.
        return sharedPreferences.getBoolean(preferenceKey, defaultValue);
    }
    public static void saveSharedPreferenceBoolean(String preferenceName,String preferenceKey,boolean value) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // Each save opens a fresh editor and commits only this one key, so the other keys in the
        // file keep their values.
        sharedPreferences.edit().putBoolean(preferenceKey, value).commit();
    }

    public static int readSharedPreferenceInt(String preferenceName,String preferenceKey,int defaultValue) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // An int saved here is stored as an int; reading it through readSharedPreferenceLong
        // throws ClassCastException instead of widening it.
        return sharedPreferences.getInt(preferenceKey, defaultValue);
    }
    public static void saveSharedPreferenceInt(String preferenceName,String preferenceKey,int value) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // Because commit() runs on the calling thread, calling this from the UI thread blocks that
        // thread for the disk write.
        sharedPreferences.edit().putInt(preferenceKey, value).commit();
    }

    public static long readSharedPreferenceLong(String preferenceName,String preferenceKey,long defaultValue) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // An absent key gives defaultValue, e.g. readSharedPreferenceLong("app", "count", 0L)
        // returns 0 until something is saved under that key.
        return sharedPreferences.getLong(preferenceKey, defaultValue);
    }
    public static void saveSharedPreferenceLong(String preferenceName,String preferenceKey,long value) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(preferenceKey, value).commit();
    }

    public static float readSharedPreferenceFloat(String preferenceName,String preferenceKey,float defaultValue) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        // A value saved through saveSharedPreferenceFloat("app", "ratio", 0.5f) reads back here as
        // 0.5f.
        return sharedPreferences.getFloat(preferenceKey, defaultValue);
    }
    public static void saveSharedPreferenceFloat(String preferenceName,String preferenceKey,float value) {
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        SharedPreferences sharedPreferences = CommonValue.context.getSharedPreferences(preferenceName,Context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(preferenceKey, value).commit();
    }
}
