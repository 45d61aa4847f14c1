/*
 * Dialog that searches addresses by free text and hands the one the user taps to a listener.
 * Pressing the keyboard search action geocodes the typed text through LocationUtils and replaces
 * the list contents with the returned addresses. On IOException it only logs, and the previous
 * results stay. Tapping a row passes its Address to the listener given to setListener, if any, and
 * then dismisses the dialog; with no listener the tap just closes it. LocationsAdapter stores the
 * Address objects and formats each row with LocationUtils.addressToString.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class CustomLocationDialog extends AlertDialog {

    private final EditText locationSearchInput;

    /**
     * Read at click time, so it can be set after construction; it stays null until setListener is
     * called.
     */
    private CustomLocationDialogListener listener;

    public CustomLocationDialog(final Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setIcon(null);
        View layout = inflater.inflate(R.layout.location_search_layout, getListView());
        setView(layout);

        locationSearchInput = (EditText) layout.findViewById(R.id.editText);

        final ListView list = (ListView) layout.findViewById(R.id.listView);
        list.setAdapter(new LocationsAdapter(context));
        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                Address item = (Address) adapterView.getAdapter().getItem(position);
                if (listener != null) {
                    listener.onCustomLocationDialogAddressSelected(item);
                }
                dismiss();

            }
        });

        locationSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView,
                                          final int actionId,
                                          final KeyEvent keyEvent) {
                // Only the search action is consumed; returning false for other actions lets the
                // default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        List<Address> addresses = LocationUtils.getAddressFromString(locationSearchInput.getText().toString(), 10);
                        LocationsAdapter adapter = (LocationsAdapter) list.getAdapter();
                        adapter.clear();
                        adapter.add(addresses);
                    } catch (IOException e) {
                        Timber.e(e);
                    }
                    // True is returned even when the lookup threw, so the search key counts as
                    // handled either way.
                    return true;
                }
                return false;
            }
        });
        localize();
    }

    private void localize() {
        locationSearchInput.setHint(Utils.getLocalString("specifyLocationButton"));
    }

    public void setListener(CustomLocationDialogListener listener) {
        this.listener = listener;
    }

    public interface CustomLocationDialogListener {
        void onCustomLocationDialogAddressSelected(Address address);
    }

    /**
     * Raw ArrayAdapter: items are held as Object, so every read casts back to Address.
     */
    public class LocationsAdapter extends ArrayAdapter {
        public LocationsAdapter(final Context context) {
            super(context, R.layout.location_list_item, R.id.textView);
        }

        /**
         * Adds elements one by one through the inherited add; each element must be an Address, or
         * the cast throws ClassCastException.
         */
        public void add(final List list) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                super.add((Address) list.get(i));
            }
        }

        @Override
        public void clear() {
            // Walks from the last index down so the remaining indexes stay valid as the list
            // shrinks. Each pass removes one item, so after getCount passes the list is empty even
            // if it holds equal entries.
            for (int i = getCount() - 1; i > -1; i--) {
                remove((Address) getItem(i));
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A fresh row is inflated only when there is nothing to recycle; a recycled row
                // just gets its text replaced.
                view = getLayoutInflater().inflate(R.layout.location_list_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(LocationUtils.addressToString((Address) getItem(position)));

            return view;
        }
    }
}
