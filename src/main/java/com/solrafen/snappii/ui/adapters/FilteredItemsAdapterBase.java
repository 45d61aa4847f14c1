/*
 * Base adapter that shows a filtered view of a list, and subclasses decide which items match
 * through isItemSatisfyFilter. add and remove change the underlying list under a lock and then
 * rerun the android Filter with the stored filter string. The Filter computes its results on a
 * worker thread and swaps in the new shown list on the UI thread. setCanBeFiltered(false) makes
 * every filter pass return all items.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FilteredItemsAdapterBase extends BaseAdapter implements Filterable {
    protected Context context;
    private Filter filter;
    /**
     * The list actually shown; publishResults replaces it as a whole instead of editing it.
     */
    private ArrayList filteredItems;
    private boolean isFiltered = false;
    /**
     * Maps a position in a filtered result to the item's index in the full list.
     */
    private HashMap filteredToRealMap;
    private List items;
    /**
     * add and remove refilter with this value; while it is empty, every item is shown.
     */
    private String filterString = "";
    private final Object locker = new Object();
    private boolean canBeFiltered = true;

    public FilteredItemsAdapterBase(Context context, List items) {
        this.context = context;
        // The list is kept by reference, not copied, while filteredItems starts as a copy of it.
        this.items = items;
        this.filteredItems = new ArrayList(items);
        this.filteredToRealMap = new HashMap();
    }

    private void applyFilter() {
        this.getFilter().filter(filterString);
    }

    public void add(int location, Object object) {
        synchronized (locker) {
            items.add(location, object);
        }
        applyFilter();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily on first use and then reused.
        if (filter == null) {
            filter = new ItemsFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List getNonFilteredItems() {
        synchronized (locker) {
            // Returns a copy, so callers cannot change the adapter's list through it.
            return new ArrayList(items);
        }
    }

    public abstract boolean isItemSatisfyFilter(Object item, String constraint);

    public void remove(Object object) {
        synchronized (locker) {
            items.remove(object);
        }
        applyFilter();
    }

    public void setCanBeFiltered(boolean isSortable) {
        this.canBeFiltered = isSortable;
    }

    private class ItemsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResut = new FilterResults();

            // A null item list is rebuilt from the items currently shown.
            if (items == null) {

                synchronized (locker) {
                    items = new ArrayList(filteredItems);
                }

            }

            // A null or empty constraint, or filtering switched off, returns a copy of all items.
            if (constraint != null && constraint.length() != 0 && canBeFiltered) {
                String constraintString = constraint.toString().toLowerCase();
                List _items;
                synchronized (locker) {
                    _items = new ArrayList(items);
                }
                int length = _items.size();
                // For example, items x, y, z where only y and z match give nValues [y, z] and map
                // entries 0 to 1 and 1 to 2.
                ArrayList nValues = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    Object currentValue = _items.get(i);
                    if (isItemSatisfyFilter(currentValue, constraintString)) {
                        nValues.add(currentValue);

                        synchronized (locker) {
                            filteredToRealMap.put(nValues.size() - 1, i);

                        }

                    }
                }
                filterResut.values = nValues;
                filterResut.count = nValues.size();

            } else {
                synchronized (locker) {
                    ArrayList nValues = new ArrayList(items);
                    filterResut.values = nValues;
                    filterResut.count = nValues.size();
                }

            }
            return filterResut;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always the ArrayList built in performFiltering.
            filteredItems = (ArrayList) results.values;

            // An empty result invalidates the data set; otherwise observers are told to redraw.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

    }

}
