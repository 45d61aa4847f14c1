/*
 * Integer stepper control: an edit-text view with a minus image before the text and a plus image
 * after it, where each click moves the held count by one inside configured bounds. createView
 * configures the view from a CountInput control and attaches a CountUpdaterImp chosen by the
 * caller. UpdaterImpFactory returns a data-source updater for cell views and one that does nothing
 * otherwise. When a click changes the value, the text is refreshed, the updater is called and the
 * listener is notified, in that order.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCountValue;
import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SCountInputView extends SEditTextView implements SView, View.OnClickListener {
    private ImageView minusButton;
    private ImageView plusButton;
    /**
     * The current count. onClick steps from this value, so it must be set before the first click.
     */
    private SCountValue value;
    private BigDecimal minValue;
    private BigDecimal maxValue;
    /**
     * Starts as the DUMMY listener rather than null, and notification also requires wantReceive()
     * to return true.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    CountUpdaterImp countUpdaterImp;

    public SCountInputView(Context context, String inputThemeName) {
        super(context, inputThemeName);
    }

    public static SCountInputView createView(Context context, CountInput control, CountUpdaterImp countUpdaterImp) {
        SCountInputView sCountInputView = new SCountInputView(context, control.getInputThemeName());
        sCountInputView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        sCountInputView.setFocusable(false);
        sCountInputView.setControlId(control.getControlId());
        sCountInputView.setMinValue(control.getMinValue());
        sCountInputView.setMaxValue(control.getMaxValue());
        sCountInputView.setCountUpdaterImp(countUpdaterImp);
        return sCountInputView;
    }

    private void notifySViewListener() {
        if (this.sViewListener != null && sViewListener.wantReceive()){
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SCountValue getValue() {
        return value;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        
        minusButton = new ImageView(getContext());
        minusButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        minusButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_remove_black,  null));
        minusButton.setClickable(true);
        minusButton.setOnClickListener(this);
        beforeTextGroup.addView(minusButton);

        plusButton = new ImageView(getContext());
        plusButton.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT ));
        plusButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_black, null));
        plusButton.setClickable(true);
        plusButton.setOnClickListener(this);
        afterTextGroup.addView(plusButton);
    }

    @Override
    public boolean isViewEnabled() {
        return super.isViewEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void onClick(View v) {
        // Steps from the stored value, not from the text on screen.
        BigDecimal now = value.decimalValue();
        BigDecimal newValue;
        if(v.equals(minusButton)){
            newValue = now.subtract(BigDecimal.ONE);
        } else if (v.equals(plusButton)) {
            newValue = now.add(BigDecimal.ONE);
        } else {
            return;
        }
        // A maximum of zero means no upper limit
        if (newValue.compareTo(minValue) < 0) {
            // With min 1 and max 5, minus at 1 gives 0 and is clamped to 1, and plus at 5 gives 6
            // and is clamped to 5. With max 0, plus at 5 gives 6 and that value is kept.
            newValue = minValue;
        } else if ((newValue.compareTo(maxValue) > 0) && !maxValue.equals(BigDecimal.ZERO)) {
            newValue = maxValue;
        }
        // Nothing happens when clamping leaves the count unchanged, so minus at the minimum
        // neither writes nor notifies.
        if(newValue.compareTo(this.value.decimalValue()) != 0){
            // Edits the held value, then passes it through setValue so the stored value and the
            // displayed text are updated together.
            SCountValue value = this.value;
            value.setTextValue(newValue.toString());
            this.setValue(value);
            countUpdaterImp.update(this.getValue());
            notifySViewListener();
        }
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setCountUpdaterImp(CountUpdaterImp countUpdaterImp) {
        this.countUpdaterImp = countUpdaterImp;
    }

    /**
     * Bounds arrive as ints and are kept as BigDecimals. onClick reads a maximum of 0 as
     * unbounded.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = new BigDecimal(maxValue);
    }

    public void setMinValue(int minValue) {
        this.minValue = new BigDecimal(minValue);
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    public void setValue(SCountValue value) {
        // Stores the result of clone under this view's control id, then shows its text.
        this.value = value.clone(this.getControlId());
        setText(this.value.getTextValue());
    }

    @Override
    public void setValue(SValue value) {
        setValue((SCountValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        super.setViewEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    abstract static class UpdaterImpFactory{
        /**
         * Cell views get an updater that writes the count to the data source; every other form
         * gets one whose update does nothing.
         */
        public static CountUpdaterImp getCountUpdaterImp(boolean isCellView, CountInput control){
            return isCellView ? new CellViewCountUpdaterImp(control) : new UniversalFormUpdaterImp(control);
        }
    }
    /**
     * onClick calls update with the new value after each change, and each subclass decides where
     * that value is saved.
     */
    abstract static class CountUpdaterImp {
        CountInput control;
        public CountUpdaterImp(CountInput control){
            this.control = control;
        }
        public abstract void update(SCountValue value);
    }

    static class UniversalFormUpdaterImp extends CountUpdaterImp {
        public UniversalFormUpdaterImp(CountInput control) {
            super(control);
        }
        @Override
        public void update(SCountValue value) {

        }
    }

    static class CellViewCountUpdaterImp extends CountUpdaterImp {

        public CellViewCountUpdaterImp(CountInput control) {
            super(control);
        }

        @Override
        public void update(SCountValue value) {
            // Writes a one-entry map from the control's field id to the count as a decimal string,
            // for the row given by the value's data-source primary key. Failures are only logged,
            // so the view keeps showing the new count.
            FieldId fieldId = control.getFieldId();
            Map<String,String> dataInstances = new HashMap<>();
            dataInstances.put(fieldId.getId(), value.decimalValue().toString());

            try {
                DataSourceManager.getInstance().update(-2, value.getDsItemPrimaryKey(), dataInstances);
            } catch (Exception e) {
                Timber.e(e, "on updateCount");
            }
        }
    }
}
