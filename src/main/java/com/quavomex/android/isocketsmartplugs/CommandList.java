package com.quavomex.android.isocketsmartplugs;

import java.util.ArrayList;

/**
 * Holds the about text and the commands parsed from one command list.
 */
public class CommandList {
	public String about; // content of <about></about> tag
	public ArrayList<COMMAND> commands; 	// content of all the individual <command></command> tags in <commandlist></commandlist>
}
