/*
 * Builds a dialog in which the user sets a search condition, and matching values, for each
 * searchable field of a data source, then writes the finished conditions back to an advanced
 * control. The shared state is searchQueryItemMap, which maps each field id to a WhereItem.
 * onCreate fills it, either from saved state or from the control's current items plus the
 * searchable fields. generateLayout builds the views from it, and the spinner, text and map
 * listeners write the user's choices back into the same WhereItem objects. Search collects the
 * items that are ready, hands them to the control, refreshes the caller and closes the dialog.
 * Location values take a detour through LocationInActivity and come back in onActivityResult,
 * which finds the right item through imageItemId.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.activities.LocationInActivity;
import com.solrafen.snappii.ui.adapters.AdvancedSearchSpinnerAdapter;
import com.solrafen.snappii.ui.listeners.SearchValueChangeListener;
import com.solrafen.snappii.ui.view.SDateInputView;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.ui.view.styled.SSpinnerAdapter;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SLocationValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Must be created with an arguments bundle holding "guid", the id of the advanced control whose
 * where items this dialog edits; onCreate uses it to look up the control and its data source.
 */
public class AdvancedSearchFragment extends DialogFragment {

    /**
     * Container that receives every field row, every AND/OR row and the buttons row;
     * generateLayout looks it up again each time, and every rebuild empties it first so rows are
     * not appended twice.
     */
    private LinearLayout mainVerticalLayout;

    /**
     * Taken from the inflated layout in onCreateView; their labels and click listeners are set in
     * generateLayout, so they do nothing until the first rebuild has run.
     */
    private Button buttonCancel;
    private Button buttonClear;
    private Button buttonSearch;

    /**
     * Root view inflated in onCreateView; generateLayout finds the row container inside it, so
     * generateLayout can only run after onCreateView.
     */
    private View view;

    private AdvancedControl ac;
    private Config config;
    /**
     * Supplies the searchable fields, whose order decides both the order of entries created by
     * initQueryItemMap and the order of rows drawn by generateLayout.
     */
    private DataSource dataSource;

    /**
     * Field id to WhereItem, kept as a LinkedHashMap so insertion order survives; Search walks
     * values() in this order, and onSaveInstanceState stores the key order separately so onCreate
     * can rebuild the same sequence.
     */
    private Map searchQueryItemMap;

    /**
     * Conditions offered for text and address fields, shown in this order by the spinner adapter;
     * DEFAULT_VALUE comes first and stands for "not used", which hides the inputs and lets Search
     * skip the field unless it is ready.
     */
    private static final AdvancedSearchCondition[] ARRAY_TEXT_SPINNER = {
            AdvancedSearchCondition.DEFAULT_VALUE,
            AdvancedSearchCondition.EQUALS,
            AdvancedSearchCondition.NOT_EQUALS,
            AdvancedSearchCondition.CONTAINS,
            AdvancedSearchCondition.DOES_NOT_CONTAIN
    };

    /**
     * Shared by numeric and date/time fields; RANGE is the one entry that also shows the second
     * ("to") input.
     */
    private static final AdvancedSearchCondition[] ARRAY_TIME_NUMBER_SPINNER = {
            AdvancedSearchCondition.DEFAULT_VALUE,
            AdvancedSearchCondition.EQUALS,
            AdvancedSearchCondition.NOT_EQUALS,
            AdvancedSearchCondition.GREATER,
            AdvancedSearchCondition.LESS,
            AdvancedSearchCondition.GREATER_OR_EQUAL,
            AdvancedSearchCondition.LESS_OR_EQUAL,
            AdvancedSearchCondition.RANGE
    };

    /**
     * Location fields compare a typed distance against a point picked on the map, so only these
     * two distance conditions are offered besides the default.
     */
    private static final AdvancedSearchCondition[] ARRAY_LOCATION_SPINNER = {
            AdvancedSearchCondition.DEFAULT_VALUE,
            AdvancedSearchCondition.BEYOND_X_MILES,
            AdvancedSearchCondition.WITHIN_X_MILES
    };

    /**
     * Boolean and enum fields take only a single value, so they get just equality and inequality.
     */
    private static final AdvancedSearchCondition[] ARRAY_BOOLEAN_SPINNER = {
            AdvancedSearchCondition.DEFAULT_VALUE,
            AdvancedSearchCondition.EQUALS,
            AdvancedSearchCondition.NOT_EQUALS
    };

    private static final AdvancedSearchCondition[] ARRAY_ENUM_SPINNER = {
            AdvancedSearchCondition.DEFAULT_VALUE,
            AdvancedSearchCondition.EQUALS,
            AdvancedSearchCondition.NOT_EQUALS
    };
    
    /**
     * Used to turn dp sizes into pixels; for example, 5dp at a density of 2.0 gives 10px.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Read in onStart before each layout build and stored into every location item as
     * "distanceUnit".
     */
    private String distanceUnit;


	// hold id for image view which listener is activated
    private String imageItemId;
    
    /**
     * Optional callback run after a successful Search; it is not written to the saved state, so
     * after the fragment is recreated it stays null until setRefreshable is called again.
     */
    private Refreshable refreshable;
    
    /**
     * Set only when onCreate restores from a bundle; onActivityResult then rebuilds the rows so
     * the picked location shows up.
     */
    private boolean fromSavedState = false;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment from saved
     * state.
     */
    public AdvancedSearchFragment() {
        super();
    }

    public void setRefreshable(Refreshable refreshable) {
		this.refreshable = refreshable;
	}
    
    /**
     * Handles the result of the location picker started by LocationViewListener; any RESULT_OK
     * result is read as a location, whatever the request code.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	// The picker returns "latitude" and "longitude" extras; a cancelled pick gives no
        	// RESULT_OK and leaves the item unchanged.
        	double lat = data.getExtras().getDouble("latitude");
            double lng = data.getExtras().getDouble("longitude");
            // Stored as "lat,lng"; for example, 40.5 and -73.25 become "40.5,-73.25", the form
            // that LocationUtils.parseLocation reads back in createLocationInput and
            // LocationViewListener.
            String value = lat + "," + lng;
            // imageItemId names the field whose map was tapped; it is saved under "image-item-id",
            // so this lookup still works if the fragment was recreated while the picker was open.
            WhereItem item = (WhereItem) searchQueryItemMap.get(imageItemId);
            item.setQueryVarValue("location", value);
            // After a restore the rows are drawn again from the map, so the location view is
            // rebuilt from the updated item.
            if (fromSavedState) {
            	// and rebuild the field
            	mainVerticalLayout.removeAllViews();
            	generateLayout();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The configuration must already be loaded by the application, because both the control
        // and its data source are resolved from it here.
        config = SnappiiApplication.getConfig();
        
        displayMetrics = getResources().getDisplayMetrics();

        Bundle args = getArguments();
        String acGuid = args.getString("guid");

        // The control and data source are resolved on every create, including restores; only the
        // item map comes from the bundle.
        ac = (AdvancedControl) config.getControlById(acGuid);

        dataSource = config.getDataSourceById(ac.getDataSourceId());
        
        // The bundle holds the map as a HashMap, which has no order, plus a separate list of keys;
        // the loop rebuilds a LinkedHashMap in that saved order, for example keys ["b","a"] give b
        // first, then a.
        if (savedInstanceState != null) {
        	fromSavedState = true;
        	// we should restore map state
        	HashMap restoredMap = (HashMap) savedInstanceState.getSerializable("search-query-tems-map");
        	searchQueryItemMap = new LinkedHashMap();
        	for (String key : savedInstanceState.getStringArrayList("search-query-items-order")) {
        		searchQueryItemMap.put(key, restoredMap.get(key));
        	}
        	// Falls back to an empty string when no id was saved.
        	imageItemId = savedInstanceState.getString("image-item-id","");
        } else if  (searchQueryItemMap == null){
        	searchQueryItemMap = initQueryItemMap(ac, dataSource);
        }
     }


    /**
     * Inflates the dialog shell, applies theme colors and finds the three buttons; the field rows
     * are not built here but in onStart, which runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup 
container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.advanced_search, container, false);

        view.setBackgroundColor(SnappiiApplication.getAppTheme().getBackgroundColor());

        view.findViewById(R.id.header).setBackgroundColor(SnappiiApplication.getAppTheme().getNavBarColor());

        buttonCancel = (Button) view.findViewById(R.id.cancel);
        buttonClear = (Button) view.findViewById(R.id.clear);
        buttonSearch = (Button) view.findViewById(R.id.search);

        // Window features must be requested before the dialog content is set, which is why this
        // happens in onCreateView rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }



    /**
     * Puts the control's existing where items first, keyed by field id, then adds an empty
     * WhereItem for each searchable field that has none. Example: existing items for field B and
     * searchable fields A, B, C give the order B, A, C, with B keeping its saved condition. A null
     * item list yields only fresh items, and two items for the same field leave the later one.
     */
    private Map initQueryItemMap(AdvancedControl ac, DataSource dataSource) {
        Map<String, WhereItem> queryItemMap = new LinkedHashMap<String, WhereItem>();

        List<WhereItem> items = ac.getAdvancedSearchWhereItems();

        if (items != null) {
            for (WhereItem item : items) {
                queryItemMap.put(item.getField().getId(), item);
            }
        }

        // The data source returns a raw list, hence the cast; each field gets exactly one entry
        // after this loop.
        for (DataField field : (List<DataField>) dataSource.getSearchableFields()) {
            if (queryItemMap.get(field.getId()) == null) {
                queryItemMap.put(field.getId(), new WhereItem(field));
            }
        }

        return queryItemMap;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The map is copied into a HashMap for the bundle, and the key order is saved beside it
        // because onCreate rebuilds the map from that list; the WhereItem values must be
        // Serializable for this to work.
        outState.putSerializable("search-query-tems-map", new HashMap(searchQueryItemMap));
        outState.putStringArrayList("search-query-items-order", new ArrayList<String>(searchQueryItemMap.keySet()));
        // Kept so a location result arriving after recreation can still find its item.
        outState.putString("image-item-id", imageItemId);
    }
    /**
     * Create views
     */
    @Override
    public void onStart() {
        super.onStart();
        
        // onStart runs every time the dialog becomes visible again, so existing rows are removed
        // before the rebuild to avoid a duplicate set.
        if (mainVerticalLayout != null) {
        	mainVerticalLayout.removeAllViews();
        }

        // The distance unit is re-read on each start so location items pick up the current
        // setting.
        distanceUnit = SnappiiApplication.getInstance().getDistanceUnits();
        
        generateLayout();
    }

    /**
     * For each searchable field, in data source order, adds a row with a label on the left and a
     * condition spinner on the right, an empty container that the matching create*Input method
     * fills, and, between fields, an AND/OR spinner. It then labels and wires the three buttons.
     * Any exception is logged, so a failure partway leaves only the rows built so far.
     */
    private void generateLayout() {
        Typeface typeFace = StylingUtils.getAppTypeFace();
        try {
            mainVerticalLayout = (LinearLayout) view.findViewById(R.id.search_item_layout);
            mainVerticalLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            float initTextSize = config.getInitTextSize();

            // Rows follow the data source's field order, not the map's order, so the screen order
            // can differ from the order Search collects items in.
            Iterator i = dataSource.getSearchableFields().iterator();

            while (i.hasNext()) {
                DataField field = (DataField) i.next();
                // Every searchable field has an entry here after initQueryItemMap or a restore of
                // a map saved from it.
                WhereItem item = (WhereItem) searchQueryItemMap.get(field.getId());

                RelativeLayout itemLayout = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams itemLayoutParamas = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(itemLayoutParamas);

                TextView label = new TextView(getActivity());
                label.setTypeface(typeFace);
                label.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());

                label.setText(ac.getLocalizedFieldName(field) + ":");
                // The host activity must be a SnappiiContext; otherwise the cast throws and the
                // catch at the end of this method logs it.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((SnappiiContext)getActivity()).getSnappiiResources().getFontSize(initTextSize));
                label.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());

                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                label.setLayoutParams(lParams);

                itemLayout.addView(label);

                Spinner spinner = new Spinner(getActivity());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                spinner.setLayoutParams(layoutParams);

                itemLayout.addView(spinner);

                // Empty holder for the type-specific inputs; it is added below the label row and
                // filled after the connector row is placed.
                RelativeLayout layout = new RelativeLayout(getActivity());
                RelativeLayout.LayoutParams layoutParamas = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(layoutParamas);
                
                mainVerticalLayout.addView(itemLayout);
                
                mainVerticalLayout.addView(layout);
                
                // A connector row is added only while more fields follow, so N fields get N-1
                // AND/OR spinners. Each spinner edits the comparator of the field above it; with
                // three fields, the third field's comparator is never shown or changed.
                if (i.hasNext()) {
                	
               	 RelativeLayout linearLayout = new RelativeLayout(getActivity());
                 RelativeLayout.LayoutParams linerLayoutParams = new RelativeLayout.LayoutParams(
                         ViewGroup.LayoutParams.MATCH_PARENT,
                         ViewGroup.LayoutParams.WRAP_CONTENT);
                 linearLayout.setLayoutParams(linerLayoutParams);
                   
	               Spinner comparatorSpinner = new Spinner(getActivity());
	               RelativeLayout.LayoutParams comparatorLayoutParams = new RelativeLayout.LayoutParams(
	                       ViewGroup.LayoutParams.WRAP_CONTENT,
	                       ViewGroup.LayoutParams.WRAP_CONTENT);
	               comparatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	               comparatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	       		
	               comparatorSpinner.setLayoutParams(comparatorLayoutParams);

	               // Stored values and localized labels share an index, so the selected position
	               // maps straight back to "AND" or "OR".
	               String[] comparators = new String[2];
	               comparators[0] = "AND";
	               comparators[1] = "OR";
	               CharSequence[] arrayLabels = new CharSequence[2];
	               arrayLabels[0] = Utils.getLocalString("andConnector", "AND");
	               arrayLabels[1] = Utils.getLocalString("orConnector", "OR");

	               SSpinnerAdapter comparatorAdapter =
	                       new SSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayLabels);
	               // indexOf returns -1 when the item's comparator is neither "AND" nor "OR", a
	               // null comparator included.
	               int comparatorIndex = ArrayUtils.indexOf(comparators, item.getComparator());

	               comparatorSpinner.setAdapter(comparatorAdapter);
	               comparatorSpinner.setSelection(comparatorIndex);
	               comparatorSpinner.setOnItemSelectedListener(
	                       new AdvancedSearchComparatorSpinnerSelectItem(item, comparators));
	               linearLayout.addView(comparatorSpinner);
	               mainVerticalLayout.addView(linearLayout);
                }

                // Picks the input builder from the field type string; any other type leaves the
                // row's spinner without an adapter and its container empty.
                if (field.getFieldType().equals("text") || field.getFieldType().equals("address")) {
                    createTextInput(spinner, item, layout);
                } else if (field.getFieldType().equals("numeric")) {
                    createNumberInput(spinner, item, layout);
                } else if ("datetime".equals(field.getFieldType()) || "date".equals(field.getFieldType()) || "time".equals(field.getFieldType())) {
                    createDateInput(spinner, item, layout, field.getFieldType());
                } else if (field.getFieldType().equals("location")) {
                    createLocationInput(spinner, item, layout);
                } else if (field.getFieldType().equals("boolean")) {
                    createBooleanInput(spinner, item, layout);
                } else if (field.getFieldType().equals("enum")) {
                    createEnumInput(field, spinner, item, layout);
                }
            }

            // Holder added after all rows, with a layout weight of 2.
            LinearLayout buttonsLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 2.0f);
            buttonsLayout.setLayoutParams(lParams);

            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

            buttonSearch.setText(Utils.getLocalString("searchButton", "Search"));
            // Hides the keyboard, then validates and publishes the conditions; the catch logs any
            // failure and leaves the dialog open.
            buttonSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        ArrayList<WhereItem> advancedSearchWhereItems = new ArrayList<WhereItem>();
                        Collection<WhereItem> items = searchQueryItemMap.values();
                        // A fully ready item is kept. An item that is not ready but has a
                        // condition other than DEFAULT_VALUE shows the "fill all required fields"
                        // alert and returns before anything reaches the control. An item that is
                        // not ready and still on DEFAULT_VALUE is skipped. Example: a text field
                        // set to CONTAINS with no text stops the search.
                        for (WhereItem item : items) {
                            if (item.isFullReady()) {
                                advancedSearchWhereItems.add(item);
                            } else if (!AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition())) {
                            	
                            	AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            	builder.setMessage(Utils.getLocalString("filledMandatoryFields", "Please fill all required fields"))
                	               .setCancelable(false)
                	               .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                	                          public void onClick(DialogInterface dialog, int id) {
                	                               dialog.cancel();
                	                          }                   
                	                   });
                            	AlertDialog alert = builder.create();
                            	alert.show();
                                return;
                            }
                        }
                        
                        // With nothing selected, the control gets null, the same state Clear sets.
                        if (advancedSearchWhereItems.isEmpty()) {
                            advancedSearchWhereItems = null;
                        } 
                        
                        // The control is updated before refresh, so the refreshed view reads the
                        // new conditions.
                        ac.setAdvancedSearchWhereItems(advancedSearchWhereItems);
                        if (refreshable != null) {
                        	refreshable.refresh();
                        }
                        dismiss();
                        
                    } catch (Exception e) {
                    	Timber.e(e, "AdvancedSearchActivity on Search button clicked:");
					}
                 }
            });

            // Clear drops the control's conditions and then rebuilds the map; because the control
            // now has no items, initQueryItemMap gives a fresh WhereItem for every searchable
            // field.
            buttonClear.setText(Utils.getLocalString("clearButton", "Clear"));
            buttonClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ac.setAdvancedSearchWhereItems(null);

                    // The old map is emptied before being replaced, then the rows are redrawn from
                    // the fresh items.
                    searchQueryItemMap.clear();
                    searchQueryItemMap = initQueryItemMap(ac, dataSource);
                    mainVerticalLayout.removeAllViews();
                    generateLayout();
                }
            });

            // Cancel closes the dialog without passing a new list to the control.
            buttonCancel.setText(Utils.getLocalString("cancelButton", "Cancel"));
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            mainVerticalLayout.addView(buttonsLayout);
        } catch (Exception e) {
            Timber.e(e);
        }

    }



     /**
      * Binds a text condition spinner and one text input to the item; the input writes into the
      * item's "single" value and stays hidden while the condition is DEFAULT_VALUE.
      */
     private void createTextInput(Spinner spinner, WhereItem item, RelativeLayout layout) {
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, ARRAY_TEXT_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The position is looked up in the adapter; ArrayAdapter.getPosition returns -1 when the
        // stored condition is not among the text conditions.
        spinner.setSelection(adapter.getPosition(item.getCondition()));

        SEditTextView editText = new SEditTextView(getActivity(), "defaultInputTheme");

        editText.setTypeface(StylingUtils.getAppTypeFace());

        editText.setRequired(true);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lParams);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(item.getQueryVarValue("single"));
        editText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        editText.addTextChangedListener(new SearchValueChangeListener(item, "single"));

        layout.addView(editText);

        // From here on, choosing a condition updates the input's visibility and writes the
        // condition into the item.
        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, editText));
    }

    /**
     *
     * @param spinner - base spinner
     * @param item - query item
     * @param layout - external layout
     */
    private void createNumberInput(Spinner spinner, WhereItem item, RelativeLayout layout) {
        // Builds a "single" input and a "to" input below it; the "to" input is visible only under
        // RANGE, and both are hidden under DEFAULT_VALUE.
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity()
                , android.R.layout.simple_spinner_item, ARRAY_TIME_NUMBER_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final SEditTextView numberEditText = new SEditTextView(getActivity(), "defaultInputTheme");

        numberEditText.setRequired(true);
        // The first input gets an id, taken from the current millisecond, so the second input can
        // be anchored BELOW it in this row's container.
        numberEditText.setId(Calendar.getInstance().get(Calendar.MILLISECOND));

        numberEditText.setTypeface(StylingUtils.getAppTypeFace());

        RelativeLayout.LayoutParams numberLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        numberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        numberEditText.setLayoutParams(numberLayoutParams);
        layout.addView(numberEditText);

        final SEditTextView toEditText = new SEditTextView(getActivity(), "defaultInputTheme");

        toEditText.setRequired(true);
        toEditText.setTypeface(StylingUtils.getAppTypeFace());
        RelativeLayout.LayoutParams toLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toLayoutParams.addRule(RelativeLayout.BELOW, numberEditText.getId());
        toEditText.setLayoutParams(toLayoutParams);
        layout.addView(toEditText);

        numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        toEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Previously entered values are restored from the item before the change listeners are
        // attached.
        numberEditText.setText(item.getQueryVarValue("single"));
        toEditText.setText(item.getQueryVarValue("to"));

        numberEditText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);
        toEditText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        numberEditText.addTextChangedListener(new SearchValueChangeListener(item, "single"));
        toEditText.addTextChangedListener(new SearchValueChangeListener(item, "to"));

        // The "to" input is then hidden for any condition other than RANGE. Trace: GREATER shows
        // only the first input, RANGE shows both, DEFAULT_VALUE shows neither.
        if (!AdvancedSearchCondition.RANGE.equals(item.getCondition())) {
            toEditText.setVisibility(View.GONE);
        }
        // The selection is restored after both inputs exist, and the listener is attached after
        // it.
        spinner.setSelection(adapter.getPosition(item.getCondition()));
        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, numberEditText, toEditText));
    }

    /**
     *
     * @param spinner - base spinner
     * @param item  - query item
     * @param layout - external layout
     * @param fieldType - field type
     */
    private void createDateInput(Spinner spinner, WhereItem item, RelativeLayout layout, String fieldType) {
        // Works like the numeric input, but with date views that are filled by picking rather than
        // typing; both views use the field type to choose date, time or date-time.
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item, ARRAY_TIME_NUMBER_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        /* DP to PX Conversion */
        int mainsideMarginSizeDP = 5;
        // Margin of 5dp in pixels; at a density of 3.0 this is 15px.
        int mainsideMarginSizePX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mainsideMarginSizeDP, displayMetrics);

        /* First Date Input block */
        final SDateInputView dateEditText = new SDateInputView(getActivity(), "defaultInputTheme");

        dateEditText.setRequired(true);
        dateEditText.setBackgroundResource(android.R.drawable.edit_text);
        // Gives the first view an id so the second can be placed BELOW it.
        dateEditText.setId(Calendar.getInstance().get(Calendar.MILLISECOND));
        dateEditText.setTypeface(StylingUtils.getAppTypeFace());
        RelativeLayout.LayoutParams firstDateParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        firstDateParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        firstDateParams.setMargins(mainsideMarginSizePX, mainsideMarginSizePX, mainsideMarginSizePX, mainsideMarginSizePX);
        dateEditText.setLayoutParams(firstDateParams);
        layout.addView(dateEditText);

        /* Second Date Input block */
        final SDateInputView toEditText = new SDateInputView(getActivity(), "defaultInputTheme");

        toEditText.setRequired(true);
        toEditText.setBackgroundResource(android.R.drawable.edit_text);
        toEditText.setTypeface(StylingUtils.getAppTypeFace());
        RelativeLayout.LayoutParams toDateParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toDateParams.addRule(RelativeLayout.BELOW, dateEditText.getId()); // dateEditText id
        toDateParams.setMargins(mainsideMarginSizePX, mainsideMarginSizePX, mainsideMarginSizePX, mainsideMarginSizePX);
        toEditText.setLayoutParams(toDateParams);
        layout.addView(toEditText);

        // No input type and no focus, so no keyboard opens; values are entered only through the
        // click handler set up below.
        dateEditText.setInputType(InputType.TYPE_NULL);
        toEditText.setInputType(InputType.TYPE_NULL);

        dateEditText.setFocusable(false);
        toEditText.setFocusable(false);

        // createDateTimeOnClickListener resets each view to an empty value, so it has to run
        // before the stored values are applied below, or they would be wiped.
        createDateTimeOnClickListener(dateEditText, fieldType);
        createDateTimeOnClickListener(toEditText, fieldType);

        // A missing value is turned into an empty string before parsing; the view is filled only
        // when parsing returns a calendar.
        String fromValueDateTime = item.getQueryVarValue("single");
        fromValueDateTime = fromValueDateTime != null ? fromValueDateTime : StringUtils.EMPTY;
        // Parsing uses the item's own field type, the same type that set the view's format.
        Calendar fromCalendar = DateTimeUtils.parseLocalDateTime(item.getField().getFieldType(), fromValueDateTime);

        if (fromCalendar != null) {
            SCalendarValue value = dateEditText.getValue();
            value.setEmpty(false);
            value.setCalendar(fromCalendar);
            dateEditText.setValue(value);
        }

        String toValueDateTime = item.getQueryVarValue("to");
        toValueDateTime = toValueDateTime != null ? toValueDateTime : StringUtils.EMPTY;
        Calendar toCalendar = DateTimeUtils.parseLocalDateTime(item.getField().getFieldType()
                , toValueDateTime);


        if (toCalendar != null) {
            SCalendarValue value = toEditText.getValue();
            value.setEmpty(false);
            value.setCalendar(toCalendar);
            toEditText.setValue(value);
        }


        // The change listeners are attached after the initial values have been applied.
        dateEditText.addTextChangedListener(new SearchValueChangeListener(item, "single"));
        toEditText.addTextChangedListener(new SearchValueChangeListener(item, "to"));

        dateEditText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);
        toEditText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        // Same RANGE rule as the numeric input: the "to" view stays hidden for every condition
        // except RANGE.
        if (!AdvancedSearchCondition.RANGE.equals(item.getCondition())) {
            toEditText.setVisibility(View.GONE);
        }

        spinner.setSelection(adapter.getPosition(item.getCondition()));
        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, dateEditText, toEditText));
    }

    /**
     * Listener for date time fields
     * @param dateTimeView - base date time view
     * @param fieldType - base field type
     */
    private void createDateTimeOnClickListener(SDateInputView dateTimeView, String fieldType) {
        // Starts from an empty value, then sets both the view's data type and the value's format
        // from the field type; "datetime", "date" and "time" are handled, and any other type keeps
        // only the empty value.
        dateTimeView.setValue(SCalendarValue.createEmpty());

        if (fieldType.equals("datetime")) {
            dateTimeView.setDataType(DataType.DATETIME);
            dateTimeView.getValue().setFormat(DataType.DATETIME);
        } else if (fieldType.equals("date")) {
            dateTimeView.setDataType(DataType.DATE);
            dateTimeView.getValue().setFormat(DataType.DATE);
        } else if (fieldType.equals("time")) {
            dateTimeView.setDataType(DataType.TIME);
            dateTimeView.getValue().setFormat(DataType.TIME);
        }

        // The view serves as its own click listener.
        dateTimeView.setOnClickListener(dateTimeView);
    }

    /**
     * Creates location
     * @param spinner - spinner field
     * @param item - base item
     * @param layout - layout for view
     */
    private void createLocationInput(Spinner spinner, WhereItem item, RelativeLayout layout) {
        // Builds a numeric distance input bound to the item's "distance" value and, to its right,
        // a map view that opens the location picker; both are hidden under DEFAULT_VALUE.
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, ARRAY_LOCATION_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final SEditTextView editText = new SEditTextView(getActivity(), "defaultInputTheme");

        editText.setRequired(true);
        // The distance input needs an id so the map can be placed RIGHT_OF it.
        editText.setId(Calendar.getInstance().get(Calendar.MILLISECOND));
        editText.setTypeface(StylingUtils.getAppTypeFace());

        int widthDP = 100;
        // Fixed width of 100dp for the distance field, for example 200px at a density of 2.0.
        int widthPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDP, displayMetrics);

        int marginDP = 5;
        int marginPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDP, displayMetrics);

        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
                widthPX,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        editTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        editTextParams.topMargin = marginPX;
        editTextParams.rightMargin = marginPX;

        editText.setLayoutParams(editTextParams);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        layout.addView(editText);

        editText.setText(item.getQueryVarValue("distance"));

        editText.addTextChangedListener(new SearchValueChangeListener(item, "distance"));

        // The current unit is written into the item on every build, whether or not the user
        // changes anything.
        item.setQueryVarValue("distanceUnit", distanceUnit);

        final SLocationInputView map = new SLocationInputView(getActivity());
        map.setRequired(true);

        int mapHeightDP = 200;
        int mapHeightPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mapHeightDP, displayMetrics);

        int mapWidthDP = 150;
        int mapWidthPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mapWidthDP, displayMetrics);


        // Map preview is 150dp wide and 200dp tall, converted to pixels with the same display
        // metrics.
        RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(mapWidthPX, mapHeightPX);
        mapLayoutParams.addRule(RelativeLayout.RIGHT_OF, editText.getId());
        mapLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mapLayoutParams.topMargin = marginPX;

        map.setLayoutParams(mapLayoutParams);
        layout.addView(map);

        // The listener carries the field id so the result can be routed back to this item.
        map.setOnClickListener(new LocationViewListener(item.getField().getId()));

        // The map starts empty and is filled only when the item already holds a "location" string
        // in "lat,lng" form.
        SLocationValue lv = SLocationValue.createEmpty();

        if (!StringUtils.isEmpty(item.getQueryVarValue("location"))) {
	        SLocationValue location = LocationUtils.parseLocation(item.getQueryVarValue("location"), null);
	        double latitude = location.getLatitude();
	        double longitude = location.getLongitude();
	        
	        lv.setLatitude(latitude);
	        lv.setLongitude(longitude);
	        lv.setEmpty(false);
        }
        
        map.setValue(lv);

        editText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);
        map.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        spinner.setSelection(adapter.getPosition(item.getCondition()));
        // This constructor keeps the map view so the spinner listener can show or hide it along
        // with the distance input.
        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, editText, map));
    }

    /**
     * Inner, non-static class, because it writes the fragment's imageItemId and starts the picker
     * through the fragment so that the result returns to onActivityResult.
     */
    class LocationViewListener implements View.OnClickListener {
        private String id;

        LocationViewListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
        	try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The id is recorded before launching because the result arrives later, in
                // onActivityResult, which reads it back.
                imageItemId = id;
                WhereItem item;
                item = (WhereItem) searchQueryItemMap.get(id);

                Intent intent = new Intent(v.getContext(), LocationInActivity.class);

                // An existing point is passed to the picker as "latitude" and "longitude", so it
                // opens at that location.
                if (!StringUtils.isEmpty(item.getQueryVarValue("location"))) {
                	SLocationValue value = LocationUtils.parseLocation(item.getQueryVarValue("location"), null);
                	intent.putExtra("latitude", value.getLatitude());
                    intent.putExtra("longitude", value.getLongitude());
                }

                // onActivityResult does not compare this request code.
                startActivityForResult(intent, 1452);

        	} catch (Exception e) {
        		Timber.e(e);
        	}

        }
    }

    /**
     * Creates boolean
     * @param spinner - base spinner field
     * @param item - query item
     * @param layout - external layout
     */
    private void createBooleanInput(Spinner spinner, WhereItem item, RelativeLayout layout) {
        // Builds a read-only input showing "true" or "false"; a tap opens a choice dialog, and the
        // chosen text flows into the item's "single" value through the change listener.
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity()
                , android.R.layout.simple_spinner_item, ARRAY_BOOLEAN_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getPosition(item.getCondition()));

        SEditTextView editText = new SEditTextView(getActivity(), "defaultInputTheme");

        editText.setRequired(true);
        editText.setTypeface(StylingUtils.getAppTypeFace());

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        editText.setLayoutParams(lParams);
        // Typing is disabled; the text changes only through the dialog opened by
        // connectBooleanOnClickListener.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);
        layout.addView(editText);

        editText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        editText.setText(item.getQueryVarValue("single"));

        editText.addTextChangedListener(new SearchValueChangeListener(item, "single"));

        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, editText));

        connectBooleanOnClickListener(editText);
    }

    /**
     * Listener for 'boolean' field
     * @param editText - base edit text field
     */
    private void connectBooleanOnClickListener(SEditTextView editText) {
        final SEditTextView editTextView = editText;
        final SEditTextView view = editText;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-checks the entry that matches the current text: "true" gives 0, "false"
                // gives 1, and anything else, such as empty text, gives -1, so nothing is checked.
                final AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());

                CharSequence[] labels = new CharSequence[2];
                labels[0] = "true";
                labels[1] = "false";

                int position;
                if (editTextView.getText().toString().equals("true")) {
                    position = 0;
                } else if (editTextView.getText().toString().equals("false")) {
                    position = 1;
                } else {
                    position = -1;
                }

                alert.setSingleChoiceItems(labels, position, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Position 0 writes "true" and any other position writes "false"; setting
                        // the text fires the change listener that updates the item.
                        editTextView.setText(which == 0 ? "true" : "false");
                    }
                });

                alert.create().show();
            }
        });
    }

    /**
     * Creates 'enum' view
     * @param field - field
     * @param spinner - base spinner
     * @param item - base query item
     * @param layout - external layout
     */
    private void createEnumInput(DataField field, Spinner spinner, WhereItem item, RelativeLayout layout) {
        // Like the boolean input, but the choices come from the field's enum values.
        ArrayAdapter<AdvancedSearchCondition> adapter = new AdvancedSearchSpinnerAdapter(getActivity()
                , android.R.layout.simple_spinner_item, ARRAY_ENUM_SPINNER);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(adapter.getPosition(item.getCondition()));

        SEditTextView editText = new SEditTextView(getActivity(), "defaultInputTheme");
        editText.setRequired(true);
        editText.setTypeface(StylingUtils.getAppTypeFace());

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        editText.setLayoutParams(lParams);
        editText.setInputType(InputType.TYPE_NULL);
        editText.setFocusable(false);
        layout.addView(editText);

        editText.setVisibility(AdvancedSearchCondition.DEFAULT_VALUE.equals(item.getCondition()) ? View.GONE : View.VISIBLE);

        editText.setText(item.getQueryVarValue("single"));

        editText.addTextChangedListener(new SearchValueChangeListener(item, "single"));

        spinner.setOnItemSelectedListener(new AdvancedSearchSpinnerSelectItem(item, editText));

        connectEnumOnClickListener(field, editText);
    }

    /**
     * Creates listener for 'enum' field
     * @param field - base field
     * @param editText - base edit text field
     */
    private void connectEnumOnClickListener(DataField field, SEditTextView editText) {
        final SEditTextView editTextView = editText;
        final SEditTextView view = editText;
        final DataField f = field;
        final SEditTextView fView = editText;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
                // Labels are read from the field on every tap, so the dialog always lists the
                // field's current enum values.
                final String[] labels = f.getEnumValues().toArray(new String[f.getEnumValues().size()]);


                int position;
                String value = fView.getText().toString();
                // Linear search for the current text. Example: values [Low, Mid, High] and text
                // "Mid" stop at 1; empty text runs to 3, which is then turned into -1, so nothing
                // is checked.
                for (position = 0; position < labels.length; position++) {
                    if (labels[position].equals(value)) {
                        break;
                    }
                }

                if (position >= labels.length) {
                    position = -1;
                }

                alert.setSingleChoiceItems(labels, position, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen label becomes the text, and the text listener copies it into
                        // the item.
                        editTextView.setText(labels[which]);
                    }
                });

                alert.create().show();
            }
        });
    }

    /**
     * Class content listener classes
     **/


    public static class AdvancedSearchSpinnerSelectItem implements AdapterView.OnItemSelectedListener {
        /**
         * One listener class serves every field type; views not passed to the constructor stay
         * null and are skipped.
         */
        private WhereItem item;
        private SEditTextView singleEditText;
        private SEditTextView toEditText;

        private SLocationInputView mapView;

        public AdvancedSearchSpinnerSelectItem(WhereItem item, SEditTextView singleEditText) {
            this.item = item;
            this.singleEditText = singleEditText;
        }

        public AdvancedSearchSpinnerSelectItem(WhereItem item, SEditTextView singleEditText, SEditTextView toEditText) {
            this(item, singleEditText);
            this.toEditText = toEditText;
        }

        public AdvancedSearchSpinnerSelectItem(WhereItem item, SEditTextView singleEditText, SLocationInputView mapView) {
            this(item, singleEditText);
            this.mapView = mapView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The selected entry comes from the adapter, so it is always one of the conditions
            // that row offers.
            AdvancedSearchCondition condition = (AdvancedSearchCondition) parent.getItemAtPosition(position);

            // DEFAULT_VALUE hides every input and any other condition shows them all; the RANGE
            // check below then overrides the "to" input. Trace: LESS shows the "to" input here and
            // hides it again below.
            if (AdvancedSearchCondition.DEFAULT_VALUE.equals(condition)) {
                if (singleEditText != null) {
                    singleEditText.setVisibility(View.GONE);
                }

                if (toEditText != null) {
                    toEditText.setVisibility(View.GONE);
                }

                if (mapView != null) {
                    mapView.setVisibility(View.GONE);
                }

            } else {
                if (singleEditText != null) {
                    singleEditText.setVisibility(View.VISIBLE);
                }

                if (toEditText != null) {
                    toEditText.setVisibility(View.VISIBLE);
                }

                if (mapView != null) {
                    mapView.setVisibility(View.VISIBLE);
                }
            }

            if (AdvancedSearchCondition.RANGE.equals(condition)) {
                if (toEditText != null) {
                    toEditText.setVisibility(View.VISIBLE);
                }
            } else {
                if (toEditText != null) {
                    toEditText.setVisibility(View.GONE);
                }
            }

            // The condition is written last; Search later reads it to decide whether the item is
            // used or must be complete.
            item.setCondition(condition);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Writes "AND" or "OR" into the item that owns this connector spinner.
     */
    public static class AdvancedSearchComparatorSpinnerSelectItem implements AdapterView.OnItemSelectedListener {
        private WhereItem item;

        private String[] comparators;

        public AdvancedSearchComparatorSpinnerSelectItem(WhereItem item, String[] comparators) {
            this.item = item;
            this.comparators = comparators;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the comparators array that parallels the spinner labels; for
            // example, position 1 stores "OR".
            item.setComparator(comparators[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
