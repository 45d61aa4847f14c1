/*
 * Keeps an ordered list of EventGroup objects and maps a flat list position onto them. Each group
 * takes one header row followed by itemCount() child rows. A running child total is updated on
 * every add, remove and clear, so groupAndChildrenSize() can report the full row count without
 * walking the groups. getGroup and getGroupOrItem instead walk the groups from the first one on
 * each call.
 */
package com.solrafen.snappii.calendar.CalendarViewHolder;

import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class EventGroupList {

    private ArrayList items;

    /**
     * Sum of itemCount() over the groups, read at the moment each group is added or removed.
     */
    private int mChildrenSize = 0;

    public EventGroupList(int size) {
        items = new ArrayList(size);
    }

    public void addGroup(int index, EventGroup eventGroup) {
        mChildrenSize += eventGroup.itemCount();
        items.add(index, eventGroup);
    }

    public boolean addGroup(EventGroup eventGroup) {
        mChildrenSize += eventGroup.itemCount();
        return items.add(eventGroup);
    }

    public boolean addGroups(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            addGroup((EventGroup) it.next());
        }
        return true;
    }

    public void clear() {
        items.clear();
        mChildrenSize = 0;
    }

    public EventGroup get(int position) {
        return (EventGroup) items.get(position);
    }

    public EventGroup getGroup(int position) {
        int itemsTotal = 0;
        for (int i = 0; i < getGroupsCount(); i++) {
            // Group i covers positions itemsTotal (its header) through itemsTotal + itemCount(). A
            // position past the last group falls out of the loop and returns null.
            if (position < itemsTotal + 1 + get(i).itemCount())
                return get(i);
            itemsTotal += get(i).itemCount() + 1;
        }
        return null;
    }

    public AdapterItem getGroupOrItem(int pos) {
        int itemsTotal = 0;
        for (int i = 0; i < getGroupsCount(); i++) {
            if (pos < itemsTotal + 1 + get(i).itemCount()) {
                // Example: groups with 2 and 1 children fill positions 0-2 and 3-4. For pos 4,
                // group 0 is skipped because 4 >= 3, which makes itemsTotal 3. In group 1, 4 < 5
                // but 4 != 3, so it returns child 4 - 3 - 1 = 0.
                if (pos == itemsTotal)
                    return get(i);
                else
                    return get(i).getItem(pos - itemsTotal - 1);
            }
            itemsTotal += get(i).itemCount() + 1;
        }
        return null;
    }


    public ArrayList getGroups() {
        return items;
    }

    public int getGroupsCount() {
        return items.size();
    }

    public int groupAndChildrenSize() {
        return items.size() + mChildrenSize;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public EventGroup removeGroup(int position) {
        EventGroup eventGroup = (EventGroup) items.remove(position);
        // Subtracts the group's itemCount() as it reads now, after the group has left the list.
        mChildrenSize -= eventGroup.itemCount();
        return eventGroup;
    }
}
