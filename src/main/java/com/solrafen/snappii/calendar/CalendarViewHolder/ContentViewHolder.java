/*
 * Holds the views of one event row in a RecyclerView list. The constructor looks each child view
 * up once by id, so binding code can reuse them through the getters. The holder also stores a
 * start and end time in milliseconds, which callers set and read back through the group time
 * accessors.
 */
package com.solrafen.snappii.calendar.CalendarViewHolder;

import android.view.View;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;

public class ContentViewHolder extends RowViewHolder {
    final View background;
    final TextView textViewTitle;
    final TextView textViewDesc;
    final TextView textViewTime;
    final TextView textViewTitleOnly;
    final View titleAndDescLayout;
    /**
     * Both times stay 0 until the setters are called; nothing here derives them from the views.
     */
    private long mTimeEndMillis;
    private long mTimeStartMillis;

    /**
     * Each findViewById runs once here. If the inflated layout lacks an id, that field is left
     * null, so the matching getter returns null.
     */
    public ContentViewHolder(View rootView) {
        super(rootView);
        textViewTitle = rootView.findViewById(R.id.text_view_title);
        textViewDesc = rootView.findViewById(R.id.text_view_desc);
        textViewTime = rootView.findViewById(R.id.text_view_time);
        background = rootView.findViewById(R.id.item_content_background);
        textViewTitleOnly = rootView.findViewById(R.id.text_view_title_only);
        titleAndDescLayout = rootView.findViewById(R.id.title_and_desc);
    }

    public View getBackground() {
        return background;
    }

    public long getGroupEndTime() {
        return mTimeEndMillis;
    }

    public long getGroupStartTime() {
        return mTimeStartMillis;
    }

    public TextView getTextViewDesc() {
        return textViewDesc;
    }

    public TextView getTextViewTime() {
        return textViewTime;
    }

    public TextView getTextViewTitle() {
        return textViewTitle;
    }

    public TextView getTextViewTitleOnly() {
        return textViewTitleOnly;
    }

    public View getTitleAndDescLayout() {
        return titleAndDescLayout;
    }

    public void setGroupEndTime(long mTimeEndMillis) {
        this.mTimeEndMillis = mTimeEndMillis;
    }

    public void setGroupStartTime(long mTimeStartMillis) {
        this.mTimeStartMillis = mTimeStartMillis;
    }
}
