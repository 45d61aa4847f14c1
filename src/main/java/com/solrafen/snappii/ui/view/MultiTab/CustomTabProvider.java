/*
 * Inflates one tab view for each pager position, fills its text from the adapter's page title and
 * loads its icon with Glide. The constructor is private, so a Builder is the way to create one,
 * and build() copies the builder's settings into the provider. Either part of a tab is skipped
 * when its view id is -1. Icons come only from a FormPageAdapter, which gives an image URL for
 * each position.
 */
package com.solrafen.snappii.ui.view.MultiTab;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.styled.TintableImageView;

public class CustomTabProvider implements SlidingTabLayout.TabProvider {

    private float textSize;
    private Typeface textTypeface;
    private ColorStateList contentColor;
    private boolean isTintedIcon;
    private boolean isTextBold;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabViewIconViewId;

    private CustomTabProvider() {
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        // The view is returned unattached; the container only supplies the context and layout
        // params for inflation.
        View tabView = LayoutInflater.from(container.getContext()).inflate(tabViewLayoutId, container, false);

        if (tabView != null && tabViewTextViewId != -1) {
            // The result is used without a null check, so whenever the text id is not -1 the
            // layout must contain that view.
            TextView textView = tabView.findViewById(tabViewTextViewId);

            // The size is in pixels, so the builder's default of 14 means 14 px; MultiTabView
            // passes a size that it has already multiplied by its scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textTypeface != null) {
                // With a typeface, bold is applied as a style on it; with no typeface but bold
                // set, the default family is made bold; with neither set, the layout's own
                // typeface stays.
                if (!isTextBold) {
                    textView.setTypeface(textTypeface);
                } else {
                    textView.setTypeface(textTypeface, Typeface.BOLD);
                }
            } else if (isTextBold) {
                textView.setTypeface(null, Typeface.BOLD);
            }

            // A null color leaves the text color defined in the inflated layout.
            if (contentColor != null) {
                textView.setTextColor(contentColor);
            }

            textView.setText(adapter.getPageTitle(position));
        }

        // Any other adapter type gets no icon, even when an icon view id is configured.
        if (tabView != null && tabViewIconViewId != -1 && adapter instanceof  FormPageAdapter) {
            String imgUrl = ((FormPageAdapter)adapter).getPageIcon(position);
            // The view at this id must be a TintableImageView, because the generic findViewById
            // result is assigned to that type.
            TintableImageView iconView = tabView.findViewById(tabViewIconViewId);
            GlideApp.with(container.getContext()).load(imgUrl).into(iconView);

            // Tinting needs both the flag and a color; otherwise the loaded image keeps its own
            // colors.
            if (isTintedIcon && contentColor != null) {
                iconView.setTintColor(contentColor);
            }
        }

        return tabView;
    }

    /**
     * Defaults give a text-only tab using the custom text layout, 14 px text, no icon, no tint and
     * no bold.
     */
    public static class Builder {
        private ColorStateList contentColor;
        private Typeface textTypeface;
        private float textSize = 14;
        private boolean isTintedIcon = false;
        private boolean isTextBold = false;
        private int tabViewLayoutId = R.layout.multi_tab_custom_tab_text;
        private int tabViewTextViewId = R.id.custom_tab_text;
        private int tabViewIconViewId = -1;

        public Builder() {}

        /**
         * The text id is set to -1, so createTabView skips all text setup and shows only the icon.
         */
        public Builder(int tabViewLayoutId, int tabViewIconViewId) {
            this.tabViewLayoutId = tabViewLayoutId;
            this.tabViewIconViewId = tabViewIconViewId;
            this.tabViewTextViewId = -1; //no text
        }

        public Builder(int tabViewLayoutId, int tabViewIconViewId, int tabViewTextViewId) {
            this.tabViewLayoutId = tabViewLayoutId;
            this.tabViewIconViewId = tabViewIconViewId;
            this.tabViewTextViewId = tabViewTextViewId;
        }

		/**
		 * Values are copied as they stand at this moment, so changing the builder afterwards does
		 * not alter a provider that has already been built.
		 */
		public CustomTabProvider build() {
			CustomTabProvider provider = new CustomTabProvider();
			provider.textSize = textSize;
			provider.textTypeface = this.textTypeface;
			provider.contentColor = this.contentColor;
			provider.isTintedIcon = this.isTintedIcon;
			provider.isTextBold = this.isTextBold;
			provider.tabViewLayoutId = this.tabViewLayoutId;
			provider.tabViewTextViewId = this.tabViewTextViewId;
			provider.tabViewIconViewId = this.tabViewIconViewId;
			return provider;
		}

		public Builder setTextTypeface(Typeface textTypeface) {
			this.textTypeface = textTypeface;
			return this;
		}

		public Builder setTextSize(float textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder setContentColor(ColorStateList contentColor) {
			this.contentColor = contentColor;
			return this;
		}

		public Builder setTintedIcon(boolean tintedIcon) {
			isTintedIcon = tintedIcon;
			return this;
		}

		public Builder setTextBold(boolean textBold) {
			isTextBold = textBold;
			return this;
		}
	}
}
