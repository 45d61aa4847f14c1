/*
 * Screen for choosing which location the app uses: the device's current location or one of a list
 * of saved addresses. onCreate gets AppPrefs, onCreateView binds the widgets, and
 * onActivityCreated, which needs both, fills the AddressAdapter, wires the listeners and registers
 * with a CurrentLocationProvider. The checkbox and the checked address are kept opposite. Checking
 * the box clears the checked address. Picking, adding or deleting an address unchecks the box,
 * unless no address remains. Fixes are reverse-geocoded and shown in a result panel. Save hands
 * the mode to the app's location provider and closes the activity.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.location.CurrentLocationProvider;
import com.solrafen.snappii.application.location.OnLocationUpdatedListener;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import java.util.List;

public class LocationSettingsFragment extends Fragment implements CustomLocationDialog.CustomLocationDialogListener, OnLocationUpdatedListener {

    ListView addressList;
    CheckBox useCurrentLocationCheckbox;
    Button addLocationButton;
    Button saveLocationButton;
    TextView locationText;
    ProgressBar locationProgressBar;
    ViewGroup locationResultPanel;
    TextView currentLocationTitle;
    /**
     * Mirrors the checkbox state; written only in setUseCurrentLocation and read when Save is
     * pressed.
     */
    private boolean hasCurrentLocation;
    private CurrentLocationProvider locationProvider;
    private AddressAdapter addressAdapter;
    /**
     * Latest fix and its reverse-geocoded address, both set in onLocationUpdated; null until the
     * first fix arrives.
     */
    private Location currentLocation;
    private Address currentAddress;
    /**
     * Assigned in onCreate, which runs before onActivityCreated, so it is set by the time the
     * adapter is filled.
     */
    private AppPrefs appPrefs;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        addressAdapter = new AddressAdapter(activity);
        // Each saved address is inserted at the top, so the list shows them in reverse of the
        // stored order, with toString duplicates dropped.
        addressAdapter.add(appPrefs.getAddresses());

        locationProvider = new CurrentLocationProvider(activity);
        locationProvider.addLocationUpdateListener(this);

        // setUseCurrentLocation is called directly because the checkbox listener is attached only
        // below, so the setChecked call here triggers nothing.
        hasCurrentLocation = appPrefs.getUseCurrentLocation();
        useCurrentLocationCheckbox.setChecked(hasCurrentLocation);
        setUseCurrentLocation(hasCurrentLocation);

        // Every later change of the box, including those made by onCustomAddressChanged, goes
        // through setUseCurrentLocation.
        useCurrentLocationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                setUseCurrentLocation(isChecked);
            }
        });

        addLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                showAddressAddDialog();
            }
        });

        saveLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Location location = null;
                Address address = null;

                if (hasCurrentLocation) {
                    location = currentLocation;
                    address = currentAddress;
                } else {
                    address = addressAdapter.getCheckedAddress();
                    if (address != null) {
                        location = new Location("network");
                        location.setLatitude(address.getLatitude());
                        location.setLongitude(address.getLongitude());
                    }
                }

                // The chosen location is saved and the mode flag handed to the app's location provider;
                // getAppModule is dereferenced without a null check, as in onCreate.
                if (location != null) appPrefs.setCurrentLocation(location);
                if (address != null) appPrefs.setCurrentAddress(address);
                SnappiiApplication.getInstance().getAppModule().getLocationProvider().setUseCurrentLocation(hasCurrentLocation);

                getActivity().finish();
            }
        });

        addressList.setAdapter(addressAdapter);
        // Keeps row children from taking focus so the list itself receives the item clicks.
        addressList.setItemsCanFocus(false);
        addressList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                Address item = (Address) addressAdapter.getItem(position);
                // A tapped row is always in the list, so it becomes checked.
                // onCustomAddressChanged then unchecks the box, which through the listener
                // switches to saved-address mode.
                addressAdapter.setCheckedAddress(item);
                onCustomAddressChanged(item);
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(addressList);

        // This local shadows the currentAddress field, which stays unchanged. The saved address is
        // ticked only if an equal one is listed, and its text is put in the result panel.
        final Address currentAddress = appPrefs.getCurrentAddress();
        if (currentAddress != null) {
            addressAdapter.setCheckedAddress(currentAddress);
            onLocationSearchCompleted(currentAddress);
        }

        applyActionBarStyle();

    }

    /**
     * Applies the app theme, navigation and title to the action bar
     */
    private void applyActionBarStyle() {
        final ActionBarPresenter presenter = SnappiiApplication.getInstance().getAppModule().getActionBarPresenter();

        AppTheme selectedTheme = SnappiiApplication.getAppTheme();
        Activity activity = getActivity();
        if (selectedTheme != null) {
            presenter.applyStyle(activity, selectedTheme);
        }
        presenter.applyNavigation(activity, true);

        // Registers the fragment for options-menu callbacks.
        setHasOptionsMenu(true);

        presenter.setTitle(activity, Utils.getLocalString(activity, "chooseLocationTitle", R.string.chooseLocationTitle));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean retValue = true;
        int id = item.getItemId();
        switch (id) {
            // Id 1 is the Delete item added in onCreateContextMenu; info.position is the row that
            // was long-pressed.
            case 1:
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                deleteAddress((Address) addressAdapter.getItem(info.position));
                break;
            default:
                retValue = super.onContextItemSelected(item);
        }
        return retValue;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPrefs = SnappiiApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group 0, item id 1, order 1; the id must match the case handled in
        // onContextItemSelected.
        menu.add(0, 1, 1, "Delete");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_location_settings_layout, container, false);

        addLocationButton = (Button) view.findViewById(R.id.add_location_button);
        saveLocationButton = (Button) view.findViewById(R.id.save_location_button);
        locationText = (TextView) view.findViewById(R.id.current_location_result_text);
        locationProgressBar = (ProgressBar) view.findViewById(R.id.current_location_result_progress);
        locationResultPanel = (ViewGroup) view.findViewById(R.id.current_location_result);
        useCurrentLocationCheckbox = (CheckBox) view.findViewById(R.id.checkBox);
        currentLocationTitle = (TextView) view.findViewById(R.id.current_location_title);
        addressList = (ListView) view.findViewById(R.id.custom_location_list);

        // localize writes into the views just bound, so it must run after the lookups.
        localize();

        return view;
    }

    @Override
    public void onCustomLocationDialogAddressSelected(final Address address) {
        addAddress(address);
    }

    /**
     * Errors from the provider are not acted on here, so the result panel keeps whatever it showed
     * before.
     */
    @Override
    public void onError(final Throwable throwable) {

    }

    @Override
    public void onLocationUpdated(final Location location) {
        // Reverse geocoding runs inside this callback. The fix and its address are cached for
        // Save, and the panel update hides the progress bar and re-enables Save.
        final Address address = LocationUtils.getAddressByLocation(location);

        currentLocation = location;
        currentAddress = address;

        onLocationSearchCompleted(address);
    }

    @Override
    public void onPause() {
        super.onPause();
        locationProvider.onStopUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location updates are started again each time the fragment resumes.
        locationProvider.onStartUpdate();
    }

    private void addAddress(Address address) {
        // If an equal address is already listed, nothing is inserted. The check still applies,
        // because equality is by toString. Prefs receive the address in both cases.
        addressAdapter.add(address);
        addressAdapter.setCheckedAddress(address);
        appPrefs.addAddress(address);
        onCustomAddressChanged(address);
    }

    private void deleteAddress(Address address) {
        addressAdapter.remove(address);
        appPrefs.deleteAddress(address);
        // Removing the checked address moves the tick to the first remaining one. If the list is
        // now empty, the check is null and the box gets checked, switching to current location.
        onCustomAddressChanged(addressAdapter.getCheckedAddress());
    }

    private void localize() {
        currentLocationTitle.setText(Utils.getLocalString("currentLocation"));
        addLocationButton.setText(Utils.getLocalString("chooseLocationaddLocationButton"));
        saveLocationButton.setText(Utils.getLocalString("saveButton", "Save"));
    }

    private void onCustomAddressChanged(Address address) {
        // Keeps current location on exactly when no saved address is chosen; setChecked notifies
        // the listener only when the state really changes.
        useCurrentLocationCheckbox.setChecked(address == null);
    }

    private void onLocationSearchCanceled() {
        // Hides the result panel and re-enables Save, which may have been disabled while a fix was
        // awaited.
        locationResultPanel.setVisibility(View.GONE);
        saveLocationButton.setEnabled(true);
    }

    private void onLocationSearchCompleted(Address address) {
        locationProgressBar.setVisibility(View.GONE);
        locationText.setText(LocationUtils.addressToString(address));
        saveLocationButton.setEnabled(true);
    }

    private void onLocationSearchStarted() {
        locationResultPanel.setVisibility(View.VISIBLE);
        locationProgressBar.setVisibility(View.VISIBLE);
        locationText.setText(Utils.getLocalString("determiningText"));
        saveLocationButton.setEnabled(false);
    }

    /**
     * Selects the checked or the first saved address, or asks the user to add one if the list is empty.
     */
    private void setUseConstantLocation() {
        Address selectedAddress = addressAdapter.getCheckedAddress();
        if (selectedAddress == null) {
            selectedAddress = addressAdapter.getFirstAddress();
            if (selectedAddress == null) {
                // Returns before onCustomAddressChanged, so with an empty list the box stays
                // unchecked while the dialog is open. An address picked there goes through
                // addAddress.
                showAddressAddDialog();
                return;
            } else {
                addressAdapter.setCheckedAddress(selectedAddress);
            }
        }
        onCustomAddressChanged(selectedAddress);
    }

    /**
     * Switches between the current location (clearing the checked address) and a saved address.
     */
    private void setUseCurrentLocation(boolean isChecked) {
        hasCurrentLocation = isChecked;
        if (isChecked) {
            // Shows the progress panel and disables Save until onLocationUpdated delivers a fix.
            onLocationSearchStarted();
            addressAdapter.setCheckedAddress(null);
        } else {
            onLocationSearchCanceled();
            setUseConstantLocation();
        }
    }

    private void showAddressAddDialog() {
        CustomLocationDialog dialog = new CustomLocationDialog(getActivity());
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * Holds saved addresses newest first and remembers one checked address, drawn as a visible
     * icon on its row. Two addresses count as equal when their toString results match; this is how
     * duplicates are rejected and how the ticked row is found.
     */
    public static class AddressAdapter extends ArrayAdapter {
        private Address checkedAddress;

        /**
         * Instantiates a new custom location adapter, which will show address in a list
         */
        AddressAdapter(final Context ctx) {
            super(ctx, R.layout.custom_location_list_item, R.id.textView);
        }

        @Override
        public void add(Object object) {
            // Routes the generic add through the typed one, so callers using the Object form also
            // get the duplicate check.
            add((Address) object);
        }

        public void add(Address address) {
            if (!contain(address)) {
                // Inserting at index 0 puts the newest address on top; for example, adding A then
                // B lists B, A.
                super.insert(address, 0);
            }
        }

        public void add(List list) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                add((Address) list.get(i));
            }
        }

        /**
         * Linear scan comparing by toString, so each add costs time proportional to the list size.
         */
        public boolean contain(Address address) {
            final int count = getCount();
            for (int i = 0; i < count; i++) {
                if (isAddressEquals((Address) getItem(i), address)) {
                    return true;
                }
            }
            return false;
        }

        Address getCheckedAddress() {
            return checkedAddress;
        }

        Address getFirstAddress() {
            // Returns null when the list is empty, which callers use as "no saved address".
            return isEmpty() == false ? (Address) getItem(0) : null;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // super.getView inflates or recycles the row and fills the text from the item's
            // toString; that text is replaced just below with the formatted address.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            Address address = (Address) getItem(position);

            textView.setText(LocationUtils.addressToString(address));

            ((ImageView) view.findViewById(R.id.imageView)).setVisibility(isAddressEquals(checkedAddress, address) ? View.VISIBLE : View.INVISIBLE);

            return view;
        }

        boolean isAddressEquals(final Address address1, final Address address2) {
            // Never equal when either side is null, so a null checked address ticks no row.
            return address1 != null && address2 != null && address1.toString().equals(address2.toString());
        }

        @Override
        public void remove(Object object) {
            // Routes the generic remove through the typed one, so removing the checked address
            // still moves the tick.
            remove((Address) object);
        }

        public void remove(Address address) {
            super.remove(address);
            // If the removed address was the checked one, the new first item becomes checked, or
            // null when the list is now empty.
            if (isAddressEquals(address, checkedAddress)) {
                setCheckedAddress(getFirstAddress());
            }
        }

        /**
         * Sets the checked address if it is in the list, or clears it when null is passed.
         *
         * @param address {@link Address}
         */
        void setCheckedAddress(final Address address) {
            if (address != null) {
                if (contain(address)) {
                    this.checkedAddress = address;
                }
            } else {
                this.checkedAddress = null;
            }
            // Refreshes the rows so the tick icon moves. This also runs when an unlisted address
            // leaves the check unchanged.
            notifyDataSetChanged();
        }

    }
}
