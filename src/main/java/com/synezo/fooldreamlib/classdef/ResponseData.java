/*
 * Public-field holder for an int code, a String and an untyped Object.
 */
package com.synezo.fooldreamlib.classdef;

public class ResponseData {
    public int code;
    public String data;
    public Object object;
}
