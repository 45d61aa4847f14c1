package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.List;

/**
 * Binds community responses from a list that is also handed to the base ArrayAdapter. Each getView
 * call inflates a new row without reusing convertView. It sets the background by row parity and
 * fills user name, text and date with theme colours and the app typeface.
 */
public class ResponseArrayAdapter extends ArrayAdapter
{
  private final Context context;
  /**
   * ArrayAdapter keeps the list it is given, so this field and the base class read the same items.
   */
  private final List values;
  private Config config;

  public ResponseArrayAdapter(Context context, List<CommunityResponse> values)
  {
    super(context, R.layout.response_item_layout, values);
    this.context = context;
    this.values = values;
    this.config = SnappiiApplication.getConfig();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A row is inflated on every call and convertView is never reused.
    LayoutInflater inflater =
      (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = inflater.inflate(R.layout.response_item_layout,
      parent, false);
    AppTheme theme = SnappiiApplication.getAppTheme();
    // Even positions get the list background and odd positions the alternate one. For example,
    // position 0 gives the list background.
    ViewUtils.setBackgroundDrawable(rowView, (position % 2 == 0)?new ColorDrawable(theme.getListBackgroundColor()):new ColorDrawable(theme.getListAltBackgroundColor()));
    
    CommunityResponse response =((CommunityResponse)values.get(position));
    
    Typeface typeFace = StylingUtils.getAppTypeFace();
    
    TextView txtUser = (TextView)rowView.findViewById(R.id.txt_response_item_user);
    // No exception handling here, so a response whose getUser() returns null throws a
    // NullPointerException out of getView.
    txtUser.setText(response.getUser().getName());
    txtUser.setTextColor(theme.getListHeaderColor());
    txtUser.setTypeface(typeFace);

    TextView txtText = (TextView)rowView.findViewById(R.id.txt_response_item_text);
    txtText.setText(response.getText());
    txtText.setTextColor(theme.getListTextColor());
    txtText.setTypeface(typeFace);


    TextView txtDate = (TextView)rowView.findViewById(R.id.txt_response_item_date);
    txtDate.setText(response.getDate());
    txtDate.setTextColor(theme.getListTextColor());
    txtDate.setTypeface(typeFace);
    
    return rowView;
  }
}
