package com.quavomex.android.isocketsmartplugs;

import java.util.ArrayList;

/**
 * Class to represent a device parameter.  There are 2 possible ways of determining the validity 
 * of a given value.
 * 1.  By a given min and max value.
 * 2.  By a specific list of values.
 */
public class PARAM {
	
	public String name;
	public int minVal = Integer.MIN_VALUE;
	public int maxVal = Integer.MAX_VALUE;
	/**
	 * When non-null, the value must be one from this list; otherwise it must fall within
	 * minVal..maxVal.
	 */
	public ArrayList<String> val = null;
}
