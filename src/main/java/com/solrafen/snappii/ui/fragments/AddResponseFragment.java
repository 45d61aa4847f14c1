/*
 * Shows a dialog where the user writes a response to one community question. It follows the same
 * flow as the question dialog but reuses the add_question layout with a different title.
 * questionId, requestor and callback come through setters before the dialog is shown, and none of
 * them is saved in state. Submitting freezes the dialog, checks for blank text and for a
 * connection, then calls addResponse asynchronously. Errors unfreeze the dialog; success shows a
 * toast, runs the callback and then dismisses.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Activity;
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
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class AddResponseFragment extends DialogFragment implements View.OnClickListener {

	private EditText editText;
	private Button buttonYes;
	private Button buttonNo;

	private NewSnappiiRequestor requestor;

	/**
	 * Stays 0 when setQuestionId is never called, and that value is sent as is.
	 */
	private int questionId;

	private Runnable callback;

	/**
	 * Disables the inputs and cancelling together, so the user can neither resend nor close the
	 * dialog mid-request.
	 */
	private void setFreeze(boolean isFreeze){
		setEnabled(!isFreeze);
		setCancelable(!isFreeze);
	}

	private void showErrorAddResponse(){
		if (getActivity() != null) {
			Toast.makeText(getActivity(), Utils.getLocalString("searchAddResponseErrorTitle", "Error add response"), Toast.LENGTH_LONG).show();
		}
		setFreeze(false);
	}

	@Override
	public void onClick(View v) {
		Context context = editText.getContext();
		Utils.hideKeyboard(context, editText);

		// Freezing happens before the checks, so each failing check below has to unfreeze.
		setFreeze(true);
		if (StringUtils.isBlank(editText.getText())){
			showErrorAddResponse();
			return;
		}

		if (!Utils.isConnected()){
			Toast.makeText(getActivity(), Utils.getLocalString("noInternetConnection", "No Internet connection"), Toast.LENGTH_LONG).show();
			setFreeze(false);
			return;
		}

		try {
			requestor.addResponse(questionId, editText.getText().toString(), new BaseAsyncHandler<CommunityResponse>() {
				@Override
				public void onError(Exception e) {
					showErrorAddResponse();
				}

				@Override
				public void onSuccess(CommunityResponse o) {
					// getActivity returns null if the fragment detached before the reply arrived.
					Activity activity = getActivity();
					if (activity != null) {
						Toast.makeText(activity, "Response added", Toast.LENGTH_LONG).show();
					}
					// Here the callback runs before dismiss, the reverse of the order in
					// AddQuestionFragment.
					if (callback != null) {
						callback.run();
					}
					dismiss();
				}
			});
		}
		catch (Exception e){
			// Catches failures thrown by the call itself, such as a null requestor; network errors
			// come through onError.
			showErrorAddResponse();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the same layout as the question dialog; only the title text set below differs.
		View rootView = inflater.inflate(R.layout.add_question, container, false);

		editText = rootView.findViewById(R.id.question);

		buttonYes = rootView.findViewById(R.id.btnYes);
		buttonNo = rootView.findViewById(R.id.btnNo);

		getDialog().setTitle(Utils.getLocalString("addResponseTitle", "Response"));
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

	public void setEnabled(boolean isEnabled){
		editText.setEnabled(isEnabled);
		buttonYes.setEnabled(isEnabled);
		buttonNo.setEnabled(isEnabled);
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setRequestor(NewSnappiiRequestor requestor) {
		this.requestor = requestor;
	}
}
