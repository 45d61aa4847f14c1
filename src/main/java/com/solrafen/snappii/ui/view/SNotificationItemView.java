/*
 * Scrollable detail view for one notification (SDealValue), showing its text with links, an
 * optional image and an optional link button. The constructor inflates the layout into this view,
 * finds the three child views, and applies the theme foreground color and the app typeface.
 * setValue fills them from the deal. Tapping the button parses the notification URL with
 * tryToParseUrl and opens it in a browser, or shows an error toast when parsing gives null. The
 * control id is fixed to "notification-item", and setControlId does nothing.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SNotificationItemView extends ScrollView implements SView {

    private TextView txtText;
    private ImageView imgLogo;
    private Button btnUrl;
    private SDealValue deal;

    public SNotificationItemView(Context context) {
        super(context);

        final String tag = "notification-item";
        SnappiiApplication.getConfig().getControlById(tag);
        final Typeface typeface = StylingUtils.getAppTypeFace();
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        final LayoutInflater layoutInflater = ((Activity) getContext()).getLayoutInflater();
        layoutInflater.inflate(R.layout.notification_item_layout, this, true);
        SnappiiApplication.getConfig();

        // title
        txtText = (TextView) findViewById(R.id.txt_notification_text);
        txtText.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
        txtText.setLinksClickable(true);
        txtText.setTypeface(typeface);

        // image
        imgLogo = (ImageView) findViewById(R.id.img_notification_details);
        imgLogo.setAdjustViewBounds(true);

        // notification url
        btnUrl = (Button) findViewById(R.id.txt_notification_url);
        btnUrl.setTypeface(typeface);
    }

    /**
     * Returns null for a blank string or when parsing throws. A string parsed without a scheme is
     * parsed again with "http://" put before it.
     */
    @Nullable
    private Uri tryToParseUrl(String urlString) {
        Uri uri = null;
        if (StringUtils.isNotBlank(urlString)) {
            try {
                // Make sure that any URI has schema (i.e. http://).
                uri = Uri.parse(urlString);
                if (uri.getScheme() == null) {
                    uri = Uri.parse("http://" + urlString);
                }
            } catch (Exception e) {
                Timber.e("Invalid URL: " + urlString);
            }
        } else {
            Timber.w("Blank URL!");
        }
        return uri;
    }

    @Override
    public String getControlId() {
        return "notification-item";
    }

    @Override
    public void setControlId(final String tag) {
    }

    @Override
    public void setValue(@Nullable SValue value) {
        setValue((SDealValue) value);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // nothing
    }

    @Override
    public SDealValue getValue() {
        return deal;
    }

    /**
     * Stores the deal and fills the views; the button is set up only when the notification URL is
     * not blank.
     */
    public void setValue(final SDealValue deal) {
        this.deal = deal;
        txtText.setText(deal.getNotificationText());
        // Linkify runs after setText because it scans the current text, turning web, email, phone
        // and map addresses into links.
        Linkify.addLinks(txtText, Linkify.ALL);

        String imageUrl = this.deal.getNotificationImage();
        if (StringUtils.isNotBlank(imageUrl)) {
            imgLogo.setVisibility(View.VISIBLE);
            GlideApp.with(getContext()).load(imageUrl).fitCenter().into(imgLogo);
        } else {
            // A blank image URL hides the image view entirely, so it takes no space in the layout.
            imgLogo.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(this.deal.getNotificationURL())) {
            String urlText = Utils.getLocalString("offersLinkText") + " " + this.deal.getNotificationURL();

            // The label is capped at 40 characters: a 50-character label keeps its first 37
            // characters plus "...", exactly 40.
            if (urlText.length() > 40) {
                urlText = urlText.substring(0, 37) + "...";
            }
            btnUrl.setText(urlText);
            btnUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The URL is read from the field at click time, so a later setValue changes
                    // the target without setting a new listener.
                    final Uri uri = tryToParseUrl(SNotificationItemView.this.deal.getNotificationURL());
                    if (uri != null) {
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
                        getContext().startActivity(browserIntent);
                    } else {
                        Toast.makeText(v.getContext(), Utils.getLocalString("Error", "Error"), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            btnUrl.setVisibility(View.VISIBLE);
        } else {
            btnUrl.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

}
