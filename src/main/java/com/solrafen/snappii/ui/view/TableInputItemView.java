/*
 * Builds one table row with edit and delete buttons, inflated from a layout at a fixed height of
 * 48dp. The measured height is capped at that height times the app's scale factor. Disabling the
 * row fades both buttons.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.ViewUtils;

public class TableInputItemView extends LinearLayout {

    private final ImageView editButton;
    private final ImageView deleteButton;

    public TableInputItemView(Context context) {
        super(context);
        setPadding(2, 1, 2 ,1);
        setOrientation(HORIZONTAL);
        // At a density of 2 this gives 96px; onMeasure then multiplies it by the SnappiiContext
        // scale.
        int height = ViewUtils.dpToPx(context, 48);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.table_input_item_layout, this, true);

        deleteButton = (ImageView) findViewById(R.id.btn_remove);
        editButton = (ImageView) findViewById(R.id.btn_edit);
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public ImageView getEditButton() {
        return editButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Assumes the context is a SnappiiContext. For example, a 96px height with a scale of 1.5
        // becomes an AT_MOST limit of 144px.
        double scale = ((SnappiiContext) getContext()).getSnappiiResources().getScale();
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) (getLayoutParams().height * scale), MeasureSpec.AT_MOST));
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() == enabled) return;

        super.setEnabled(enabled);
        editButton.setEnabled(enabled);
        // mutate() gives this row its own drawable state, so the 70/255 fade does not spread to
        // other views that share the same icon resource.
        editButton.getDrawable().mutate().setAlpha(enabled ? 255 : 70);
        // The delete button is only made non-clickable, while the edit button is disabled
        // outright; both are faded the same way.
        deleteButton.setClickable(enabled);
        deleteButton.getDrawable().mutate().setAlpha(enabled ? 255 : 70);
    }
}
