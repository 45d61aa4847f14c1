/*
 * Shows favorites entries on a map, where an entry is either a copy of an item or a reference to
 * an item in another data source. When data loads, a background task fetches the originals of
 * reference entries into a cache keyed by "dataSourceId_pk", removes reference entries whose
 * original is not in the cache from the adapter, and only then passes the adapter to the parent's
 * loading code on the UI thread. Map locations and detail screens then use the cached originals
 * for reference entries. Editing a copy goes to the parent; editing any other entry opens a rename
 * dialog that saves a new favorites row name.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.activities.DataSourceAdapter;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FavoritesMapView extends AdvancedMapView {

    /**
     * Cache of original items under keys like "12_abc" for data source 12 and primary key "abc";
     * filled by the background task, read on the UI thread under a lock, and never cleared here,
     * so originals loaded once are not fetched again.
     */
    private HashMap referencedItemsMap = new HashMap();

    public FavoritesMapView(Context context, AdvancedMapControl control) {
        super(context, control);
    }

    public static SView createView(Context context, AdvancedMapControl control, DatasourceItem parentDatasourceItem) {
        FavoritesMapView view = new FavoritesMapView(context, control);
        view.setParentDatasourceItem(parentDatasourceItem);

        return view;
    }

    @Override
    protected List getLocations(DataSourceAdapter adapter) {
        List locaitions = new ArrayList();

        for (int i = 0; i < adapter.getCurrentCount(); ++i) {
            DatasourceItem item = (DatasourceItem) adapter.getItem(i);
            if(FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE){
                DatasourceItem originalItem;
                synchronized (referencedItemsMap) {
                    originalItem = (DatasourceItem) referencedItemsMap.get(getMapKeyFromFavoritesItem(item));
                }
                item = FavoritesUtils.getMappedItem(item, originalItem);
            }

            locaitions.add(item);
        }

        return locaitions;
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onDataLoaded(DataSourceAdapter adapter, List list) {
        // Parent handling is deferred until the task has loaded originals and pruned the adapter;
        // the list argument is not used.
        new LoadReferencedItemsTask().execute(adapter);
    }

    @Override
    protected void onItemEdit(DatasourceItem item) {
        // Only copies use the parent edit flow; every other mode is renamed here.
        if (FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.COPY) {
            super.onItemEdit(item);
            return;
        }

        SValue favoritesNameControl = (SValue) item.getValues().get("favoritesRowName");
        String oldName = favoritesNameControl.getTextValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Enter name");

        final EditText input = new EditText(getContext());
        builder.setView(input);
        input.setText(oldName);

        builder.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                // The new name goes into the raw values before the update call, which sends those
                // raw values to the data source.
                item.getRawValues().put("favoritesRowName", text);

                String result = null;
                try {
                    // On success the displayed name value is updated as well and the map
                    // refreshed; failure and exceptions both show the localized error text.
                    if (DataSourceManager.getInstance().update(item.getDataSourceId(), item.getPrimaryKey(), item.getRawValues()).isSuccess()) {
                        result = Utils.getLocalString("formSubmissionMessage");
                        SValue favoritesNameControl = (SValue) item.getValues().get("favoritesRowName");
                        favoritesNameControl.setTextValue(text);
                        refresh();
                    } else {
                        result = Utils.getLocalString("error");
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    result = Utils.getLocalString("error");
                }

                Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();

    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    protected void showDetails(UniversalForm baseDetailsForm, DatasourceItem itemToDetail) {
        DatasourceItem originalItem = getOriginalItem(itemToDetail);
        UniversalFormControl detailsControl = getDetailsControl(itemToDetail);

        if (detailsControl != null) {
            baseDetailsForm = detailsControl;
        }

        super.showDetails(baseDetailsForm, originalItem);
    }

    /**
     * Returns the control configured by the entry's detail view id for reference entries, null for
     * other modes so the base form is kept.
     */
    private UniversalFormControl getDetailsControl(DatasourceItem item) {
        FavoritesUtils.FavoritesMode mode = FavoritesUtils.getItemMode(item);
        if (mode == FavoritesUtils.FavoritesMode.REFERENCE) {
            String detailViewId = FavoritesUtils.getDetailViewId(item);

            return (UniversalFormControl) SnappiiApplication.getConfig().getControlById(detailViewId);
        }

        return null;
    }

    /**
     * Builds the cache key from the parent data source id and primary key stored in a favorites
     * entry; it must match getMapKeyFromReferencedItem for the same original.
     */
    private String getMapKeyFromFavoritesItem(DatasourceItem item) {
        int dataSourceId = FavoritesUtils.getParentDataSourceId(item);
        String pk = FavoritesUtils.getParentPk(item);
        String mapKey = String.valueOf(dataSourceId) + "_" + pk;
        return mapKey;
    }

    /**
     * Builds the cache key from a loaded original's own data source id and primary key, so it
     * matches the key of the entry that points to it.
     */
    private String getMapKeyFromReferencedItem(DatasourceItem item) {
        int dataSourceId = item.getDataSourceId();
        String pk = item.getPrimaryKey();
        String mapKey = String.valueOf(dataSourceId) + "_" + pk;
        return mapKey;
    }

    /**
     * Returns the cache entry for reference entries, which is null when no original was cached,
     * and the item itself otherwise.
     */
    private DatasourceItem getOriginalItem(DatasourceItem item) {
        FavoritesUtils.FavoritesMode mode = FavoritesUtils.getItemMode(item);
        if (mode == FavoritesUtils.FavoritesMode.REFERENCE) {
            String key = getMapKeyFromFavoritesItem(item);
            synchronized (referencedItemsMap) {
                return (DatasourceItem) referencedItemsMap.get(key);
            }
        }

        return item;
    }


    /**
     * Loads originals off the UI thread and hands the pruned adapter back to the parent's data
     * loading.
     */
    private class LoadReferencedItemsTask extends AsyncTask<DataSourceAdapter, Void, DataSourceAdapter> {

        @Override
        protected DataSourceAdapter doInBackground(DataSourceAdapter... params) {
            DataSourceAdapter adapter = params[0];

            // Only reference entries whose key is not cached yet are loaded, which also avoids
            // reloading duplicates across loads.
            List loadableItems = new ArrayList();
            for (int i = 0; i < adapter.getCurrentCount(); ++i) {
                DatasourceItem item = (DatasourceItem) adapter.getItem(i);
                String mapKey = getMapKeyFromFavoritesItem(item);
                if (!referencedItemsMap.containsKey(mapKey) && FavoritesUtils.getItemMode(item) == FavoritesUtils.FavoritesMode.REFERENCE) {
                    loadableItems.add(item);
                }
            }

            List referencedItems = FavoritesUtils.loadReferencedItems(loadableItems);

            for (Object referencedItemObject : referencedItems) {
                DatasourceItem referencedItem = (DatasourceItem) referencedItemObject;
                String key = getMapKeyFromReferencedItem(referencedItem);
                synchronized (referencedItemsMap) {
                    referencedItemsMap.put(key, referencedItem);
                }
            }

            // Reference entries still lacking a cached original after the load are collected first
            // and removed after the scan, since removing while indexing by position would shift
            // later items and skip some.
            List removedItemsToRemove = new ArrayList();
            for (int i = 0; i < adapter.getCurrentCount(); ++i) {
                DatasourceItem itemFromAdapter = (DatasourceItem) adapter.getItem(i);
                FavoritesUtils.FavoritesMode mode = FavoritesUtils.getItemMode(itemFromAdapter);
                if (mode == FavoritesUtils.FavoritesMode.REFERENCE) {
                    String mapKey = getMapKeyFromFavoritesItem(itemFromAdapter);
                    if (!referencedItemsMap.containsKey(mapKey)) {
                        removedItemsToRemove.add(itemFromAdapter);
                    }
                }
            }

            for (Object itemToRemoveObject : removedItemsToRemove) {
                DatasourceItem itemToRemove = (DatasourceItem) itemToRemoveObject;
                adapter.remove(itemToRemove);
            }

            return adapter;
        }

        @Override
        protected void onPostExecute(DataSourceAdapter dataSourceAdapter) {
            // Calls the parent's method directly, because this class's onDataLoaded would start
            // another task; the list is passed as null.
            FavoritesMapView.super.onDataLoaded(dataSourceAdapter, null);
        }
    }
}
