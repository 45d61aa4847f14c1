package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.network.transferobjects.Review;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds reviews into the response row layout, which also holds a rating bar. getView reuses
 * convertView when given and sets the background by row parity. It fills user, rating and text,
 * and converts the date string from a fixed UTC format into a local display string. A failure in
 * the date step leaves the date blank.
 */
public class ReviewArrayAdapter extends ArrayAdapter
{
	  private final Context context;
	  /**
	   * Same list the base ArrayAdapter was given, so both read the same items.
	   */
	  private final List values;

	  public ReviewArrayAdapter(Context context, List<Review> values)
	  {
	    super(context, R.layout.response_item_layout, values);
	    this.context = context;
	    this.values = values;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  AppTheme theme = SnappiiApplication.getAppTheme();
		  // Obtained on every call, even when the row is recycled and nothing is inflated.
		  LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {

			convertView = inflater.inflate(R.layout.response_item_layout,
			parent, false);
			}
		 ViewUtils.setBackgroundDrawable(convertView, (position % 2 == 0)? new ColorDrawable(theme.getListBackgroundColor()):new ColorDrawable(theme.getListAltBackgroundColor()));

		  TextView txtUser = (TextView) convertView
				  .findViewById(R.id.txt_response_item_user);
		  txtUser.setText(((Review) values.get(position)).getUser().getName());
		  txtUser.setTextColor(theme.getListHeaderColor());

		  RatingBar rb = (RatingBar)convertView.findViewById(R.id.response_item_rating);
		  // The rating is stored as a string, so "4.5" shows 4.5 stars. A non-numeric value throws
		  // NumberFormatException, which this line's position outside the try block lets escape.
		  rb.setRating(Float.parseFloat(((Review) values.get(position)).getRating()));

		  TextView txtText = (TextView) convertView
				  .findViewById(R.id.txt_response_item_text);
		  txtText.setText(((Review) values.get(position)).getText());
		  txtText.setTextColor(theme.getListTextColor());

		  try{
			  // Month/day/year with a 12-hour clock, minutes, seconds and an AM/PM marker. The
			  // English locale lets the AM/PM text parse whatever the device locale is.
			  SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:m:s a", Locale.ENGLISH);
			  // The stored date is read as UTC before DateTimeUtils formats it for local display.
			  sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			  Date date = sdf.parse(((Review) values.get(position)).getDate());
			  TextView txtDate = (TextView) convertView
					  .findViewById(R.id.txt_response_item_date);
			  txtDate.setText(DateTimeUtils.convertDateToLocalString(date, "datetime"));
			  txtDate.setTextColor(theme.getListTextColor());
		  }
		  catch (Exception e)
		  {
			  ((TextView) convertView.findViewById(R.id.txt_response_item_date)).setText("");

		  }
		  // In the failure path the date text is emptied but its colour is not set, so a recycled
		  // row keeps its earlier colour.
		  return convertView;
	  }
}
