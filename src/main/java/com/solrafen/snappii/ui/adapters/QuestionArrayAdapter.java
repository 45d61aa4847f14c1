/*
 * Backs a list of community questions with its own list. The base ArrayAdapter is given no items,
 * so getCount and getItem are overridden to read that list. addQuestions appends to it and
 * setQuestions replaces it, and each notifies the list view. getView reuses a row view when one is
 * offered and sets the background by row parity. It then fills the user name, question text, date
 * and a localized response count, using the app typeface and theme colours.
 */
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
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class QuestionArrayAdapter extends ArrayAdapter
{
  private final Context context;
  /**
   * Raw list of CommunityQuestion items and the only item storage this adapter reads, since the
   * super constructor receives no list.
   */
  private final List values = new ArrayList();
  private Config config;

  public QuestionArrayAdapter(Context context)
  {
    super(context, R.layout.question_item_layout);
    this.context = context;
    this.config = SnappiiApplication.getConfig();
  }

  public void addQuestions(List<CommunityQuestion> questions)
  {
    // Appends without checking for duplicates, so adding the same page twice shows its questions
    // twice.
    values.addAll(questions);
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return values.size();
  }

  @Override
  public CommunityQuestion getItem(int position)
  {
    // Position must lie in 0..getCount()-1, otherwise the list throws IndexOutOfBoundsException.
    return (CommunityQuestion)values.get(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	AppTheme theme = SnappiiApplication.getAppTheme();
	if (convertView == null) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     convertView = inflater.inflate(R.layout.question_item_layout,
    		  parent, false);
	}
	// Even rows get the list background and odd rows the alternate one. For example, position 3
	// gives 3 % 2 = 1, so it gets the alternate colour. The background is set on every call
	// because a recycled view may come from a row of the other parity.
	ViewUtils.setBackgroundDrawable(convertView, (position % 2 == 0)? new ColorDrawable(theme.getListBackgroundColor()):new ColorDrawable(theme.getListAltBackgroundColor()));
		  
		// Any exception while binding is logged and the row is returned filled only up to the
		// failing field. One such case is a question whose getUser() returns null.
		try {
		Typeface typeFace = StylingUtils.getAppTypeFace();
		CommunityQuestion question = ((CommunityQuestion)values.get(position));
		TextView txtUser = (TextView)convertView.findViewById(R.id.txt_question_item_user);
		txtUser.setText(question.getUser().getName());
		txtUser.setTextColor(theme.getListHeaderColor());
		txtUser.setTypeface(typeFace);

		TextView txtText = (TextView) convertView
				.findViewById(R.id.txt_question_item_text);
		txtText.setText(question.getText());
		int color = theme.getListTextColor();                
		txtText.setTextColor(color);
		txtText.setTypeface(typeFace);

		TextView txtDate = (TextView) convertView.findViewById(R.id.txt_question_item_date);
		txtDate.setText(question.getDate());
		txtDate.setTextColor(color);
		txtDate.setTypeface(typeFace);

		TextView txtResponses = (TextView) convertView.findViewById(R.id.txt_question_item_responses);
		// Builds the label as the localized header text, then ": ", then the count, e.g.
		// "<header>: 5".
		txtResponses.setText(Utils.getLocalString("discussionResponsesHeader") + ": " + question.getResponseTotal());
		txtResponses.setTextColor(color);
		txtResponses.setTypeface(typeFace);

	    }
	    catch (Exception e)
	    {
	    	Timber.e(e, "Error on questions getView");
	    }

    return convertView;
  }

  public void setQuestions(List<CommunityQuestion> questions) {
    this.values.clear();
    this.values.addAll(questions);
    // Called after replacing all items, so the list treats the previous data as no longer valid
    // rather than just changed.
    notifyDataSetInvalidated();
  }
}
