/*
 * Shows a dialog where the user types a community question and submits it through the injected
 * requestor. Call setRequestor before OK is tapped; setCallback is optional. Both are plain fields
 * that are not saved, so a recreated dialog loses them. Tapping OK locks the dialog, checks the
 * text and the connection, then sends the question asynchronously. Every failure path unlocks the
 * dialog, while success shows a toast, dismisses the dialog and runs the callback.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class AddQuestionFragment extends DialogFragment implements View.OnClickListener {

	private EditText editText;
	private Button buttonYes;
	private Button buttonNo;

	private NewSnappiiRequestor requestor;
	private Runnable callback;

	/**
	 * Freezing disables the inputs and blocks back-press or outside-touch cancel, so the dialog
	 * cannot close or resubmit while a request is pending.
	 */
	private void setFreeze(boolean isFreeze){
		setEnabled(!isFreeze);
		setCancelable(!isFreeze);
	}

	private void showErrorAddQuestion(){
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Utils.getLocalString("searchAddResponseErrorTitle", "Error add response"), Toast.LENGTH_LONG).show();
		}
		setFreeze(false);
	}

	@Override
	public void onClick(View v) {
		Context context = editText.getContext();
		Utils.hideKeyboard(context, editText);

		// The dialog is frozen before validation, so every early return below has to unfreeze it.
		setFreeze(true);
		if (StringUtils.isBlank(editText.getText())){
			showErrorAddQuestion();
			return;
		}

		if (!Utils.isConnected()){
			Toast.makeText(getActivity(), Utils.getLocalString("noInternetConnection", "No Internet connection"), Toast.LENGTH_LONG).show();
			setFreeze(false);
			return;
		}

		// Exceptions thrown synchronously by addQuestion, for example with no requestor set, land
		// in the catch and unfreeze the dialog. Asynchronous failures arrive through onError
		// instead.
		try {
			requestor.addQuestion(editText.getText().toString(), new BaseAsyncHandler<CommunityQuestion>() {
				@Override
				public void onError(Exception e) {
					showErrorAddQuestion();
				}

				@Override
				public void onSuccess(CommunityQuestion o) {
					// The fragment may be detached by the time the reply arrives, so the toast is
					// skipped when there is no activity.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), Utils.getLocalString("searchQuestionAddedTitle"), Toast.LENGTH_LONG).show();
					}
					// The dialog is dismissed first and the callback runs after it.
					dismiss();
					if (callback != null) {
						callback.run();
					}
				}
			});
		}
		catch (Exception e){
			showErrorAddQuestion();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_question, container, false);

		editText = rootView.findViewById(R.id.question);

		buttonYes = rootView.findViewById(R.id.btnYes);
		buttonNo = rootView.findViewById(R.id.btnNo);

		getDialog().setTitle(Utils.getLocalString("addQuestionTitle", "Question"));
		buttonNo.setText(Utils.getLocalString("cancelButton", "Cancel"));
		buttonYes.setText(Utils.getLocalString("okButton", "OK"));

		buttonYes.setOnClickListener(this);
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return rootView;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	/**
	 * Works only after onCreateView has assigned the three views.
	 */
	public void setEnabled(boolean isEnabled){
		editText.setEnabled(isEnabled);
		buttonYes.setEnabled(isEnabled);
		buttonNo.setEnabled(isEnabled);
	}

	public void setRequestor(NewSnappiiRequestor requestor) {
		this.requestor = requestor;
	}
}
