/*
 * Computes the share of required form inputs that hold a value and shows it as a percentage in a
 * TextView. doInBackground walks the control list and counts only required FormInputs whose value
 * exists and is enabled. onPostExecute writes the result on the UI thread.
 */
package com.solrafen.snappii.asynctask;

import android.os.AsyncTask;
import android.widget.TextView;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

public class FormFillingPercent extends AsyncTask<String, String, Integer> {

    private List controls;
    private TextView percentView;
    private SFormValue formValue;

    public FormFillingPercent(List controls, SFormValue formValue, TextView percentView) {
        this.controls = controls;
        this.percentView = percentView;
        this.formValue = formValue;
    }

    @Override
    protected Integer doInBackground(String ... levels) {
        int total = 0;
        int filled = 0;
        for (Object o : controls) {
            if(!(o instanceof FormInput)) {
                continue;
            }
            FormInput input = (FormInput) o;
            if(input==null || !input.isRequired()){
                continue;
            }
            // A control without a value, or with a disabled one, is left out of the total instead
            // of counting as unfilled.
            SValue sValue = formValue.getValueByControlId(((Control)o).getControlId());
            if(sValue==null || !sValue.isEnabled()){
                continue;
            }
            total++;
            if (!sValue.isEmpty()) {
                filled++;
            }

        }
        try {
            // With no countable inputs the form counts as complete. Integer division truncates: 3
            // of 4 filled gives 75, and 2 of 3 gives 66.
            if (total == 0) {
                return 100;
            }
            return (filled * 100) / total;
        } catch (java.lang.ArithmeticException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if(percentView!=null) {
            percentView.setText(result + "%");
        }
    }
}
