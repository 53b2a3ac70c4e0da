package com.quavomex.android.isocketsmartplugs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose filter keeps the items that accept the constraint in filterThisListItem.
 * Each filtering starts again from the whole list; getItem and getCount follow the filtered list.
 */
public class FilterAdapter<T extends ListFilter> extends ArrayAdapter<T> {

	private final List<T> allItems;
	private List<T> shownItems;

	public FilterAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		// Both fields start as the same list. Filtering reads only allItems, so every pass starts
		// from the whole list.
		allItems = objects;
		shownItems = objects;
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public T getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A fresh list on each pass leaves allItems unchanged.
				ArrayList<T> kept = new ArrayList<T>();
				for (T item : allItems) {
					if (item.filterThisListItem(constraint.toString())) {
						kept.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = kept;
				results.count = kept.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread after performFiltering's worker thread. Only getCount and
				// getItem see the new list.
				shownItems = (List<T>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
