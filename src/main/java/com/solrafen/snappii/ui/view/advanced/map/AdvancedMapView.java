/*
 * A map control that loads data-source items and shows each one that has a location as a pin on a
 * Google map, with buttons to add, edit, delete, refresh, share, open a list, search and toggle
 * fullscreen. The constructor inflates the layout, builds the simple-search toolbar and embeds an
 * SMapViewContainer. Once the map exists, mapCreated builds a SelectDataQuery and a
 * DataSourceAdapter. refresh and simpleSearch clear the map and run that query, and onDataLoaded
 * passes the results to createMarker(List), which fits the camera to them. The marker-id-to-item
 * map `data` is shared by selection, edit, delete and detail navigation. Camera, selection and
 * fullscreen state round-trip through getState and loadState.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$UpdateLocation;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.GoogleMapListener;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.activities.DataSourceAdapter;
import com.solrafen.snappii.ui.listeners.AdvancedSearchClickListener;
import com.solrafen.snappii.ui.listeners.MapViewChangeListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.view.LockableScrollView;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.DistanceUtils;
import com.solrafen.snappii.utils.InputHistoryManager;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Acts as the map's container listener, the adapter's data listener, the annotation view's
 * listener and the click handler for most toolbar buttons. Its lifecycle ties EventBus
 * registration and the location subscription to window attachment.
 */
public class AdvancedMapView extends FrameLayout
        implements SView, GoogleMapListener, SMapViewContainer.OnMapContainerListener, DataSourceAdapter.Listener,
        Refreshable, HasSerializableState, AnnotationView.Listener, View.OnClickListener {

    /**
     * Color and transparency of accuracy circle for users current location
     */
    private final int accuracyStrokeColor = Color.argb(255, 130, 182, 228);
    /**
     * Same RGB as the stroke but with alpha 100 of 255, so the fill is about 39% opaque and the
     * map stays visible under it.
     */
    private final int accuracyFillColor = Color.argb(100, 130, 182, 228);
    /**
     * Indicates whether draw accuracy circle for users location
     */
    private boolean drawCurrentAccuracyCircle = false;
    /**
     * One-shot flag. When true, the next createMarker(List) leaves the camera where it is instead
     * of fitting it to the markers, and then sets the flag back to false.
     */
    protected boolean updateLoc = false;
    protected AdvancedMapControl advancedMapControl;
    /**
     * Keys are Marker.getId() strings and values are DatasourceItem objects. createMarker fills
     * it, clearMap empties it, and selection, edit, detail and removal look items up here. Markers
     * with no entry, such as the current-position dot or a search star, resolve to null.
     */
    protected Map data;
    private Marker currentPositionMarker;
    private Circle currentAccuracyCircle;
    /**
     * Runnables queued while the map is not ready yet, for example by loadState.
     * doAfterMarkersCreation posts and drops them once a batch of markers has been drawn.
     */
    private List afterMarkersCreation = new ArrayList();
    private Context context;
    private SMapViewContainer mapView;
    private Config config;
    /**
     * Starts as MAP_TYPE_NORMAL. It reaches the live GoogleMap only in mapCreated, and it is also
     * recorded in each ScreenState.
     */
    private int mapType;
    /**
     * Read by renderView to decide whether the top and bottom button bars are shown for FRAME
     * controls.
     */
    private boolean isInFullScreen = false;
    //view
    private SystemButton advanceSearchButton;
    private SystemButton addButton;
    private SystemButton editButton;
    private SystemButton deleteButton;
    private SystemButton refreshButton;
    private SystemButton shareButton;
    private SystemButton listButton;
    private SystemButton viewButton;
    private ImageButton fullscreenButton;
    private ImageButton bottomMenuButton;
    private View bottomMenu;

    /**
     * Seeded from the application's last known location. After that it is replaced by EventBus
     * location updates through onEvent and setCurrentLoc.
     */
    private Location currentLoc;
    private DataSourceAdapter dataSourceAdapter;
    private NewSnappiiRequestor requestor;
    private View overlay;
    private LinearLayout simpleSearchToolbar;
    private SEditTextView toolbarSearchField;
    private SystemButton toolbarSimpleSearchButton;
    private DatasourceItem parentDatasourceItem;
    /**
     * Id of the currently selected marker, or null. It is saved as State.openedMarker, and
     * loadState copies back only this string.
     */
    private String currentOpenedMarkerHash;
    /**
     * Set when refresh runs before the map exists, so that mapCreated calls refresh again once the
     * adapter is in place.
     */
    private boolean refreshAfterCreated = false;
    /**
     * Subscription started in onAttachedToWindow and disposed in onDetachedFromWindow.
     */
    private Disposable disposable;

    public AdvancedMapView(Context context, AdvancedMapControl advancedMapControl) {
        super(context);
        this.context = context;
        this.advancedMapControl = advancedMapControl;

        this.data = new HashMap();
        this.config = SnappiiApplication.getConfig();
        this.mapType = GoogleMap.MAP_TYPE_NORMAL;
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();

        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below can reach them immediately.
        layoutInflater.inflate(R.layout.advanced_map, this, true);

        advanceSearchButton = (SystemButton) this.findViewById(R.id.btn_advanced_search);
        addButton = (SystemButton) this.findViewById(R.id.btn_add);
        editButton = (SystemButton) this.findViewById(R.id.btn_edit);
        deleteButton = (SystemButton) this.findViewById(R.id.delete);
        refreshButton = (SystemButton) this.findViewById(R.id.refresh);
        shareButton = (SystemButton) this.findViewById(R.id.share_button);
        listButton = (SystemButton) this.findViewById(R.id.list_button);
        viewButton = (SystemButton) this.findViewById(R.id.view_button);
        fullscreenButton = (ImageButton) this.findViewById(R.id.expand_to_full_screen_button);
        bottomMenuButton = (ImageButton) this.findViewById(R.id.bottom_menu_button);
        bottomMenu = this.findViewById(R.id.bottom_menu);

        currentLoc = SnappiiApplication.getInstance().getLocation();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching. It is added as the last child near the end of the
        // constructor so it covers the map and toolbars while data loads.
        overlay = inflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        this.setVisibilityOverlay(View.GONE);

        simpleSearchToolbar = (LinearLayout) this.findViewById(R.id.simpleSearchToolbar);
        simpleSearchToolbar.setVisibility(View.GONE);

        // The search field is built in code and given layout weight 1, so it takes the remaining
        // toolbar width. The button added after it has weight 0 and wraps its content.
        toolbarSearchField = new SEditTextView(getContext(), "defaultInputTheme");
        toolbarSearchField.setHistoryEnabled(true);
        // History is keyed by the control id. simpleSearch later adds entries under the same id
        // through getControlId.
        InputHistoryManager.setInputHistory(advancedMapControl.getControlId(), toolbarSearchField);
        toolbarSearchField.setTypeface(StylingUtils.getAppTypeFace());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        toolbarSearchField.setLayoutParams(textParams);
        toolbarSearchField.setInputType(InputType.TYPE_CLASS_TEXT);
        toolbarSearchField.setSingleLine();
        // The IME shows a search key. Pressing it is handled only if addListeners attaches the
        // editor listener, which happens when simple search is enabled.
        toolbarSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        toolbarSearchField.setVisibility(View.VISIBLE);

        simpleSearchToolbar.addView(toolbarSearchField);

        toolbarSimpleSearchButton = new SystemButton(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        toolbarSimpleSearchButton.setLayoutParams(buttonParams);
        toolbarSimpleSearchButton.setText(Utils.getLocalString("searchButton"));
        toolbarSearchField.setVisibility(View.VISIBLE);

        simpleSearchToolbar.addView(toolbarSimpleSearchButton);

        requestor = NewSnappiiRequestor.getSharedInstance();

        // The factory receives this view as its listener, so clicks inside an annotation reach
        // onViewClick.
        AnnotationViewFactory annotationViewFactory = createAnnotationView();
        mapView = new SMapViewContainer(context, annotationViewFactory);
        // getMarkerHeightWithoutGap ignores its argument and always returns 39 dp converted to
        // pixels by Utils.
        int markerHeight = getMarkerHeightWithoutGap("");
        mapView.setMarkerHeight(markerHeight);
        mapView.setAdvancedMapView(this);

        FrameLayout mapWrapper = (FrameLayout) this.findViewById(R.id.map_wrapper_layout);
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Inserting at index 0 keeps the map beneath any children the wrapper already holds from
        // the layout.
        mapWrapper.addView(mapView, 0, mapParams);

        // renderView runs before addListeners. renderView is also where the fullscreen button gets
        // its click listener, and only for FRAME controls.
        this.renderView();
        this.addListeners();
        this.addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Registered last, after every view, the adapter-independent state and the overlay are in
        // place.
        mapView.setMapContainerListener(this);
    }

    /**
     * Most buttons share this view's onClick switch. Advanced search and map-type switching get
     * their own listener objects.
     */
    private void addListeners() {
        refreshButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bottomMenuButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        advanceSearchButton.setOnClickListener(new AdvancedSearchClickListener(advancedMapControl, this));
        // The listener receives mapType by value, the value it holds at this moment. Later calls
        // to setGoogleMapType do not change what the listener was given.
        viewButton.setOnClickListener(new MapViewChangeListener(mapType, this));

        // When simple search is disabled no listeners are attached, and renderView also hides the
        // toolbar.
        if (advancedMapControl.isShowSimpleSearch()) {
            toolbarSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search action is consumed. Returning false for other actions leaves
                    // them to the default editor handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        simpleSearch(v.getText().toString());
                        toolbarSearchField.clearFocus();
                        handled = true;
                    }
                    return handled;
                }
            });

            toolbarSearchField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the field becomes empty, for example after its last character is
                    // deleted, the query is rerun with an empty string, without waiting for the
                    // search key.
                    if (StringUtils.isEmpty(s)) {
                        simpleSearch("");
                        toolbarSearchField.clearFocus();
                    }
                }
            });

            toolbarSimpleSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    simpleSearch(toolbarSearchField.getText().toString());
                    toolbarSearchField.clearFocus();
                }
            });
        }
    }

    /**
     * Builds an empty item bound to this control's data source and to the parent item, if any,
     * then opens the add form in mode 1. The bundle carries this control's id as parentControlId.
     */
    private void addPin() {
        SFormValue formValue = new SFormValue(advancedMapControl.getAddFormControlId());

        DatasourceItem datasourceItem = DatasourceItem.createEmpty();
        datasourceItem.setDataSourceId(advancedMapControl.getDataSourceId());
        datasourceItem.setParentItem(parentDatasourceItem);

        formValue.setDatasourceItem(datasourceItem);
        // add mode
        formValue.setMode(1);
        //pass the parent control id to the form
        final Bundle bundle = new Bundle();
        bundle.putString("parentControlId", advancedMapControl.getControlId());
        SnappiiApplication.getFormManager()
                .pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, bundle);
    }

    /**
     * Toggles the bottom menu. The arrow shows "up" while the menu is hidden and "down" while it
     * is open.
     */
    private void clickBottomMenu() {
        int resId;
        int visibility;
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            visibility = View.GONE;
            resId = R.drawable.map_menu_up;
        } else {
            visibility = View.VISIBLE;
            resId = R.drawable.map_menu_down;
        }
        bottomMenu.setVisibility(visibility);
        bottomMenuButton.setBackgroundResource(resId);
    }

    private AnnotationViewFactory createAnnotationView() {
        SViewFactory viewFactory = new SViewFactory(context, requestor);
        AnnotationViewFactory result = new AnnotationViewFactory(getContext(), advancedMapControl, config, viewFactory,
                this);
        return result;
    }

    /**
     * Does nothing when no location is known. Otherwise it draws the blue dot, adds the accuracy
     * circle when enabled, and includes the point so the camera fit also covers the user.
     */
    private void createCurrentPositionMarker(GoogleMap googleMap, LatLngBounds.Builder boundsBuilder) {
        if (currentLoc != null) {
            final double latitude = currentLoc.getLatitude();
            final double longitude = currentLoc.getLongitude();
            final LatLng point = new LatLng(latitude, longitude);
            currentPositionMarker = googleMap.addMarker(new MarkerOptions().position(point)
                    // adding default icon for currentPositionMarker
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_dot)));
            if (drawCurrentAccuracyCircle) {
                float accuracy = currentLoc.getAccuracy();
                // Location.getAccuracy is in metres and CircleOptions.radius expects metres, so
                // the value is used directly.
                currentAccuracyCircle = googleMap.addCircle(new CircleOptions().center(point).radius(accuracy)
                        .strokeColor(accuracyStrokeColor).fillColor(accuracyFillColor).strokeWidth(2));
            }
            boundsBuilder.include(point);
        }
    }

    /**
     * Each WhereItem with a non-empty "location" query variable becomes a circle and a star
     * marker. The "distance" variable must parse as a double and "distanceUnit" must be non-null,
     * otherwise the exception propagates out of createMarker(List).
     */
    private void createSearchAreaOnMap(GoogleMap googleMap, LatLngBounds.Builder boundsBuilder, List items) {
        for (Object item : items) {
            WhereItem whereItem = (WhereItem) item;
            if (!StringUtils.isEmpty(whereItem.getQueryVarValue("location"))) {
                SLocationValue location = LocationUtils.parseLocation(whereItem.getQueryVarValue("location"), null);
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // With distance "5" and unit "Miles" the value goes through mi2km and then km2m.
                // With any other unit string it is treated as kilometres and only km2m applies,
                // giving the radius in metres.
                double distance = Double.valueOf(whereItem.getQueryVarValue("distance"));
                if (whereItem.getQueryVarValue("distanceUnit").equals("Miles")) {
                    distance = DistanceUtils.mi2km(distance);
                }
                distance = DistanceUtils.km2m(distance);
                final LatLng point = new LatLng(latitude, longitude);

                CircleOptions circle = new CircleOptions();
                circle.center(point).radius(distance).strokeColor(SnappiiApplication.getAppTheme().getBackgroundColor());
                googleMap.addCircle(circle);
                // Anchoring at (0.5, 0.5) centres the star icon on the search point rather than
                // resting its bottom edge there.
                MarkerOptions markerOptions = new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.star_big_on));
                googleMap.addMarker(markerOptions);
                boundsBuilder.include(point);
            }
        }
    }

    /**
     * Factory used in place of the constructor when a parent item must be attached before the map
     * asks for data.
     */
    public static SView createView(Context context, AdvancedMapControl control, DatasourceItem parent) {
        AdvancedMapView result = new AdvancedMapView(context, control);
        result.setParentDatasourceItem(parent);
        return result;
    }

    /**
     * The marker comes from the delete button's tag, which setCurrentMarker sets. With no
     * selection a toast is shown instead. The item is removed only after the user confirms.
     */
    private void deletePin(final Marker marker) {
        if (marker != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(Utils.getLocalString("deleteConfirmation", "Do you want to delete this item?"))
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeMarker(marker);
                            dialog.cancel();
                        }
                    }).setNegativeButton(Utils.getLocalString("cancelButton"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(getContext(), Utils.getLocalString("noneSelectedMessage", "None selected"),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the selected marker's item in data and opens the update form for it through
     * onItemEdit.
     */
    private void editPin(final Marker marker) {
        if (marker != null) {
            String markerId = marker.getId();
            DatasourceItem datasourceItem = (DatasourceItem) this.data.get(markerId);
            onItemEdit(datasourceItem);
        } else {
            Toast.makeText(getContext(), Utils.getLocalString("noneSelectedMessage", "None selected"),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both conditions must hold: the control allows owners to change their items, and the
     * signed-in user's id equals ownerId. The user id must be non-null for toString to succeed.
     */
    private boolean hasAllowChangeToOwner(String ownerId) {
        String userId = SnappiiApplication.getInstance().getUserInfo().getId().toString();
        return advancedMapControl.isAllowChangeToOwner() && userId.equals(ownerId);
    }

    /**
     * With no item, for example when nothing is selected or the dot is selected, delete is denied.
     * Otherwise either the delete permission or ownership is enough.
     */
    private boolean isAllowItemDelete(DatasourceItem datasourceItem) {
        if (datasourceItem == null) {
            return false;
        }
        return advancedMapControl.isUserHasDeletePermission()
                || hasAllowChangeToOwner(datasourceItem.getSnappiiUserId());
    }

    /**
     * Same rule as delete, but based on the update permission.
     */
    private boolean isAllowItemEdit(DatasourceItem datasourceItem) {
        if (datasourceItem == null) {
            return false;
        }
        return advancedMapControl.isUserHasUpdatePermission()
                || hasAllowChangeToOwner(datasourceItem.getSnappiiUserId());
    }

    /**
     * Entering fullscreen first saves the current ScreenState under tag key -123 on the fullscreen
     * button. Because saveScreenState links in whatever state was already stored there, each
     * restore steps back exactly one level.
     */
    private void makeFullScreen(boolean fullscreen) {
        if (fullscreen) {
            ScreenState prevScreenState = saveScreenState();
            fullscreenButton.setTag(-123, prevScreenState);

            final Activity currentActivity = (Activity) this.context;
            final FragmentManager fragmentManager = currentActivity.getFragmentManager();
            final Fragment mainFragment = fragmentManager.findFragmentByTag("mainFragment");
            // Assumes the view has a parent. getParent() is dereferenced here before the null
            // check below.
            this.getParent().requestLayout();

            if (this.getParent() != null && this.getParent().getParent() != null) {
                final ViewParent parentsParent = this.getParent().getParent();

                // A LockableScrollView two levels up is scrolled to the top and locked, so the
                // enlarged map is not scrolled away and its gestures are not taken by the scroll
                // view.
                if (parentsParent instanceof LockableScrollView) {
                    final LockableScrollView scrollView = (LockableScrollView) parentsParent;
                    scrollView.scrollTo(0, 0);
                    scrollView.setScrollingEnabled(false);
                    parentsParent.requestLayout();
                }
            }
            // Moves this view above its siblings so the map covers them.
            this.bringToFront();

            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            isInFullScreen = true;
            renderView();
        } else {
            // restore previous state
            ScreenState prevScreenState = (ScreenState) fullscreenButton.getTag(-123);
            // Leaving fullscreen replays the saved state rather than undoing each step by hand.
            restoreScreenState(prevScreenState);
        }
    }

    /**
     * stopAnimation cancels any running animateCamera, such as the bounds fit from
     * createMarker(List), so the requested position is not overwritten when that animation
     * finishes.
     */
    private void moveCameraToPosition(CameraPosition position) {
        GoogleMap googleMap = getGoogleMap();
        if (googleMap != null) {
            googleMap.stopAnimation();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        }
    }

    /**
     * The button's plain tag holds a Boolean. A null tag (first click) or true enters fullscreen,
     * and false restores. The tag is then set to the opposite, so the next click does the other
     * action.
     */
    private void openFullscreen(View view) {
        Boolean isFullscreenFlag = (Boolean) view.getTag();
        final boolean fullscreen;
        if (isFullscreenFlag != null && !isFullscreenFlag) {
            fullscreen = false;
        } else {
            fullscreen = true;
        }
        makeFullScreen(fullscreen);
        view.setTag(!fullscreen);
    }

    /**
     * Opens the list-representation form for the same data, passing the parent item, or an empty
     * item when this map has no parent.
     */
    private void openListView() {
        String listRepresentation = advancedMapControl.getListRepresentationControlId();
        SFormValue value = new SFormValue(listRepresentation);

        DatasourceItem datasourceItem = (parentDatasourceItem == null) ? DatasourceItem.createEmpty()
                : parentDatasourceItem;
        value.setDatasourceItem(datasourceItem);

        SnappiiApplication.getFormManager().pushForm(value);
    }

    /**
     * Puts back the fullscreen flag, the grandparent scroll lock and position, and the stored map
     * type. It then pops one level by writing the saved state's own prevScreenState back under key
     * -123.
     */
    private void restoreScreenState(ScreenState prevScreenState) {
        isInFullScreen = prevScreenState.isFullscreen;

        if (this.getParent() != null && this.getParent().getParent() != null) {
            final ViewParent parentsParent = this.getParent().getParent();

            if (parentsParent instanceof LockableScrollView) {
                final LockableScrollView scrollView = (LockableScrollView) parentsParent;
                scrollView.setScrollingEnabled(prevScreenState.isParentScrollable);
                scrollView.scrollTo(0, prevScreenState.parentScrollY);
            }
        }

        this.getParent().requestLayout();
        setGoogleMapType(prevScreenState.mapType);
        fullscreenButton.setTag(-123, prevScreenState.prevScreenState);
        // Keeps openFullscreen's toggle consistent. For example, restoring a non-fullscreen state
        // sets the tag to true, so the next click enters fullscreen again.
        fullscreenButton.setTag(!isInFullScreen);
        if (isInFullScreen) {
            fullscreenButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
            this.bringToFront();
        } else {
            fullscreenButton.setImageResource(R.drawable.ic_action_full_screen);
        }

        renderView();
    }

    /**
     * The scroll position and scrollability are recorded only when a LockableScrollView sits two
     * levels up. Otherwise they stay 0 and false, and left, top, width and height are never set
     * here.
     */
    private ScreenState saveScreenState() {
        ScreenState result = new ScreenState();
        result.mapType = mapType;

        if (this.getParent() != null && this.getParent().getParent() != null) {
            final ViewParent parentsParent = this.getParent().getParent();

            if (parentsParent instanceof LockableScrollView) {
                final LockableScrollView scrollView = (LockableScrollView) parentsParent;
                result.parentScrollY = scrollView.getScrollY();
                result.isParentScrollable = scrollView.isScrollable();
            }
        }

        // Links the previously saved state, if any, so nested saves form a chain that
        // restoreScreenState unwinds.
        result.prevScreenState = (ScreenState) fullscreenButton.getTag(-123);
        result.isFullscreen = isInFullScreen;
        return result;
    }

    private void shareMap() {

        GoogleMap googleMap = getGoogleMap();

        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                bitmap = snapshot;

                try {
                    File file = ViewUtils.getScreenShotFile();

                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    Uri bitmapUri = Uri.fromFile(file);
                    intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                    getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (googleMap == null) {
            showUnavailableMapMessage();
        } else {
            googleMap.snapshot(callback);
        }
    }

    private void showUnavailableMapMessage() {
        Toast.makeText(getContext(), Utils.getLocalString("mapIsUnavailable", "map is unavailable"), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the map and data even when the map is missing. With a map, it closes the keyboard and
     * the annotation, drops the selection so edit and delete disable, and lets the control apply
     * the query text to the adapter's query before running it. Returns true only when a query was
     * started.
     */
    private boolean simpleSearch(String query) {
        GoogleMap googleMap = getGoogleMap();
        clearMap(googleMap);

        if (googleMap == null) {
            showUnavailableMapMessage();
            return false;
        } else {
            Utils.hideKeyboard(getContext(), toolbarSearchField);
            mapView.hideAnnotationView();

            setCurrentMarker(null);
            // The return value is ignored. Any effect of the search text has to be made on the
            // query object that is passed in.
            advancedMapControl.getSimpleSearchQuery(query, getDataSourceAdapter().getQuery());
            getDataSourceAdapter().doQuery();
            InputHistoryManager.addInputHistory(getControlId(), toolbarSearchField);
            return true;
        }
    }

    /**
     * GoogleMap.clear removes every marker and circle, including the current-position dot, search
     * stars and areas. Clearing data keeps old marker ids from resolving to items.
     */
    protected void clearMap(GoogleMap googleMap) {
        if (googleMap != null) {
            googleMap.clear();
        }
        data.clear();
    }

    /**
     * Returns null, and adds nothing to data, when the item has no location value under the
     * control's location field or that value is empty. Otherwise the marker is drawn with the
     * default pin, mapped in data and included in the bounds.
     */
    protected Marker createMarker(DatasourceItem item, LatLngBounds.Builder boundsBuilder, GoogleMap googleMap) {
        Marker result;
        String locationFieldId = advancedMapControl.getLocationFieldId();
        SLocationValue location = (SLocationValue) item.getValues().get(locationFieldId);
        if (location == null || location.isEmpty()) {
            result = null;
        } else {
            LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions options = new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
            result = googleMap.addMarker(options);
            data.put(result.getId(), item);
            if (boundsBuilder != null) {
                boundsBuilder.include(result.getPosition());
            }

            //pin icon from advancedMapControl
            String iconLink = null;
            if (advancedMapControl.getPinIcon() != null) {
                iconLink = advancedMapControl.getPinIcon();
            } else if (advancedMapControl.getPinIconField() != null) {
                // custom pin icon
                SValue icon = (SValue) item.getValues().get(advancedMapControl.getPinIconField());
                if (icon instanceof SImageValue) {
                    iconLink = ((SImageValue) icon).getPath();
                }
            }
            //check iconLink is not blank
            if (StringUtils.isNotBlank(iconLink)) {
                //using target for resize pin
                int resId = Utils.getPixelsFromDp(getContext(), 39);
                GlideApp.with(getContext())
                        .asBitmap()
                        .load(iconLink)
                        .fitCenter_2()
                        .into(new PinTarget(resId, result));
            }
        }
        return result;
    }

    /**
     * The order matters. The user's dot, the subclass hook, the item markers and the search areas
     * are drawn first. Queued tasks are posted next, and the camera fit comes last.
     */
    public void createMarker(List list) {
        GoogleMap googleMap = getGoogleMap();
        if (googleMap == null) {
            showUnavailableMapMessage();
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            createCurrentPositionMarker(googleMap, builder);
            doBeforeMarkerCreation();

            for (Object value : list) {
                DatasourceItem item = (DatasourceItem) value;
                createMarker(item, builder, googleMap);
            }

            List advancedSearchWhereItems = advancedMapControl.getAdvancedSearchWhereItems();
            if (advancedSearchWhereItems != null) {
                createSearchAreaOnMap(googleMap, builder, advancedSearchWhereItems);
            }

            doAfterMarkersCreation();

            if (!updateLoc) {
                LatLngBounds bounds;
                try {
                    // LatLngBounds.Builder.build throws IllegalStateException when no point was
                    // included, for example with no location, no located items and no search area.
                    // In that case the camera is left alone.
                    bounds = builder.build();
                } catch (IllegalStateException e) {
                    bounds = null;
                }
                // The fit is skipped while this view is GONE. It uses the container's current size
                // and 15 px padding.
                if (bounds != null && getVisibility() != View.GONE) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, mapView.getWidth(),
                            mapView.getHeight(), 15));
                }
            } else {
                updateLoc = false;
            }
        }
    }

    /**
     * Each task is posted to this view's message queue and removed, so it runs once, after
     * createMarker(List) returns. A restore queued by loadState therefore runs after the bounds
     * animation has started, and its stopAnimation lets the restored camera win.
     */
    protected void doAfterMarkersCreation() {
        Iterator iterator = afterMarkersCreation.iterator();

        while (iterator.hasNext()) {
            Runnable task = (Runnable) iterator.next();
            post(task);
            iterator.remove();
        }
    }

    /**
     * Empty hook, called after the user's dot and before item markers are drawn.
     */
    protected void doBeforeMarkerCreation() {

    }

    /**
     * Returns null for markers with no item, such as the user's dot or a search star. Otherwise it
     * wraps the item in a form value with a fresh GUID id.
     */
    public SFormValue getAnnotationFormValue(String markerId) {
        DatasourceItem item = (DatasourceItem) data.get(markerId);
        if (item == null) {
            return null;
        } else {
            SFormValue formValue = new SFormValue(Utils.guid());
            formValue.setDatasourceItem(item);
            return formValue;
        }
    }

    public String getControlId() {
        return advancedMapControl.getControlId();
    }

    public DataSourceAdapter getDataSourceAdapter() {
        return dataSourceAdapter;
    }

    public GoogleMap getGoogleMap() {
        return mapView.getGoogleMap();
    }

    /**
     * Returns the first getCurrentCount items. mapCreated sets the page size to Integer.MAX_VALUE,
     * so that count is the whole result.
     */
    protected List getLocations(DataSourceAdapter dataSourceAdapter) {
        List result = new ArrayList();
        int count = dataSourceAdapter.getCurrentCount();
        for (int i = 0; i < count; i++) {
            DatasourceItem item = dataSourceAdapter.getItem(i);
            result.add(item);
        }
        return result;
    }

    /**
     * src is not read. Every caller gets 39 dp in pixels.
     */
    public int getMarkerHeightWithoutGap(String src) {
        return Utils.getPixelsFromDp(getContext(), 39);
    }

    public DatasourceItem getParentDatasourceItem() {
        return parentDatasourceItem;
    }

    /**
     * Camera fields stay 0 when the map is not available. The selected marker id and the
     * screen-state chain are saved either way.
     */
    public Serializable getState() {
        State result = new State();
        GoogleMap googleMap = getGoogleMap();
        if (googleMap != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            LatLng position = cameraPosition.target;
            result.lat = position.latitude;
            result.lon = position.longitude;
            result.bearing = cameraPosition.bearing;
            result.tilt = cameraPosition.tilt;
            result.zoom = cameraPosition.zoom;
        }
        result.openedMarker = currentOpenedMarkerHash;
        result.screenState = saveScreenState();
        return result;
    }

    public SValue getValue() {
        return null;
    }

    public boolean isViewEnabled() {
        return isEnabled();
    }

    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * A null state is ignored. The camera moves now if the map exists. Otherwise the move waits in
     * afterMarkersCreation until the first batch of markers is drawn. The screen state is restored
     * in both cases.
     */
    public void loadState(Serializable state) {
        final State mapState = (State) state;

        if (mapState != null) {
            final CameraPosition cameraPosition = new CameraPosition(new LatLng(mapState.lat, mapState.lon),
                    mapState.zoom, mapState.tilt, mapState.bearing);

            currentOpenedMarkerHash = mapState.openedMarker;
            if (getGoogleMap() != null) {
                moveCameraToPosition(cameraPosition);
            } else {
                afterMarkersCreation.add(new Runnable() {

                    @Override
                    public void run() {
                        moveCameraToPosition(cameraPosition);
                    }
                });
            }

            if (mapState.screenState != null) {
                restoreScreenState(mapState.screenState);
            }
        }
    }

    /**
     * Called once the GoogleMap is ready. It applies the stored map type, centres the camera, and
     * then builds the only query and adapter this view uses.
     */
    public void mapCreated(GoogleMap googleMap) {
        googleMap.setMapType(mapType);
        CameraUpdate cameraUpdate;
        if (currentLoc != null) {
            // newLatLng changes only the target, so with a known location the map keeps its
            // current zoom. Without a location it falls back to a fixed centre at zoom 5.5.
            cameraUpdate = CameraUpdateFactory
                    .newLatLng(new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude()));
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(48.35, 31.16), 5.5f);
        }
        googleMap.moveCamera(cameraUpdate);

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(advancedMapControl.getDataSourceId());
        query.setParentDataSourceItem(parentDatasourceItem);

        // The control's search filter is applied before the page size is set to Integer.MAX_VALUE,
        // so one load returns every matching item.
        advancedMapControl.assignSearchFilter(query);
        query.setPageSize(Integer.MAX_VALUE);
        DataSourceAdapter dataSourceAdapter = new DataSourceAdapter(query);
        dataSourceAdapter.setListener(this);
        setDataSourceAdapter(dataSourceAdapter);
        // Completes a refresh that was asked for before the map existed.
        if (refreshAfterCreated) {
            refresh();
        }
    }

    /**
     * Registers for location events and starts the location check. The context must be a
     * RxPermissionDispatcherActivity or the cast fails.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        disposable = SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) getContext())
                .subscribe();
    }

    /**
     * Edit and delete read the selected marker from the button's tag, which setCurrentMarker sets.
     * The fullscreen button reaches this switch only through the listener set in renderView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                editPin((Marker)view.getTag());
                break;
            case R.id.delete:
                deletePin((Marker) view.getTag());
                break;
            case R.id.share_button:
                shareMap();
                break;
            case R.id.refresh:
                refresh();
                break;
            case R.id.bottom_menu_button:
                clickBottomMenu();
                break;
            case R.id.btn_add:
                addPin();
                break;
            case R.id.expand_to_full_screen_button:
                openFullscreen(view);
                break;
            case R.id.list_button:
                openListView();
                break;
        }
    }

    /**
     * Opens the control's detail form for the tapped annotation's item. The configured detail
     * control must be a UniversalForm, or the cast throws.
     */
    public void onClickAnnotationView(Marker marker) {
        if (marker == null) {
            return;
        }
        final String markerId = marker.getId();
        UniversalForm detailsForm = (UniversalForm) config.getControlById(advancedMapControl.getDetailViewControlId());
        DatasourceItem item = (DatasourceItem) data.get(markerId);
        showDetails(detailsForm, item);
    }

    /**
     * The empty-data toast appears only while this view is not GONE. createMarker still runs with
     * the empty list, so the user's dot is drawn and the camera fits to it.
     */
    public void onDataLoaded(DataSourceAdapter adapter, List keys) {
        this.setVisibilityOverlay(View.GONE);
        int count = adapter.getCurrentCount();
        List locations = this.getLocations(adapter);
        if (count == 0 && this.getVisibility() != GONE) {
            String message = advancedMapControl.getEmptyDataMessage();
            Toast.makeText(SnappiiApplication.getContext(), message, Toast.LENGTH_LONG).show();
        }
        createMarker(locations);
    }

    /**
     * Falls back to the localized "error" text when the exception has no message.
     */
    public void onDataLoadingError(Exception error) {
        String message = error.getMessage();
        if (StringUtils.isEmpty(message)) {
            message = Utils.getLocalString("error");
        }
        this.setVisibilityOverlay(View.GONE);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public void onDataLoadingStarted(DataSourceAdapter adapter) {
        this.setVisibilityOverlay(View.VISIBLE);
    }

    /**
     * The adapter is cleared and dropped, so a later refresh skips its query. EventBus
     * registration ends with the window attachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        disposable.dispose();
        if (dataSourceAdapter != null) {
            dataSourceAdapter.clear();
            dataSourceAdapter = null;
        }
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the marker and circle can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusMessages$UpdateLocation event) {
        this.setCurrentLoc(event.location);
    }

    /**
     * Opens the update form in mode 2 for the item, with this control's id as parentControlId.
     */
    protected void onItemEdit(DatasourceItem datasourceItem) {
        final SFormValue formValue = new SFormValue(this.advancedMapControl.getUpdateFormControlId());
        // edit mode
        formValue.setMode(2);
        formValue.setDatasourceItem(datasourceItem);
        final Bundle bundle = new Bundle();
        bundle.putString("parentControlId", advancedMapControl.getControlId());
        SnappiiApplication.getFormManager()
                .pushForm(formValue, NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT, bundle);
    }

    /**
     * Selection happens only through this container callback. It enables edit and delete based on
     * the tapped item.
     */
    @Override
    public void onMarkerClick(Marker marker) {
        setCurrentMarker(marker);
    }

    /**
     * Only the default View state is saved here. Map camera, selection and fullscreen state go
     * through getState and loadState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Builds an executor from the annotation's configured buttons for the view that was clicked.
     * Views that match no button do nothing.
     */
    public void onViewClick(SView view, SFormValue formValue) {
        SButtonActionFactory factory = new SButtonActionFactory();
        factory.setRequestor(requestor).setParentView(this)
                .setButtons(this.advancedMapControl.getAnnotationControls()).setFormValue(formValue);
        Executor listener = factory.getListener(view);
        if (listener != null) {
            listener.execute();
        }
    }

    /**
     * The map is cleared before the filter check. If the filter is not ready the map stays empty
     * rather than showing every item.
     */
    public void refresh() {
        GoogleMap googleMap = getGoogleMap();
        clearMap(googleMap);
        if (!this.advancedMapControl.getServerSearchOptions().isFilterReady(null)) {
            // don't populate the map with ALL items
            Timber.d("search filter is not ready");
            return;
        }
        // Without a map the overlay is hidden and the refresh is deferred to mapCreated.
        if (googleMap == null) {
            setVisibilityOverlay(View.GONE);
            refreshAfterCreated = true;
        } else {
            setCurrentMarker(null);
            DataSourceAdapter dataSourceAdapter = getDataSourceAdapter();
            if (dataSourceAdapter != null) {
                this.advancedMapControl.assignSearchFilter(dataSourceAdapter.getQuery());
                // The cache is bypassed for this one query. The flag is true again once doQuery
                // returns, so later searches may use the cache.
                dataSourceAdapter.getQuery().setAllowSelectFromCache(false);
                dataSourceAdapter.doQuery();
                dataSourceAdapter.getQuery().setAllowSelectFromCache(true);
            }
        }
    }

    /**
     * Deletes from the data source first. If that throws, a toast is shown and both the marker and
     * its data entry are kept. They are removed only after a successful delete. The selection is
     * cleared up front either way.
     */
    protected void removeMarker(Marker marker) {
        mapView.hideAnnotationView();
        setCurrentMarker(null);
        String markerId = marker.getId();
        DatasourceItem item = (DatasourceItem) data.get(markerId);
        try {
            int id = item.getDataSourceId().intValue();
            Timber.d(DataSourceManager.getInstance().remove(id, item.getPrimaryKey()).toString());
        } catch (Exception e) {
            Timber.e(e);
            Toast.makeText(getContext(), Utils.getLocalString("error"), Toast.LENGTH_LONG).show();
            return;
        }
        data.remove(markerId);
        marker.remove();
    }

    /**
     * Shows buttons according to the control's flags and permissions. Edit and delete start
     * disabled until setCurrentMarker selects a pin the user may change.
     */
    protected void renderView() {
        boolean isControlSearchable = advancedMapControl.isSearchable();
        boolean displayGraphicsSearch = isControlSearchable && advancedMapControl.isShowAdvancedSearchButton();
        advanceSearchButton.setVisibility(displayGraphicsSearch ? View.VISIBLE : View.GONE);
        simpleSearchToolbar.setVisibility(advancedMapControl.isShowSimpleSearch() ? View.VISIBLE : View.GONE);
        AppThemeLite appTheme = SnappiiApplication.getAppTheme();

        View searchAndSendBar = findViewById(R.id.search_send_bar);
        searchAndSendBar.setBackgroundColor(appTheme.getBackgroundColor());
        searchAndSendBar.setVisibility(View.VISIBLE);

        View advancedSearchAndEdit = findViewById(R.id.advanc_search_and_edit);
        advancedSearchAndEdit.setBackgroundColor(appTheme.getBackgroundColor());

        if (advancedMapControl.isUserHasAddPermission()) {
            advancedSearchAndEdit.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }

        if (advancedMapControl.isUserHasUpdatePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advancedSearchAndEdit.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editButton.setEnabled(false);
        }

        if (advancedMapControl.isUserHasDeletePermission() || advancedMapControl.isAllowChangeToOwner()) {
            advancedSearchAndEdit.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(false);
        }

        if (advancedMapControl.isShowRefreshButton()) {
            refreshButton.setVisibility(View.VISIBLE);
            advancedSearchAndEdit.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }

        if (advancedMapControl.isShowShareButton()) {
            shareButton.setVisibility(View.VISIBLE);
        }

        bottomMenu.setBackgroundColor(appTheme.getBackgroundColor());

        bottomMenuButton.setVisibility(View.VISIBLE);

        addButton.setText(Utils.getLocalString("addButton", "Add"));
        editButton.setText(Utils.getLocalString("editButton"));
        deleteButton.setText(Utils.getLocalString("deleteButton"));
        advanceSearchButton.setText(Utils.getLocalString("advSearchButton", "Advanced Search"));
        viewButton.setText(Utils.getLocalString("mapButton", "Map view"));
        listButton.setText(Utils.getLocalString("List", "List"));

        shareButton.setText(Utils.getLocalString("shareButton", "Share"));

        // For FRAME controls the fullscreen button appears. In fullscreen both button bars are
        // shown. Otherwise the top toolbar and the bottom bar are hidden. For other control types
        // the fullscreen button itself is hidden.
        View wrapper = fullscreenButton;
        if (ControlType.FRAME.equals(advancedMapControl.getControlType())) {
            fullscreenButton.setVisibility(View.VISIBLE);
            fullscreenButton.setOnClickListener(this);

            if (isInFullScreen) {
                findViewById(R.id.toolbar_wrapper).setVisibility(View.VISIBLE);
                findViewById(R.id.bottom_buttons_wrapper).setVisibility(View.VISIBLE);
                return;
            }

            findViewById(R.id.toolbar_wrapper).setVisibility(View.GONE);
            wrapper = findViewById(R.id.bottom_buttons_wrapper);
        }

        wrapper.setVisibility(View.GONE);
    }

    /**
     * Intentionally empty: the id always comes from advancedMapControl.
     */
    public void setControlId(String controlId) {

    }

    /**
     * Moves or hides only existing objects. A new dot or circle is created only by the next
     * createMarker(List).
     */
    public void setCurrentLoc(Location currentLoc) {
        this.currentLoc = currentLoc;

        if (currentLoc != null) {
            LatLng newPosition = new LatLng(currentLoc.getLatitude(), currentLoc.getLongitude());

            if (currentPositionMarker != null) {
                currentPositionMarker.setPosition(newPosition);
                currentPositionMarker.setVisible(true);
            }

            if (drawCurrentAccuracyCircle && currentAccuracyCircle != null) {
                currentAccuracyCircle.setCenter(newPosition);
                currentAccuracyCircle.setRadius(currentLoc.getAccuracy());
                currentAccuracyCircle.setVisible(true);
            }
        } else {
            if (currentPositionMarker != null) {
                currentPositionMarker.setVisible(false);
            }

            if (currentAccuracyCircle != null) {
                currentAccuracyCircle.setVisible(false);
            }
        }
    }

    /**
     * A null marker clears the selection. The marker is stored as the edit and delete buttons'
     * tags so onClick can find it. A marker with no entry in data disables both buttons.
     */
    protected void setCurrentMarker(Marker marker) {
        final String markerHash = (marker != null) ? marker.getId() : null;
        DatasourceItem datasourceItem = null;
        currentOpenedMarkerHash = markerHash;
        if (markerHash != null) {
            datasourceItem = (DatasourceItem) data.get(markerHash);
        }

        editButton.setEnabled(this.isAllowItemEdit(datasourceItem));
        deleteButton.setEnabled(this.isAllowItemDelete(datasourceItem));
        this.editButton.setTag(marker);
        this.deleteButton.setTag(marker);
    }

    public void setDataSourceAdapter(DataSourceAdapter dataSourceAdapter) {
        this.dataSourceAdapter = dataSourceAdapter;
    }

    /**
     * Takes effect the next time the current-position marker is created.
     */
    protected void setDrawCurrentAccuracyCircle(boolean draw) {
        this.drawCurrentAccuracyCircle = draw;
    }

    /**
     * Only stores the type. The live map receives it in mapCreated.
     */
    public void setGoogleMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setParentDatasourceItem(DatasourceItem parentDatasourceItem) {
        this.parentDatasourceItem = parentDatasourceItem;
    }

    public void setSViewListener(SViewListener listener) {

    }

    public void setValue(SValue value) {

    }

    public void setViewEnabled(boolean viewEnabled) {
        this.setEnabled(viewEnabled);
    }

    protected void setVisibilityOverlay(int visibility) {
        overlay.setVisibility(visibility);
    }

    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * A null form does nothing. When interstitial settings enable ads on detail views, the
     * application's ad counter goes up by one before the detail form opens.
     */
    protected void showDetails(UniversalForm detailsForm, DatasourceItem datasourceItem) {
        if (detailsForm != null) {
            SnappiiApplication application = SnappiiApplication.getInstance();

            InterstitialAdSettings interstitialAdSettings = SnappiiApplication.getConfig().getInterstitialAdSettings();
            if (interstitialAdSettings != null && interstitialAdSettings.isShowAdsOnDetailViews()) {
                application.setAdBoundsCount(application.getAdBoundsCount() + 1);
            }

            SFormValue value = new SFormValue(detailsForm.getControlId());
            value.setDatasourceItem(datasourceItem);
            final Bundle bundle = new Bundle();
            bundle.putString("parentControlId", getControlId());
            SnappiiApplication.getFormManager()
                    .pushForm(value, NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW, bundle);
        }
    }

    /**
     * Serializable snapshot returned by getState. The fixed serialVersionUID keeps stored forms
     * readable across builds.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 416917248270591860L;

        public double lat;
        public double lon;
        public float bearing;
        public float tilt;
        public float zoom;
        public String openedMarker;
        public ScreenState screenState;
    }

    /**
     * One fullscreen level. prevScreenState links to the state saved before it, so entries form a
     * chain that each restore unwinds by one step.
     */
    public static class ScreenState implements Serializable {
        private static final long serialVersionUID = -6003088268144692823L;

        public int left;
        public int top;
        public int width;
        public int height;
        public int mapType;
        public boolean isFullscreen;
        public int parentScrollY;
        public boolean isParentScrollable;
        public ScreenState prevScreenState;
    }


    /**
     * Target with changed pin size
     */
    private static class PinTarget extends SimpleTarget<Bitmap> {

        private Marker marker;

        /**
         * The same size is used for width and height, so Glide fits the icon inside a square box.
         */
        PinTarget(int size, Marker marker) {
            super(size, size);
            this.marker = marker;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // Markers that are hidden when the bitmap arrives are skipped. An
            // IllegalArgumentException from setIcon is swallowed, leaving the default pin.
            if (marker != null && marker.isVisible()) {
                try {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                } catch (IllegalArgumentException ignore) {
                }
            }
        }
    }

}
