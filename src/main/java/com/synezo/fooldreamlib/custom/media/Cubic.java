/*
 * Cubic ease-out: time 0 yields start, time equal to duration yields start plus end.
 */
package com.synezo.fooldreamlib.custom.media;

public class Cubic 
{
	// Cubic ease-out curve
	public static float easeOut(float time, float start, float end, float duration) 
	{  
		return end * ((time = time / duration - 1) * time * time + 1) + start;  
	}  
}
