/*
 * Displays one RSS item: a title, a publication date and an HTML description that can include
 * inline images. createView sets the control id before any value arrives. setValue stores a clone
 * of the value and, when it is not empty, updateView copies the item's fields into the three text
 * views. Images in the description are loaded through Glide into the description view, with a
 * layered placeholder shown while they load.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.ui.adapters.RSSArrayAdapter;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SRSSItemValue;
import com.solrafen.snappii.values.SValue;

public class SRSSItemView extends FrameLayout implements SView {

    private String controlId;

    TextView tvTitle;
    TextView tvPubDate;
    TextView tvDescription;

    /**
     * Glide requests bound to this view's context, handed to the image getter so that inline
     * description images load into tvDescription.
     */
    private final GlideRequests requests;
    /**
     * Cast to LayerDrawable, so the placeholder resource must be a layer drawable.
     */
    private LayerDrawable imgPlaceholder;

    private SRSSItemValue value;

    public SRSSItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.rss_item_layout, this, true);

        final Typeface tfApp = StylingUtils.getAppTypeFace();
        int fontColor = SnappiiApplication.getAppTheme().getForegroundColor();

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setTypeface(tfApp);
        tvTitle.setTextColor(fontColor);

        tvPubDate = findViewById(R.id.tv_pub_date);
        tvPubDate.setTypeface(tfApp);
        tvPubDate.setTextColor(fontColor);

        tvDescription = findViewById(R.id.tv_description);
        tvDescription.setTypeface(tfApp);
        tvDescription.setTextColor(fontColor);

        requests = GlideApp.with(context);
        imgPlaceholder = (LayerDrawable) context.getResources().getDrawable(R.drawable.img_rss_placeholder);
    }

    /**
     * The control id is set here before any setValue, because setValue clones the value under that
     * id.
     */
    public static SRSSItemView createView(Context context, Control control) {
        SRSSItemView view = new SRSSItemView(context);
        view.setControlId(control.getControlId());

        return view;
    }

    /**
     * Runs only from setValue, and only for a non-empty value. An empty description leaves the
     * description view's earlier text in place instead of clearing it.
     */
    private void updateView() {
        RssItem rssItem = getValue().getRssItem();

        tvTitle.setText(rssItem.getTitle());
        tvPubDate.setText(rssItem.getPubDate());

        String description = rssItem.getDescription();
        if (!description.isEmpty()) {
            // The RSSArrayAdapter image getter swaps the placeholder for each img tag's loaded
            // picture; no tag handler is passed.
            Spanned spanned = Html.fromHtml(description,
                    new RSSArrayAdapter.RssImageGetter(imgPlaceholder, requests, tvDescription),
                    null);
            tvDescription.setText(spanned);
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SRSSItemValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * No listener is kept, so this view never reports value changes.
     */
    @Override
    public void setSViewListener(SViewListener listener) {
    }

    /**
     * An empty value is stored but triggers no update, so the text views keep whatever they showed
     * before.
     */
    public void setValue(SRSSItemValue value) {
        this.value = (SRSSItemValue) value.clone(this.getControlId());
        if (!this.value.isEmpty()) {
            updateView();
        }
    }

    @Override
    public void setValue(SValue value) {
        setValue((SRSSItemValue) value);
    }

    @Override
    public void setViewEnabled(boolean isViewEnabled) {
        setEnabled(isViewEnabled);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }
}
