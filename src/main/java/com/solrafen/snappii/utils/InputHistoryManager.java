package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.interfaces.HasInputHistory;
import com.solrafen.snappii.ui.adapters.FilteredItemsAdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user entered in an input before (inputs with "save input history", search fields),
 * newest first, at most MAX_ITEMS a control, kept in the app's preferences.
 */
public class InputHistoryManager {
    private static final int MAX_ITEMS = 20;
    private static final String PREFS = "input_history";

    /**
     * Adds the input's current text to its history.
     */
    public static void addInputHistory(String controlId, HasInputHistory input) {
        String text = input.getCurrentValue();
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        addToHistory(controlId, text);
        if (!input.getHistoryItems().contains(text)) {
            input.addHistoryItem(text);
        }
    }

    public static void addToHistory(String controlId, String text) {
        if (controlId == null || text == null || text.trim().isEmpty()) {
            return;
        }
        List<String> items = load(controlId);
        items.remove(text);
        items.add(0, text);
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(controlId, new Gson().toJson(items)).apply();
        }
    }

    /**
     * Gives the input its saved history as its drop-down list.
     */
    public static void setInputHistory(String controlId, HasInputHistory input) {
        Context context = input instanceof View ? ((View) input).getContext() : SnappiiApplication.getContext();
        input.setHistoryAdapter(new HistoryAdapter(context, load(controlId)));
    }

    private static List<String> load(String controlId) {
        SharedPreferences prefs = prefs();
        String json = prefs != null ? prefs.getString(controlId, null) : null;
        List<String> items = json != null ? new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType()) : null;
        return items != null ? items : new ArrayList<>();
    }

    private static SharedPreferences prefs() {
        Context context = SnappiiApplication.getContext();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    private static class HistoryAdapter extends FilteredItemsAdapterBase {

        HistoryAdapter(Context context, List items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) View.inflate(context, android.R.layout.simple_dropdown_item_1line, null);
            view.setText(String.valueOf(getItem(position)));
            return view;
        }

        @Override
        public boolean isItemSatisfyFilter(Object item, String constraint) {
            return constraint == null || constraint.isEmpty()
                    || String.valueOf(item).toLowerCase().startsWith(constraint.toLowerCase());
        }
    }
}
