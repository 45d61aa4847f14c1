/*
 * Lets the user pick a field's font size with a slider in a dialog and previews each change live
 * through the listener. The size before the dialog opened is captured, so Cancel can push it back
 * and OK simply keeps whatever was last previewed.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.utils.Utils;

public class ChangeFontSizeAction extends SetItemValueAction {

	/**
	 * The slider covers 0 to 96, and MIN_FONT_SIZE is added back to get sizes from 4 to 100.
	 */
	private static final int MIN_FONT_SIZE = 4;
	private static final int MAX_FONT_SIZE = 100;

	private Context context;

	public interface FontChangedListener {
		public void fontChanged(PdfField options, int fontSize);
	}

	private final FontChangedListener fontChangeListener;

	public ChangeFontSizeAction(Context context, String title, PdfField options, FontChangedListener fontChangeListener) {
		super(title, options);
		this.context = context;
		this.fontChangeListener = fontChangeListener;
	}

	@Override
	public int getIcon() {
		return 0;
	}

	@Override
	public void run() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stroke_dialog_layout, null);
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setTitle("Change font size");
		final SeekBar strokeWidthBar = (SeekBar) view.findViewById(R.id.stroke_width_bar);
		final TextView strokeWidthText = (TextView) view.findViewById(R.id.stroke_value_text);
		strokeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 8, for example, becomes size 12.
				int fontSize = progress + MIN_FONT_SIZE;
				strokeWidthText.setText(String.valueOf(fontSize) + "pt");
				if (fontChangeListener != null) {
					fontChangeListener.fontChanged(getItemOptions(), fontSize);
					// The listener sees the new size before the field stores it.
					getItemOptions().fontSize = fontSize;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// This is captured before the slider moves, so Cancel can restore it even after several
		// previews.
		final int oldFontSize = getItemOptions().fontSize;
		// The max must be set before the progress, or a size above the slider's default maximum
		// would be clamped to it. An old size of 12 becomes progress 8, and any change from 0
		// fires the listener with that same size.
		strokeWidthBar.setMax(MAX_FONT_SIZE - MIN_FONT_SIZE);
		strokeWidthBar.setProgress(oldFontSize - MIN_FONT_SIZE);
		alertDialogBuilder.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK keeps the last previewed size as it is.
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel sends the original size back through the listener and restores it on the
				// field.
				if (fontChangeListener != null) {
					fontChangeListener.fontChanged(getItemOptions(), oldFontSize);
					getItemOptions().fontSize = oldFontSize;
				}
			}
		});
		alertDialogBuilder.show();
	}
}
