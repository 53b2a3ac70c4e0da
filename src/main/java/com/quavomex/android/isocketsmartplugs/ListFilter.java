/*
 * Abstract test deciding whether one string list item passes a filter.
 */
package com.quavomex.android.isocketsmartplugs;

public abstract class ListFilter {

	public abstract boolean filterThisListItem(String listItem);
}
