/*
 * Shows a dialog where the user checks and drag-reorders sort options for an advanced list
 * control, then writes the result back to that control. The control is found in the app config
 * through the "advancedListId" argument. The rows start from the control's client sort options
 * when it has them, otherwise from the sortable fields of its data source. Pressing Sort reads the
 * adapter's list, stores it on the control, or null if nothing is checked, calls the optional
 * Refreshable and dismisses. Drag-and-drop listeners are attached in onResume, and only when the
 * layout supplies a DragNDropListView.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.adapters.SortItemArrayAdapter;
import com.solrafen.snappii.ui.view.draganddrop.DragListener;
import com.solrafen.snappii.ui.view.draganddrop.DragNDropListView;
import com.solrafen.snappii.ui.view.draganddrop.DropListener;
import com.solrafen.snappii.ui.view.draganddrop.RemoveListener;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SortFragment extends DialogFragment {
    /**
     * Raw list. It is null when the control has no client sort options, and it is set back to null
     * after Sort when no option is checked.
     */
    private List clientSortOptionList = null;
    private AdvancedControl advancedControl;
    private ListView listView;
    private Refreshable refreshable;

    private DropListener mDropListener =
            new DropListener() {
                // Hands the move to the adapter and redraws the visible rows; with any other
                // adapter type the drop is ignored.
                public void onDrop(int from, int to) {
                    ListAdapter adapter = listView.getAdapter();
                    if (adapter instanceof SortItemArrayAdapter) {
                        ((SortItemArrayAdapter) adapter).onDrop(from, to);
                        listView.invalidateViews();
                    }
                }
            };

    private RemoveListener mRemoveListener =
            new RemoveListener() {
            };

    private DragListener mDragListener = new DragListener() {

        int backgroundColor = 0xE0103010;
        int defaultBackgroundColor;

        public void onDrag(int x, int y, ListView listView) {
        }

        // The row's background color is saved in a single field so onStopDrag can restore it,
        // which supports one drag at a time. The row is hidden while it is dragged.
        public void onStartDrag(View itemView) {
            itemView.setVisibility(View.INVISIBLE);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
        }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = SnappiiApplication.getConfig();
        // Without a config there is no view, so the dialog has no content.
        if (config == null) {
            Timber.d("Config is null");
            return null;
        }

        // inflate layout
        View v = inflater.inflate(R.layout.sort_layout, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // get ListView
        listView = (ListView) v.findViewById(R.id.list);

        // create SortItemArrayAdapter
        Bundle arguments = getArguments();
        // The arguments must include "advancedListId", and the config must map that id to an
        // AdvancedControl, or the cast fails.
        String advancedListId = arguments.getString("advancedListId");
        advancedControl = (AdvancedControl) config.getControlById(advancedListId);
        int dataSourceId = advancedControl.getDataSourceId();
        DataSource dataSource = config.getDataSourceById(dataSourceId);

        clientSortOptionList = advancedControl.getClientSortOptions();

        ArrayList<SortOption> sortOptionList = new ArrayList<>();
        // Example: with fields a (sortable), b (not sortable) and c (sortable), the list gets two
        // options with field ids a and c, in the map's iteration order.
        if (clientSortOptionList == null) {
            for (Map.Entry<String, DataField> entry : dataSource.getFields().entrySet()) {
                DataField entryValue = entry.getValue();
                if (entryValue.isSortable()) {
                    SortOption sortOption = new SortOption();
                    sortOption.setFieldId(entryValue.getId());
                    sortOptionList.add(sortOption);
                }
            }
        } else {
            for (SortOption sortOption : (List<SortOption>) clientSortOptionList) {
                // Each row gets a new SortOption built from the control's option rather than the
                // control's own object.
                SortOption clonedSortOption = new SortOption(sortOption);
                sortOptionList.add(clonedSortOption);
            }
        }

        SortItemArrayAdapter sortItemArrayAdapter = new SortItemArrayAdapter(getActivity(),
                dataSource, sortOptionList, advancedControl);

        listView.setAdapter(sortItemArrayAdapter);

        SystemButton btnSort = (SystemButton) v.findViewById(R.id.sort_button);
        btnSort.setText(Utils.getLocalString("sortButton"));

        btnSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clientSortOptionList == null) {
                    clientSortOptionList = new ArrayList();
                }
                // The previous list object is emptied before the field is pointed at the adapter's
                // list; when the control had options, that object is the control's own list.
                clientSortOptionList.clear();
                clientSortOptionList = ((SortItemArrayAdapter) listView.getAdapter()).getSortOptionList();

                // Example: three options with one checked stores all three, including the
                // unchecked ones; with none checked, null is stored instead of the list.
                int numCheckedSortElements = 0;
                for (SortOption sortOption : (List<SortOption>) clientSortOptionList) {
                    if (sortOption.isChecked()) {
                        numCheckedSortElements++;
                    }
                }
                if (numCheckedSortElements == 0) {
                    clientSortOptionList = null;
                }

                advancedControl.setClientSortOptions(clientSortOptionList);

                // The Refreshable is optional; without one, only the control's options change.
                if (null != refreshable) {
                    refreshable.refresh();
                }
                dismiss();
            }
        });

        ViewUtils.setBackgroundDrawable(v, new ColorDrawable(SnappiiApplication.getAppTheme().getBackgroundColor()));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here rather than at creation because listView is assigned in onCreateView; a plain
        // ListView gets no drag handling.
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setDropListener(mDropListener);
            ((DragNDropListView) listView).setRemoveListener(mRemoveListener);
            ((DragNDropListView) listView).setDragListener(mDragListener);
        }
    }

    /**
     * The refreshable is called once, after a Sort press and before dismissal.
     */
    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }
}
