/*
 * A ViewPager for month pages that sizes its own height to the current page's content. It turns
 * page selections into a signed month offset reported through a month-change event. setAdapter
 * starts the pager at the adapter's middle page, and the selection listener tracks the last two
 * page indices to decide direction.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.calendar.CalendarEvents;
import com.solrafen.snappii.calendar.CalendarListeners;

public class CalendarViewPager extends ViewPager {
	private boolean directionChanged = true;
	private int[] lastPositions = new int[2];
	private int lastRealPosition = 0;

	private CalendarEvents.OnMonthChangeEvent monthChangeEvt = new CalendarEvents.OnMonthChangeEvent();

	public CalendarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		onMeasurePage(widthMeasureSpec);
	}
	
	/**
	 * Measures the page tagged with the current index, or else the first child, at unconstrained
	 * height. It then forces every child to that exact height and adopts it; a zero height keeps
	 * the size from super.onMeasure.
	 */
	protected void onMeasurePage(int widthMeasureSpec) {
		if (getAdapter() == null) {
			return;
		}

		View view = findViewWithTag(getCurrentItem());
		if (view == null) {
			view = getChildAt(0);
		}

		if (view == null) {
			return;
		}

		view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		int h = view.getMeasuredHeight();

		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

		if (h == 0) {
			return;
		}

		int cc = getChildCount();
		for (int i = 0; i < cc; i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), h);
	}

	@Override
	public void setAdapter(final PagerAdapter adapter) {
		super.setAdapter(adapter);

		// The middle page is offset 0. The listener is added after this call, so the initial jump
		// to the middle is not counted as a selection.
		setCurrentItem(getAdapter().getCount() / 2);
		addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				directionChanged = directionChanged ? false : position == lastPositions[0];

				// Before any selection both remembered positions are 0, so direction is judged
				// against the middle page; after that, against the previous page. Example: with
				// 1000 pages the pager starts at 500; selecting 501 gives offset 1, then 500 gives
				// 0 again.
				boolean scrollingUp = lastPositions[0] == 0 && lastPositions[1] == 0 ? position - adapter.getCount() / 2 > 0
						: position > lastPositions[1];

				// Each selection moves the offset by exactly one, however far the pager jumped.
				lastRealPosition = scrollingUp ? ++lastRealPosition : --lastRealPosition;

				monthChangeEvt.doEvent(lastRealPosition);

				lastPositions[0] = lastPositions[1];
				lastPositions[1] = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void setMonthChangeListener(CalendarListeners.OnMonthChangeListener l) {
		monthChangeEvt.setOnMonthChangeListener(l);
	}
}
