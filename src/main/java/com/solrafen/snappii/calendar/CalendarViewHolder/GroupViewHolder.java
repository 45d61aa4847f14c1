/*
 * Holds a group header row and caches its title view. An all-caps transformation shows any text
 * set on the view in capitals, while the stored text stays as it was set.
 */
package com.solrafen.snappii.calendar.CalendarViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.text.AllCapsTransformationMethod;

import com.snappii_corp.report_document_capture_information_around_me.R;

public class GroupViewHolder extends RowViewHolder {
    final TextView textView;

    public GroupViewHolder(View rootView) {
        super(rootView);
        textView = rootView.findViewById(R.id.text_view_title);
        textView.setTransformationMethod(new AllCapsTransformationMethod(textView.getContext()));
    }

    public TextView getTextView() {
        return textView;
    }
}
