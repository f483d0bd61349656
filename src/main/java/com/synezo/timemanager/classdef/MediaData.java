/*
 * An AudioData with a check flag that MediaChooseView reads and toggles.
 */
package com.synezo.timemanager.classdef;

import com.synezo.fooldreamlib.classdef.AudioData;

public class MediaData extends AudioData
{
	public boolean isCheck = false;
}
