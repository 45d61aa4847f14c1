/*
 * Shows RSS items in themed rows and renders each item's HTML description into a TextView with
 * inline images loaded through Glide. For every image tag, Html.fromHtml calls
 * RssImageGetter.getDrawable. That call returns a fresh copy of the placeholder layer drawable at
 * once and starts a Glide load into a WrapperTarget. The target puts the drawable Glide reports
 * into the layer, and the getter's Drawable.Callback then invalidates the TextView so it redraws.
 * The getter is stored as the content view's tag, so a recycled row can cancel its pending loads
 * before new content is bound. Row views are held by an ItemViewHolder stored under tag key -17.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RSSArrayAdapter extends ArrayAdapter {
  /**
   * Loaded once from resources. getDrawable builds a new drawable from its constant state for each
   * image tag.
   */
  private LayerDrawable imgPlaceholder;
  private LayoutInflater inflater;
  /**
   * Pixel size applied to title, date and content only when a row is first inflated.
   */
  private float initTextSize = 0;
  private final GlideRequests requests;

  /**
   * Supplies inline images for one bound description and tracks every Glide load it started, so
   * that clear() can cancel them.
   */
  public static final class RssImageGetter implements Html.ImageGetter, Drawable.Callback {
    private LayerDrawable drawable;
    private final TextView targetView;
    private final List<WrapperTarget> targets = new ArrayList<>();
    private GlideRequests requests;

    public RssImageGetter(LayerDrawable placeHolder, GlideRequests requests, TextView targetView) {
      this.drawable = placeHolder;
      this.requests = requests;
      this.targetView = targetView;
    }

    /**
     * Empties the text. If the view's tag is a getter, it also cancels that getter's loads and
     * drops the tag. Any other tag value is left in place.
     */
    public static void clear(TextView textView) {
      textView.setText(null);
      Object tag = textView.getTag();
      if (tag instanceof RssImageGetter) {
        ((RssImageGetter)tag).clear();
        textView.setTag(null);
      }
    }

    public void clear() {
      for (WrapperTarget target : targets) {
        // Glide's clear cancels the request and calls onLoadCleared on the target.
        requests.clear(target);
      }
      targets.clear();
    }

    @Override
    public Drawable getDrawable(String source) {
      // A null placeholder or a blank src attribute starts no load.
      if (drawable == null || source.trim().isEmpty()) {
        return null;
      }
      // Sets this getter as the callback so that invalidateSelf in WrapperTarget reaches
      // invalidateDrawable below.
      LayerDrawable dr = (LayerDrawable) drawable.getConstantState().newDrawable();
      dr.setCallback(this);
      WrapperTarget target = new WrapperTarget(dr);
      targets.add(target);

      // The load is asynchronous, so the placeholder copy returned here is what the span draws
      // until the target swaps its layer.
      requests.asDrawable().fitCenter_2()
          .load(source)
          .into(target);

      return dr;
    }

    @Override
    public void invalidateDrawable(Drawable dr) {
      // A span has no view of its own, so any change to one of its drawables redraws the whole
      // TextView.
      targetView.invalidate();
    }

    /**
     * Animation scheduling requests from the span drawables are dropped.
     */
    @Override
    public void scheduleDrawable(Drawable dr, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable dr, Runnable what) {
    }
  }

  /**
   * Glide target that places whatever drawable Glide reports into the image_rss_layer layer and
   * resizes the layer to match it.
   */
  private static class WrapperTarget extends SimpleTarget<Drawable> {
    private final LayerDrawable layerDrawable;

    WrapperTarget(LayerDrawable layerDrawable) {
      this.layerDrawable = layerDrawable;
    }

    /**
     * Bounds start at the origin and use the intrinsic size, so a 320x200 image gives Rect(0, 0,
     * 320, 200).
     */
    private Rect calcBounds(Drawable resource) {
      Rect r = new Rect();
      r.left = 0;
      r.top = 0;
      r.right = resource.getIntrinsicWidth();
      r.bottom = resource.getIntrinsicHeight();
      return r;
    }

    private void setDrawable(Drawable resource) {
      // Glide passes null when no placeholder or error drawable is configured. In that case the
      // layer keeps its current content.
      if (resource == null) {
        return;
      }
      Rect r = calcBounds(resource);
      resource.setBounds(r);
      layerDrawable.setDrawableByLayerId(R.id.image_rss_layer, resource);
      // The layer's own bounds change too, because the span measures its drawable by those bounds.
      layerDrawable.setBounds(r);
      // Goes through RssImageGetter.invalidateDrawable, which invalidates the TextView.
      layerDrawable.invalidateSelf();
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
      setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
      setDrawable(errorDrawable);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
      setDrawable(placeholder);
    }

    @Override
    public void onResourceReady(Drawable resource, Transition transition) {
      setDrawable(resource);
    }
  }

  /**
   * Holds the four child views, which are looked up once per inflated row.
   */
  private class ItemViewHolder {
    final View itemView;
    final TextView txtTitle;
    final TextView txtDate;
    final TextView txtContent;
    final ImageView imageView;

    ItemViewHolder(View itemView) {
      this.itemView = itemView;
      txtTitle = (TextView) itemView.findViewById(R.id.row_rss_title);
      txtDate = (TextView) itemView.findViewById(R.id.row_rss_date);
      txtContent = (TextView) itemView.findViewById(R.id.row_rss_content);
      imageView = (ImageView) itemView.findViewById(R.id.row_rss_icon);
    }

    void clear() {
      RssImageGetter.clear(txtContent);
    }
  }

  /**
   * The placeholder resource must be a LayerDrawable, otherwise the cast throws
   * ClassCastException. WrapperTarget also expects it to have a layer with id image_rss_layer.
   */
  public RSSArrayAdapter(Context context, float textSize, GlideRequests requests) {
    super(context, R.layout.rss_row_layout);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.requests = requests;
    imgPlaceholder = (LayerDrawable) context.getResources().getDrawable(R.drawable.img_rss_placeholder);
    this.initTextSize = textSize;
  }

  /**
   * Lets callers cancel a row's pending inline image loads. Views with no ItemViewHolder under key
   * -17 are ignored.
   */
  public void clear(View itemView) {
    Object tag = itemView.getTag(-17);
    if (tag instanceof ItemViewHolder) {
      ((ItemViewHolder) tag).clear();
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * Even positions are type 0 and odd positions type 1, so the list hands back only a recycled row
   * of the same parity.
   */
  @Override
  public int getItemViewType(int position) {

    if (position % 2 == 0)
      return 0;
    else
      return 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AppTheme theme = SnappiiApplication.getAppTheme();
    ItemViewHolder holder;
    // Text size, typeface and colours are applied only here, on a fresh row. Recycled rows keep
    // the styling from when they were inflated.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.rss_row_layout, parent, false);
      holder = new ItemViewHolder(convertView);
      Typeface typeFace = StylingUtils.getAppTypeFace();

      holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, initTextSize);
      holder.txtTitle.setTypeface(typeFace);
      holder.txtTitle.setTextColor(theme.getListHeaderColor());

      holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, initTextSize);
      holder.txtDate.setTypeface(typeFace);
      holder.txtDate.setTextColor(theme.getListHeaderColor());

      holder.txtContent.setTypeface(typeFace);
      holder.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, initTextSize);
      holder.txtContent.setTextColor(theme.getListTextColor());

      // Stored under the same key -17 that clear(View) reads.
      convertView.setTag(-17, holder);
    } else {
      holder = (ItemViewHolder) convertView.getTag(-17);
    }
    ViewUtils.setBackgroundDrawable(convertView, (position % 2 == 0)? new ColorDrawable(theme.getListBackgroundColor()):new ColorDrawable(theme.getListAltBackgroundColor()));

    // Reads from the base ArrayAdapter's storage. The constructor passes no list, so items come
    // from the base add methods.
    RssItem rss = (RssItem) getItem(position);
    holder.txtTitle.setText(rss.getTitle());
    holder.txtDate.setText(rss.getPubDate());
    String content = rss.getDescription();
    // Cancels image loads started for the previous item shown in this recycled view before binding
    // the new one.
    holder.clear();
    if (StringUtils.isNotBlank(content)) {
      // A new getter is created per bind. fromHtml calls getDrawable for each image tag while
      // parsing, so loads start before setText.
      RssImageGetter getter = new RssImageGetter(imgPlaceholder, requests, holder.txtContent);
      final Spanned spanned = Html.fromHtml(content, getter, null);
      // Tagged so that the next holder.clear() finds this getter.
      holder.txtContent.setTag(getter);
      holder.txtContent.setText(spanned);
    } else {
      holder.txtContent.setText("");
    }

    String icon = rss.getMediaContent();
    // A blank icon cancels any pending load into the ImageView first, so a slower earlier request
    // cannot replace the default icon.
    if (StringUtils.isBlank(icon)) {
      requests.clear(holder.imageView);
      holder.imageView.setImageResource(R.drawable.rss_icon);
    } else {
      requests.asDrawable().fitCenter_2()
          .load(icon)
          .into(holder.imageView);
    }

    return convertView;
  }
}
