/*
 * Shows a dialog for rating a business and writing a review. The review is submitted with the
 * signed-in user's id, the business name and the coordinates of the business's first address.
 * Unlike the question and response dialogs, addReview's return value is checked by
 * JsonResponseParser inside the click handler before the dialog closes. Call setBusiness,
 * setRequestor and setCallback before the button is tapped.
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.database.JsonResponseParser;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class AddReviewFragment extends DialogFragment implements View.OnClickListener {

	private RatingBar ratingBar;
	private EditText reviewText;
	private Button addReviewButton;

	private NewSnappiiRequestor requestor;

	private Business business;

	private Runnable callback;

	/**
	 * Disables the inputs and cancelling together while a submission is being handled.
	 */
	private void setFreeze(boolean isFreeze){
		setEnabled(!isFreeze);
		setCancelable(!isFreeze);
	}

	@Override
	public void onClick(View v) {
		Context context = reviewText.getContext();
		Utils.hideKeyboard(context, reviewText);

		// The dialog is frozen first, so each failure branch below has to unfreeze it.
		setFreeze(true);
		if (StringUtils.isBlank(reviewText.getText())){
			Toast.makeText(getActivity(), Utils.getLocalString("saveReviewErrorTitle", "Save Review Error"), Toast.LENGTH_SHORT).show();
			setFreeze(false);
			return;
		}

		if (!Utils.isConnected()){
			Toast.makeText(getActivity(), Utils.getLocalString("noInternetConnection", "No Internet connection"), Toast.LENGTH_LONG).show();
			setFreeze(false);
			return;
		}

		try {
			// Any exception in this block goes to the catch, which shows the error and unfreezes:
			// for example a null business, an empty address list reached through get(0), or a
			// failing request.
			UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
			// Only the first address supplies the latitude and longitude sent with the review.
			Address address = (Address) business.getAddresses().get(0);
			// When the parser reports failure, the dialog stays open and editable so the user can
			// retry.
			if (!JsonResponseParser.isAddReviewSuccess(requestor.addReview(userInfo.getId(), ratingBar.getRating(), reviewText.getText().toString(), business.getName(), address.getLatitude(),
					address.getLongitude()))) {
				Toast.makeText(getActivity(), Utils.getLocalString("searchAddQuestionErrorTitle"), Toast.LENGTH_LONG).show();
				setFreeze(false);
				return;
			}
			// setCallback must have been called. The callback runs before the dialog is dismissed.
			callback.run();
			dismiss();
		}
		catch (Exception e){
			Toast.makeText(getActivity(), Utils.getLocalString("searchAddQuestionErrorTitle"), Toast.LENGTH_LONG).show();
			setFreeze(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false, the view is not added to container; the dialog places it
		// itself.
		View view = inflater.inflate(R.layout.add_review_layout, container,false);

		ratingBar = view.findViewById(R.id.review_rating);
		reviewText = view.findViewById(R.id.review_text);
		addReviewButton = view.findViewById(R.id.review_add_button);
		TextView reviewLabel = view.findViewById(R.id.review_write_review_label);
		TextView rateLabel = view.findViewById(R.id.review_rate_label);

		getDialog().setTitle(Utils.getLocalString("addReviewTitle", "Add a Review"));

		rateLabel.setText(Utils.getLocalString("addRateHeader", "Rate"));
		reviewLabel.setText(Utils.getLocalString("writeReviewHeader", "Write a review"));
		addReviewButton.setText(Utils.getLocalString("addReviewButton", "Add Review"));

		addReviewButton.setOnClickListener(this);

		return view;
	}

	public void setBusiness(Business business) {
		this.business = business;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	/**
	 * Also disables the rating bar, so the rating cannot change while a review is being submitted.
	 */
	public void setEnabled(boolean isEnabled){
		reviewText.setEnabled(isEnabled);
		ratingBar.setEnabled(isEnabled);
		addReviewButton.setEnabled(isEnabled);
	}

	public void setRequestor(NewSnappiiRequestor requestor) {
		this.requestor = requestor;
	}
}
