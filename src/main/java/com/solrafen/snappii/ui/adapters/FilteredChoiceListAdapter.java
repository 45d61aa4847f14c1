/*
 * Single-choice or multiple-choice list adapter over items whose key and label come from a
 * ChooseItemTransformer. The constructor removes duplicate keys once. filter then narrows the
 * shown list to items whose label, or any space-separated word of the label, starts with the
 * filter text, ignoring case. Checked state is stored as a set of keys rather than positions, so
 * it survives filtering. Row clicks toggle keys and are reported through ChoicesListener. getView
 * requires the parent to be a ListView.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.solrafen.snappii.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class FilteredChoiceListAdapter extends BaseAdapter {

    private final ChooseItemTransformer chooseItemTransformer;
    /**
     * Keeps checked keys in insertion order. isChecked and unchecking compare keys ignoring
     * surrounding spaces.
     */
    private Set checkedKeys = new LinkedHashSet();

    private ChoicesListener choicesListener;

    private String filter;
    private boolean isFiltered = false;

    private LayoutInflater inflater;
    /**
     * Holds all distinct items; filteredItems is the subset currently shown, and adapter positions
     * refer to it.
     */
    private List items;
    private List filteredItems;
    private final Object mLock = new Object();
    private int resource;

    public FilteredChoiceListAdapter(Context context, boolean multipleChoice, Collection values, Set checkedKeys, ChooseItemTransformer chooseItemTransformer) {
        this.chooseItemTransformer = chooseItemTransformer;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Picks the platform's single-choice or multi-choice row layout, whose root is a checkable
        // TextView.
        resource = multipleChoice ? android.R.layout.select_dialog_multichoice : android.R.layout.select_dialog_singlechoice;

        List distinctItems = applyDistinctFilter(values, chooseItemTransformer);
        this.items = new ArrayList(distinctItems);
        this.filteredItems = new ArrayList(items);

        setCheckedKeys(checkedKeys);
    }

    /**
     * Keeps the first item for each key, in input order; for example, keys a, b, a keep only the
     * first two items.
     */
    private static ArrayList applyDistinctFilter(Collection values, ChooseItemTransformer chooseItemTransformer) {
        Set keys = new HashSet();
        ArrayList filteredList = new ArrayList();

        for (Object item : values) {
            String key = chooseItemTransformer.getKey(item);
            if (keys.add(key)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {

            // The inflated root itself must be a TextView, or an IllegalStateException is thrown.
            text = (TextView) view;

        } catch (ClassCastException e) {
            Timber.e("You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // The position indexes the filtered list, not the full one.
        Object item = getItem(position);
        CharSequence label = chooseItemTransformer.getLabel(item);
        text.setText(label);

        return view;
    }

    private void rebuildItems() {
        filteredItems.clear();
        // A null or empty filter shows every item again.
        if (filter == null || filter.length() == 0) {


            isFiltered = false;
            filteredItems = new ArrayList(items);
            notifyDataSetInvalidated();
            return;
        }

        isFiltered = true;

        String filterString = filter.toLowerCase();

        List localValues;
        // Copies items under the lock and then matches against the copy.
        synchronized (mLock) {
            localValues = new ArrayList(items);
        }

        for (Object currentTargetItem : localValues) {
            // Matches a prefix of the whole label or of any word. For example, filter "ne" matches
            // "New York" and "big new", while "ork" matches neither.
            String targetItem = chooseItemTransformer.getLabel(currentTargetItem).toLowerCase();
            boolean isStarts = targetItem.startsWith(filterString);
            if (!isStarts) {
                // split(" ") breaks only on single spaces, so tabs and other whitespace stay
                // inside words.
                String[] words = targetItem.split(" ");
                final int wordcount = words.length;
                for (int i = 0; i < wordcount; i++) {
                    if (words[i].startsWith(filterString)) {
                        isStarts = true;
                        break;
                    }
                }
            }
            if (isStarts) {
                filteredItems.add(currentTargetItem);
            }
        }

        notifyDataSetInvalidated();
    }

    public void clearFilter() {
        filter("");
    }


    public void filter(String filter) {
        this.filter = filter;
        rebuildItems();
    }

    /**
     * Walks the unfiltered items, so checked items hidden by the filter are included, in item
     * order.
     */
    public Set getCheckedItems() {
        Set checkedItems = new LinkedHashSet();
        for (Object item : items) {
            if (isChecked(item)) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    public Set getCheckedKeys() {
        return checkedKeys;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes the full list, unlike getItem.
     */
    public Object getNotFilteredItem(int position) {
        return items.get(position);
    }

    public long getNotFilteredItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast throws if the adapter is attached to a parent that is not a ListView.
        final ListView listView = (ListView) parent;

        View view = createViewFromResource(position, convertView, parent, resource);

        // Captured at bind time, so the click handler toggles the item that was shown when the row
        // was bound.
        final Object item = getItem(position);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = isChecked(item);

                // In single-choice mode, checking a new item first clears every other key; tapping
                // the item that is already checked just unchecks it.
                if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    if (!isChecked) {
                        checkedKeys.clear();
                        if (choicesListener != null) {
                            choicesListener.choicesListChanged(FilteredChoiceListAdapter.this);
                        }
                    }
                }

                // setNonFilteredItemCheck resolves the position through getItem, which is the
                // filtered list.
                setNonFilteredItemCheck(position, !isChecked);
            }
        });

        boolean isChecked = isChecked(item);

        // On every bind, the ListView's own checked state and the checkable row are synced with
        // the key set.
        listView.setItemChecked(position, isChecked);
        Checkable checkable = (Checkable) view.findViewById(android.R.id.text1);
        if (checkable != null) {
            checkable.setChecked(isChecked);
        }

        return view;
    }

    public boolean isChecked(Object item) {
        String key = chooseItemTransformer.getKey(item);
        return StringUtils.containsTrimSpaces(getCheckedKeys(), key);
    }

    public void setCheckedKeys(Set checkedKeys) {
        // Null clears the existing set. Otherwise a copy is taken, so later changes the caller
        // makes to its own set do not affect this one.
        if (checkedKeys == null) {
            this.checkedKeys.clear();
        } else {
            this.checkedKeys = new LinkedHashSet(checkedKeys);
        }

        notifyDataSetChanged();
        if (choicesListener != null) {
            choicesListener.choicesListChanged(this);
        }
    }

    public void setChoicesListener(ChoicesListener choicesListener) {
        this.choicesListener = choicesListener;
    }

    public void setNonFilteredItemCheck(int position, boolean isChecked) {
        Object item = getItem(position);
        String key = chooseItemTransformer.getKey(item);

        // A local alias; both names refer to the same set.
        Set checkedKeys = this.checkedKeys;
        if (isChecked) {
            // Skips the add when a key equal after trimming spaces is already present.
            if (!StringUtils.containsTrimSpaces(checkedKeys, key)) {
                this.checkedKeys.add(key);
            }
        } else {
            // Removes the exact key and then any key equal after trimming; for example, unchecking
            // "A" also removes " A ". Iterating over a copy avoids ConcurrentModificationException
            // while removing.
            checkedKeys.remove(key);
            if (key != null) {
                for (Object checkedKey : new ArrayList(checkedKeys)) {
                    if (checkedKey != null && checkedKey.toString().trim().equals(key.trim())) {
                        checkedKeys.remove(checkedKey);
                    }
                }
            }
        }

        notifyDataSetChanged();

        if (choicesListener != null) {
            choicesListener.itemCheckedChanged(this, position, isChecked);
        }
    }

    public interface ChooseItemTransformer {

        String getKey(Object object);

        Set<String> getKeys(Set<?> objects);

        String getLabel(Object object);

        Set<String> getLabels(Set<?> objects);

    }

    public interface ChoicesListener {

        void choicesListChanged(FilteredChoiceListAdapter adapter);

        void itemCheckedChanged(FilteredChoiceListAdapter adapter, int position, boolean isChecked);

    }

}
