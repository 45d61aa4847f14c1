/*
 * Shows the rows of a table-input control in a list, one SFormValue per row, and routes each row's
 * delete, edit and value-update actions back to the owning table view. getView reuses a row holder
 * stored under tag -2 on a recycled view, or builds one. A CustomItemView is built when the
 * control defines cell controls and lays out one SView per cell control; otherwise a
 * SimpleItemView shows a text line and one image. Each bind disables the previous formula managers
 * and builds new ones over the row value, so recalculated results land in that value and in the
 * row's views. Deleting a row removes it from both the adapter's list and the table view's value;
 * editing pushes a form for result on a clone of the row.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SImageView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.TableInputItemView;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.solrafen.snappii.values.SVideoValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class STableInputItemsAdapter extends BaseAdapter {

    /**
     * Owning view: its value is read for listener notifications and is rewritten when a row is
     * deleted.
     */
    private final STableInputView tableInputView;

    /**
     * Raw list of row values; getItem casts each entry to SFormValue, so entries must be
     * SFormValue or null, and a null entry renders the empty layout.
     */
    private List values;
    private final Context context;
    private final TableInput tableInputControl;
    private SViewListener sViewListener = null;
    /**
     * Read in getView, so a change only reaches rows when they are next drawn; setViewsAreEnabled
     * does not request a redraw.
     */
    private boolean viewsAreEnabled = true;
    /**
     * Passed to every CustomItemView built here to create its cell views; onDestroy sets it to
     * null.
     */
    private SViewFactory viewFactory;

    public STableInputItemsAdapter(Context context, STableInputView tableInputView, TableInput tableInputControl) {
        Timber.d("Create table input adapter");
        this.tableInputControl = tableInputControl;
        this.context = context;
        this.tableInputView = tableInputView;
        this.viewFactory = new SViewFactory(context, NewSnappiiRequestor.getSharedInstance());

        values = new ArrayList<>();
    }

    /**
     * Sends the whole table value, and only when a listener is set and its wantReceive returns
     * true.
     */
    private void notifyValueChanged(STableInputValue value) {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    /**
     * A position at or past the end of the list is ignored.
     */
    private void remove(int position) {
        if (values != null && position < values.size()) {
            values.remove(position);
        }
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public SFormValue getItem(int i) {
        return (SFormValue) values.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 0 and odd ones type 1, matching getViewTypeCount, so rows are
        // recycled within their parity; position 5 gives type 1.
        return position % 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        ItemViewHolder holder;

        // A null entry gets a fresh empty layout with no holder, and no listeners are attached to
        // it.
        SFormValue tmpValue = getItem(position);
        if (tmpValue == null) {
            //we should't update nothing;
            view = inflater.inflate(R.layout.empty_layout, parent, false);
            view.setEnabled(isViewsAreEnabled());
        } else {
            // A recycled view built for an empty row carries no holder under tag -2, so it falls
            // through to building a new holder.
            if (convertView != null && convertView.getTag(-2) != null) {
                Timber.d("Get existing viewholder for position: " + position);
                holder = (ItemViewHolder) convertView.getTag(-2);
            } else {
                Timber.d("Create viewholder for position: " + position);
                TableInputItemView itemview = new TableInputItemView(this.context);
                ViewGroup.LayoutParams params = itemview.getLayoutParams();
                // -1 leaves the item view's own height; otherwise the value is scaled, so 50 with
                // a scale of 2.0 gives 100 px. The context must be a SnappiiContext for this cast.
                final int cellHeight = tableInputControl.getCellHeight();
                if (cellHeight != -1) {
                    float scale = ((SnappiiContext) context).getSnappiiResources().getScale();
                    params.height = (int) (cellHeight * scale);
                }
                itemview.setLayoutParams(params);

                // Cell controls select the custom layout; without them the row falls back to the
                // simple text view over the table's detail controls.
                final List children = this.tableInputControl.getCellControls();

                if (children != null) {
                    holder = new CustomItemView(itemview, viewFactory, tableInputControl, children);
                } else {
                    holder = new SimpleItemView(itemview, tableInputControl, tableInputControl.getControls());
                }

            }

            // Bound before the listeners are set, so the holder already has the position they will
            // report.
            holder.bind(getItem(position), position);

            // Listeners are replaced on every getView; the position passed to onDelete comes from
            // the holder's last bind and shadows getView's parameter.
            holder.setOnDeleteListener(new ItemViewHolder.OnDeleteListener() {
                @Override
                public void onDelete(int position) {
                    // The row is dropped from the adapter's list and from the table view's value,
                    // then the shortened value is written back with setValue.
                    STableInputItemsAdapter.this.remove(position);

                    STableInputValue value = STableInputItemsAdapter.this.tableInputView.getValue();
                    value.remove(position);
                    STableInputItemsAdapter.this.tableInputView.setValue(value);
                    // The user-input listener hears of the delete only after the value has been
                    // written back.
                    if (tableInputView.getUserInputListener() != null) {
                        tableInputView.getUserInputListener().onUserInput();
                    }
                }
            });

            holder.setOnEditListener(new ItemViewHolder.OnEditListener() {
                @Override
                public void onEdit(SFormValue formValue, int position) {
                    // Listeners are told before the form opens, and this runs even when formValue
                    // is null.
                    notifyValueChanged(tableInputView.getValue());

                    if (formValue != null) {
                        // The form receives a clone of the row, given the same parent value as the
                        // row.
                        SFormValue copyFormValue = formValue.clone(formValue.getControlId());
                        copyFormValue.setParentValue(formValue.getParentValue());
                        Bundle bundle = new Bundle();
                        // table_id and parentControlId both carry the table's control id; position
                        // records the row index for the form result.
                        bundle.putString("table_id", tableInputView.getControlId());
                        bundle.putInt("position", position);
                        bundle.putString("parentControlId", tableInputView.getControlId());
                        SnappiiApplication.getFormManager().pushFormForResult(copyFormValue, NavigationAction.ENTER_TABLE_EDIT_FORM, bundle);
                    }
                }
            });

            holder.setOnValueUpdatedListener(new ItemViewHolder.OnValueUpdatedListener() {
                @Override
                public void onValueUpdated() {
                    notifyValueChanged(tableInputView.getValue());
                }
            });

            // The holder is stored under tag -2 so the next getView with this view as convertView
            // reuses it.
            view = holder.getItemView();
            view.setTag(-2, holder);
            holder.setEnabled(isViewsAreEnabled());
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isViewsAreEnabled() {
        return viewsAreEnabled;
    }

    /**
     * After this, notifyValueChanged does nothing because the listener is null.
     */
    public void onDestroy() {
        sViewListener = null;
        viewFactory = null;
    }

    public void setSViewListener(SViewListener listener) {
        this.sViewListener = listener;
    }

    /**
     * The argument is copied into the existing list, which is cleared first, so passing the
     * adapter's own list leaves it empty; a null argument throws on addAll.
     */
    public void setValues(List values) {
        this.values.clear();
        this.values.addAll(values);
        notifyDataSetChanged();
    }

    public void setViewsAreEnabled(boolean viewsAreEnabled) {
        this.viewsAreEnabled = viewsAreEnabled;
    }

    /**
     * Row holder whose cell layout is built once in init; each bind repaints the background,
     * rebuilds both formula managers and sets a value on every cell view.
     */
    private static class CustomItemView extends ItemViewHolder {

        /**
         * Theme colours are read once when the class loads; bind gives each row a new drawable
         * from the constant state so rows do not share one drawable instance.
         */
        private final static ColorDrawable firstGradientDrawable = new ColorDrawable(SnappiiApplication.getAppTheme().getListBackgroundColor());
        private final static ColorDrawable secondGradientDrawable = new ColorDrawable(SnappiiApplication.getAppTheme().getListAltBackgroundColor());


        private List cellControls;
        private ControlValueFormulasManager cellViewFormulasManager;
        private ControlValueFormulasManager detailViewFormulasManager;
        private SViewFactory viewFactory;

        /**
         * Cell control id mapped to its SView, filled by the layout builder callback in init.
         */
        private Map cellViews = new HashMap();

        public CustomItemView(TableInputItemView detailView, SViewFactory viewFactory, TableInput tableControl, List childControls) {

            super(detailView, tableControl);
            this.cellControls = childControls;
            this.viewFactory = viewFactory;

            init();

        }

        /**
         * Disables the manager and detaches its listener so it stops pushing results into views
         * that are now bound to another row.
         */
        private void clearFormulasManager(ControlValueFormulasManager manager) {
            if (manager != null) {
                Timber.d("Destroy formulas manager");
                manager.setEnabled(false);
                manager.setValueRecalculatedListener(null);
            }
        }

        /**
         * A video value shown in an image view becomes an image value holding the thumbnail path,
         * marked empty when that path is blank. A location value shown in an image view gets a
         * default-size map image URL when its path is empty; this writes into the row's own value
         * before it is cloned. All other values are cloned.
         */
        private SValue createCellViewValue(SValue rootValue, SView childView) {
            SValue value;
            if (rootValue instanceof SVideoValue && childView instanceof SImageView) {
                SImageValue newValue = new SImageValue(rootValue.getControlId());
                SVideoValue videoValue = (SVideoValue) rootValue;
                newValue.setPath(videoValue.getThumbnail());
                newValue.setEnabled(rootValue.isEnabled());
                newValue.setEmpty(StringUtils.isBlank(newValue.getPath()));
                value = newValue;
            } else if (rootValue instanceof SLocationValue && childView instanceof SImageView) {
                SLocationValue locationValue = (SLocationValue) rootValue;
                if (StringUtils.isEmpty(locationValue.getPath())) {
                    locationValue.setPath(LocationUtils.getMapImageUrlDefaultSize(locationValue.getLatitude(), locationValue.getLongitude()));
                }
                value = rootValue.clone(rootValue.getControlId());
            } else {
                value = rootValue.clone(rootValue.getControlId());
            }

            return value;
        }

        private void init() {

            // The layout builder reports each created SView through the callback, which is how
            // cellViews gets filled.
            LayoutBuilder layoutBuilder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
            ViewGroup detailLayout = layoutBuilder.buildLayout(cellControls, itemView.getContext(),
                    null,
                    true,
                    viewFactory, new LayoutBuilder.ViewCreatedListener() {
                        @Override
                        public void onViewCreated(SView view) {
                            cellViews.put(view.getControlId(), view);
                        }
                    });

            View placeHolder = itemView.findViewById(R.id.table_input_item_layout_children);
            // The built layout takes the placeholder's place inside the item view.
            ViewUtils.replaceView(placeHolder, detailLayout);

            itemView.requestLayout();
        }

        /**
         * Finds the first cell control whose table input id equals the recalculated detail control
         * id and stops there, so if two cell controls map to the same field only the first listed
         * is updated.
         */
        private void updateCellViewFromDetail(String controlId, SValue value) {

            for (Object obj : cellControls) {
                Control control = (Control) obj;
                String tableId = control.getTableInputId();
                if (controlId.equals(tableId)) {
                    SView childView = (SView) cellViews.get(control.getControlId());
                    if (childView != null) {
                        SValue newValue = createCellViewValue(value, childView);
                        childView.setValue(newValue);
                        // Listeners are told only when a matching cell view exists.
                        valueUpdated();
                    }
                    break;
                }
            }
        }

        @Override
        public void bind(SFormValue val, int position) {
            super.bind(val, position);

            // Even rows get the list background and odd rows the alternate one; position 3 gets
            // the alternate.
            if (position % 2 == 0) {
                ViewUtils.setBackgroundDrawable(itemView, firstGradientDrawable.getConstantState().newDrawable());
            } else {
                ViewUtils.setBackgroundDrawable(itemView, secondGradientDrawable.getConstantState().newDrawable());
            }

            //destroy previous listeners
            clearFormulasManager(detailViewFormulasManager);
            // Both old managers are disabled before new ones are built, so a recycled holder no
            // longer reacts to its previous row.
            clearFormulasManager(cellViewFormulasManager);


            // The detail manager works over the table's full control list, and its listener copies
            // each recalculated detail value into the matching cell view.
            detailViewFormulasManager = new ControlValueFormulasManager(getTableControl().getControls(), val);
            detailViewFormulasManager.setNotRecalculateParent(true);
            detailViewFormulasManager.setEnabled(true);
            detailViewFormulasManager.setValueRecalculatedListener(new DetailControlsRecalculateListener(val, detailViewFormulasManager) {
                @Override
                protected void update(String controlId, SValue value) {
                    updateCellViewFromDetail(controlId, value);
                }
            });
            detailViewFormulasManager.recalculateAll();

            // The cell manager writes cell formula results into the row value through
            // RecalculateListener; setEnabled is not called on it.
            cellViewFormulasManager = new ControlValueFormulasManager(cellControls, val);
            cellViewFormulasManager.setNotRecalculateParent(true);
            RecalculateListener recalculateListener = new RecalculateListener(val);
            cellViewFormulasManager.setValueRecalculatedListener(recalculateListener);
            cellViewFormulasManager.recalculateAll();

            // getFormValue returns val itself, so this is the row value after the cell
            // recalculations were written in.
            SFormValue copyValue = recalculateListener.getFormValue();

            for (Object obj : cellControls) {
                Control control = (Control) obj;
                SView childView = (SView) cellViews.get(control.getControlId());
                if (childView != null) {

                    SValue rootValue = null;
                    String fieldId = control.getTableInputId();
                    // A null or "_dontuse_" field id means the cell is not tied to a row field, so
                    // a new value is made from the control alone.
                    if (fieldId != null && !"_dontuse_".equals(fieldId)) {
                        rootValue = copyValue.getValueByControlId(fieldId);
                    } else {
                        rootValue = SValueFactory.createControlValue(control, null);
                    }

                    // When no value is found, the cell view keeps whatever it showed from its
                    // previous bind.
                    if (rootValue != null) {
                        rootValue = createCellViewValue(rootValue, childView);
                        childView.setValue(rootValue);
                    }
                }
            }
        }

        /**
         * Enable state is ignored for custom rows.
         */
        @Override
        public void setEnabled(boolean enable) {

        }

    }

    /**
     * Copies each recalculated result into the form value: an existing value takes the text and
     * empty flag, and a missing one is replaced by the clone itself.
     */
    private static class RecalculateListener implements ResultHandler.OnValueRecalculatedListener {

        private SFormValue formValue;

        private RecalculateListener(SFormValue formValue) {
            this.formValue = formValue;
        }

        /**
         * @return the form value that recalculated values are written into
         */
        public SFormValue getFormValue() {
            return formValue;
        }

        @Override
        public void valueRecalculated(String controlID, SValue cloneValue) {
            SValue rootValue = formValue.getValueByControlId(controlID);
            if (rootValue != null) {
                rootValue.setTextValue(cloneValue.getTextValue());
            } else {
                rootValue = cloneValue;
            }

            rootValue.setEmpty(cloneValue.isEmpty());
            formValue.addControlValue(rootValue);
        }

    }

    /**
     * Row holder that shows the row value as one text line plus, when there is one, an image.
     */
    public static class SimpleItemView extends ItemViewHolder {


        private java.util.List controls;
        private ImageView imgItemPhoto;
        private TextView textView;
        private ControlValueFormulasManager formulasManager;

        public SimpleItemView(TableInputItemView detailView, TableInput tableControl, java.util.List controls) {
            super(detailView, tableControl);
            this.controls = controls;
            init();
        }

        private void init() {
            // Inflated with a null parent, so its layout parameters come from replaceView's
            // handling.
            View layout = LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.table_input_simple_item_children, null);

            imgItemPhoto = (ImageView) layout.findViewById(R.id.img_item_photo);
            textView = (TextView) layout.findViewById(R.id.txt_item_text);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(StylingUtils.getAppTypeFace());
            // fontSize is the static field set in the ItemViewHolder constructor, which has
            // already run.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            View placeHolder = itemView.findViewById(R.id.table_input_item_layout_children);
            ViewUtils.replaceView(placeHolder, layout);
        }

        private void updateText() {
            textView.setText(formValue.toString());
            valueUpdated();
        }

        @Override
        public void bind(SFormValue val, int position) {
            super.bind(val, position);

            // Collects the paths of image values whose path is not blank and whose control, looked
            // up by id in the global config, is a FormInput; only the first is shown.
            List uriArray = new ArrayList();
            java.util.List allValues = val.getValues();
            for (Object obj : allValues) {
                if (obj instanceof SImageValue) {
                    SImageValue imageValue = (SImageValue) obj;
                    String url = imageValue.getPath();
                    Control control = SnappiiApplication.getConfig().getControlById(imageValue.getControlId());
                    if (StringUtils.isNotBlank(url) && control instanceof FormInput) {
                        uriArray.add(url);
                    }
                }
            }

            if (uriArray.isEmpty()) {
                imgItemPhoto.setVisibility(View.GONE);
            } else {
                imgItemPhoto.setVisibility(View.VISIBLE);
                String url = (String) uriArray.get(0);
                // Glide loads with neither disk nor memory cache, so each bind fetches the image
                // again.
                GlideApp.with(itemView)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imgItemPhoto);
            }

            //destroy previous listeners
            if (formulasManager != null) {
                // Disabling and detaching the previous manager stops it from rewriting this
                // holder's text for an earlier row.
                formulasManager.setEnabled(false);
                formulasManager.setValueRecalculatedListener(null);
            }

            // Held in a final local so the listener below can pass the same manager to its base
            // class.
            final ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, val);
            formulasManager = manager;
            manager.setNotRecalculateParent(true);
            manager.setEnabled(true);
            manager.setValueRecalculatedListener(new DetailControlsRecalculateListener(val, manager) {
                @Override
                protected void update(String controlId, SValue value) {
                    // Any recalculated control redraws the whole text line from the row value.
                    updateText();
                }
            });
            manager.recalculateAll();

            // Draws the text even when no recalculation fired.
            updateText();
        }

        @Override
        public void setEnabled(boolean enabled) {
            textView.setEnabled(enabled);
        }
    }

    /**
     * Base listener that writes a recalculated text and empty flag into the existing row value,
     * lets the subclass react through update, then asks the manager to recalculate whatever
     * depends on that value.
     */
    private static abstract class DetailControlsRecalculateListener implements ResultHandler.OnValueRecalculatedListener {
        private SFormValue formValue;
        private ControlValueFormulasManager formulasManager;

        public DetailControlsRecalculateListener(SFormValue formValue, ControlValueFormulasManager formulasManager) {
            this.formValue = formValue;
            this.formulasManager = formulasManager;
        }


        protected abstract void update(String controlId, SValue value);

        @Override
        public void valueRecalculated(String controlID, SValue cloneValue) {
            // Unlike RecalculateListener, a control with no value in the row is only logged and
            // nothing is added.
            SValue rootValue = formValue.getValueByControlId(controlID);

            if (rootValue != null) {
                rootValue.setTextValue(cloneValue.getTextValue());
                rootValue.setEmpty(cloneValue.isEmpty());

                // update runs before dependents are recalculated, so each cascaded result arrives
                // through its own valueRecalculated call afterwards.
                update(rootValue.getControlId(), rootValue);

                formulasManager.recalculateDependentCalc(rootValue);

            } else
                Timber.e("SValue for recalculated control is null: " + controlID + " = " + cloneValue);

        }
    }

    /**
     * Base row holder: keeps the bound row value and position and forwards delete, edit and update
     * events to listeners the adapter sets.
     */
    public static abstract class ItemViewHolder {

        /**
         * Static and shared by every holder; each constructor overwrites it from the current
         * config.
         */
        protected static int fontSize;


        protected SFormValue formValue;
        protected int position;

        protected TableInputItemView itemView;
        private final ImageView deleteButton;
        private final ImageView editButton;
        private OnDeleteListener onDeleteListener;
        private OnEditListener onEditListener;
        private OnValueUpdatedListener onValueUpdatedListener;
        private TableInput tableControl;

        public ItemViewHolder(TableInputItemView detailView, TableInput tableControl) {
            itemView = detailView;

            this.tableControl = tableControl;

            // The click handlers read the listener fields at click time, so listeners set after
            // construction, as getView does, still take effect.
            deleteButton = itemView.getDeleteButton();
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteListener != null) {
                        onDeleteListener.onDelete(getPosition());
                    }
                }
            });
            editButton = itemView.getEditButton();
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEditListener != null) {
                        onEditListener.onEdit(getFormValue(), getPosition());
                    }
                }
            });

            Config config = SnappiiApplication.getConfig();
            // The holder's context must be a SnappiiContext for this cast.
            fontSize = (int) ((SnappiiContext) (detailView.getContext())).getSnappiiResources().getFontSize(config.getInitTextSize());

        }

        /**
         * Subclasses call this first so formValue and position hold the new row before they use
         * them.
         */
        public void bind(SFormValue val, int pos) {
            this.formValue = val;
            this.position = pos;

        }

        protected SFormValue getFormValue() {
            return formValue;
        }

        public ViewGroup getItemView() {
            return itemView;
        }

        protected int getPosition() {
            return position;
        }

        protected TableInput getTableControl() {
            return tableControl;
        }

        public abstract void setEnabled(boolean enable);

        public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
            this.onDeleteListener = onDeleteListener;
        }

        public void setOnEditListener(OnEditListener listener) {
            this.onEditListener = listener;
        }

        public void setOnValueUpdatedListener(OnValueUpdatedListener onValueUpdatedListener) {
            this.onValueUpdatedListener = onValueUpdatedListener;
        }

        /**
         * Does nothing until the adapter has set a listener.
         */
        protected void valueUpdated() {
            if (onValueUpdatedListener != null) {
                onValueUpdatedListener.onValueUpdated();
            }
        }

        public interface OnDeleteListener {
            void onDelete(int position);
        }

        public interface OnEditListener {
            void onEdit(SFormValue formValue, int position);
        }

        public interface OnValueUpdatedListener {
            void onValueUpdated();
        }


    }

}
