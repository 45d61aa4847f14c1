/*
 * Builds one row per SortOption, with a checkbox that turns sorting on that field on or off and a
 * toggle that chooses ASC or DESC. The row listeners write each change straight back into the
 * SortOption objects held in sortOptionList, which getSortOptionList() returns to the caller.
 * Unchecked rows are dimmed. Drag-and-drop drops reorder the same list.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.draganddrop.DropListener;
import com.solrafen.snappii.ui.view.draganddrop.RemoveListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;

import timber.log.Timber;

public class SortItemArrayAdapter extends ArrayAdapter implements RemoveListener, DropListener {

	private Context context = null;
	private ArrayList sortOptionList = null;
	private Config config = null;
	private AdvancedControl advancedControl;
	private DataSource dataSource;


	public SortItemArrayAdapter(Context context, DataSource dataSource, ArrayList objects, AdvancedControl advancedControl) {
		super(context, R.layout.sort_item_layout, objects);
		this.context = context;
		this.dataSource = dataSource;
		this.advancedControl = advancedControl;
		this.config = SnappiiApplication.getConfig();
		this.sortOptionList = objects;
	}

	public ArrayList getSortOptionList(){
		return this.sortOptionList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View sortItemView = null;

		try{
			Typeface typeface = StylingUtils.getAppTypeFace();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			sortItemView = inflater.inflate(R.layout.sort_item_layout, parent, false);
			final SortOption sortOption = ((SortOption)sortOptionList.get(position));
		
			final CheckBox fieldCheckBox = (CheckBox) sortItemView.findViewById(R.id.sort_item_field);
			fieldCheckBox.setTypeface(typeface);
			// The position is stored as a tag on both controls, and the listeners parse it back to
			// find their SortOption.
			fieldCheckBox.setTag(Integer.valueOf(position));
			String fieldId = sortOption.getFieldId();

			// The label is the localized name of the field that the data source finds for the
			// option's field id.
			fieldCheckBox.setText(advancedControl.getLocalizedFieldName(dataSource.getFieldById(fieldId)));

			SnappiiContext snappiiContext = (SnappiiContext) context;
			fieldCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, snappiiContext.getSnappiiResources().getFontSize(config.getInitTextSize()));

			double alpha = 0.27450982d;
						
			fieldCheckBox.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
			// State and alpha are set before the listeners are attached, so this initial setup
			// doesn't write back into the option.
			fieldCheckBox.setChecked(sortOption.isChecked());
			fieldCheckBox.setAlpha((float) (fieldCheckBox.isChecked() ? 1.0 : alpha));
			
			final ToggleButton sortTypeBtn = (ToggleButton) sortItemView.findViewById(R.id.sort_item_order);
			sortTypeBtn.setTypeface(typeface);
			sortTypeBtn.setTag(Integer.valueOf(position));
			sortTypeBtn.setTextOn(Utils.getLocalString("sortByAsc", "ASC"));
			sortTypeBtn.setTextOff(Utils.getLocalString("sortByDesc", "DESC"));
			// Checked means "ASC"; any other sortType string shows as DESC.
			sortTypeBtn.setChecked(sortOption.getSortType().equals("ASC"));
			sortTypeBtn.setAlpha((float) (fieldCheckBox.isChecked() ? 1.0 : alpha));

			
			sortTypeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	final boolean isChecked) {
					final int position = Integer.parseInt(buttonView.getTag().toString());
					// Choosing an order also ticks the field checkbox; if it was unchecked, its
					// listener then marks the option checked and restores full opacity.
					fieldCheckBox.setChecked(true);
					((SortOption)sortOptionList.get(position)).setSortType((isChecked ? "ASC" : "DESC"));
				}
			});
			
			fieldCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					// Records the new state on the option and sets both controls to full opacity
					// when checked, dimmed otherwise.
					final int position = Integer.parseInt(buttonView.getTag().toString());
					((SortOption)sortOptionList.get(position)).setChecked(isChecked);
					
					double alpha = 0.27450982d;
					fieldCheckBox.setAlpha((float) (isChecked ? 1.0 : alpha));					
					sortTypeBtn.setAlpha((float) (isChecked ? 1.0 : alpha));
				}
			});

			
		} catch(Exception error){
			// Any exception is logged, and whatever sortItemView holds is returned: null if
			// inflation failed, otherwise a partly set-up row.
			Timber.e(error, "On SortItemArrayAdapter(GetView):");
		};
		
		return sortItemView;
	}	  

	//-------------------------------
	// Drop Listener implementation
	//-------------------------------
	@Override
	public void onDrop(int from, int to) {
		// The target index applies after removal; for [A, B, C], from 0 to 2 gives [B, C] and then
		// [B, C, A].
		SortOption sortOption = (SortOption)sortOptionList.get(from);
		       
        sortOptionList.remove(from); 
        sortOptionList.add(to, sortOption);
	}
}
