/*
 * Public-field holder pairing an audio item's numeric id, path and title.
 */
package com.synezo.fooldreamlib.classdef;

public class AudioData{
	public long id;
	public String path;
	public String title;
}
