/*
 * Renders one multiline list row inside an inflated DefaultItemLayout. The constructor styles the
 * root and the remove button and registers this object as their click listener, so
 * AbstractItemView can turn taps into edit or delete callbacks. setValue then appends one TextView
 * per configured line count and, when the model has an icon URL, an icon view after them.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.itemviews;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.view.MultilineEntry.DefaultItemLayout;
import com.solrafen.snappii.ui.view.MultilineEntry.viewmodels.MultilineViewModel;

import java.util.List;

public class MultilineItemView extends AbstractItemView {

    private final DefaultItemLayout rootView;
    private final List countLinesInText;
    private final Typeface typeface;

    public MultilineItemView(ViewGroup parent, List countLinesInText, int foregroundColor, Typeface typeface, StateListDrawable backgroundDrawable, int iconColor) {
        super(foregroundColor, iconColor);
        this.countLinesInText = countLinesInText;
        this.typeface = typeface;
        DefaultItemLayout itemLayout = (DefaultItemLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_view, parent, false);
        this.rootView = itemLayout;
        // newDrawable from the constant state gives the root and the remove button separate
        // Drawable instances instead of one object attached to both views.
        this.rootView.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
        this.rootView.setOnClickListener(this);
        ImageButton removeButton = rootView.findViewById(R.id.remove_action);
        // Tints the button's existing icon in place with the icon color, drawing it in that single
        // color.
        removeButton.getDrawable().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
        removeButton.setBackgroundDrawable(backgroundDrawable.getConstantState().newDrawable());
        removeButton.setOnClickListener(this);
    }

    /**
     * An empty URL means an image control exists but has no usable picture, so the layout's
     * default drawable is tinted as a placeholder; otherwise Glide loads the URL into the view,
     * scoped to rootView.
     */
    private void setImage(String iconUrl, LayoutInflater layoutInflater) {
        ImageView icView = (ImageView) layoutInflater.inflate(R.layout.view_item_icon, rootView, false);
        rootView.addView(icView);
        if(iconUrl.isEmpty())
            icView.getDrawable().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_IN);
        else
            GlideApp.with(rootView).load(iconUrl).into(icView);
    }

    /**
     * The number of TextViews follows countLinesInText, not values. With line counts [1, 2] and
     * values ["A"], two views are added: "A" on one line and an empty two-line view.
     */
    private void setText(List values, LayoutInflater layoutInflater) {
        int i = 0;
        while (i < countLinesInText.size()) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.view_item_text, rootView, false);
            // The entries are stored as Integer objects, so this cast unboxes them.
            textView.setLines((int) countLinesInText.get(i));
            textView.setTextColor(getForegroundColor());
            textView.setTypeface(typeface);
            textView.setText(i < values.size() ? (String) values.get(i) : "");
            rootView.addView(textView);
            i += 1;
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void setValue(MultilineViewModel viewModel) {
        LayoutInflater layoutInflater = LayoutInflater.from(rootView.getContext());
        // Text views are added before the icon, so the icon always follows them in the layout's
        // child order.
        setText(viewModel.getValue(), layoutInflater);
        // Null means the factory chose no image control, so no icon view is created at all, unlike
        // an empty URL.
        if (viewModel.getIconUrl() != null)
            setImage(viewModel.getIconUrl(), layoutInflater);
    }

    @Override
    public void setValue(Object values) {
        setValue((MultilineViewModel) values);
    }

}
