/*
 * Shows a subscription dialog with no title bar and fills its title, HTML subtitle and buttons in
 * onViewCreated, after the layout is inflated. The phone and email values are read from the
 * fragment arguments first, and each one decides whether its button is shown. A button whose value
 * is missing is hidden. Clicks go through onClick, which dials, composes an email, dismisses, or
 * calls openSubscriptions; subclasses override that method along with getTitle and getSubtitle.
 * Dialling and emailing both close the dialog afterwards, whether or not an app handled the
 * intent.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.drawable.SGradientDrawable;
import com.solrafen.snappii.utils.ColorUtils;
import com.solrafen.snappii.utils.Utils;

import timber.log.Timber;

public abstract class AbstractSubscriptionsDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private String phone;

	private String email;

	private int primaryColor;

	/**
	 * Opens a chooser for a dial intent, or logs and shows a toast when no app can handle tel:
	 * URIs. A null phone returns before dismiss, so the dialog stays open in that case.
	 */
	private void call(String phone) {
		if (phone == null) {
			return;
		}
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));

		if (callIntent.resolveActivity(getActivity().getPackageManager()) != null){
			getActivity().startActivity(Intent.createChooser(callIntent, "Call"));
		}
		else {
			Timber.e("No applications to make a call found on device");
			Toast.makeText(getActivity(), "No applications to make a call found on device",
					Toast.LENGTH_LONG).show();
		}
		dismiss();
	}

	/**
	 * Builds a rounded button background: the pressed state uses the colour at half alpha and
	 * every other state uses the full colour. The pressed entry has to be added before the wild
	 * card, because StateListDrawable uses the first state that matches and the wild card matches
	 * everything.
	 */
	protected static Drawable createDrawable(int color) {
		SGradientDrawable selectedDrawable = new SGradientDrawable();
		selectedDrawable.setColor(color);
		selectedDrawable.setRoundSides(true);

		int backColor = ColorUtils.adjustAlpha(color, 0.5f);

		SGradientDrawable unselectedDrawable = new SGradientDrawable();
		unselectedDrawable.setColor(backColor);
		unselectedDrawable.setRoundSides(true);

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, unselectedDrawable);
		stateListDrawable.addState(StateSet.WILD_CARD, selectedDrawable);

		return stateListDrawable;
	}

	/**
	 * Sends a plain-text ACTION_SEND with the address in EXTRA_EMAIL through a chooser. If no app
	 * resolves the intent nothing is shown, but the dialog still closes.
	 */
	private void sendEmail(String email) {
		if (email == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
						email });
		intent.setType("text/plain");

		if (intent.resolveActivity(getActivity().getPackageManager()) != null){
			getActivity().startActivity(Intent.createChooser(intent, "Send Email"));
		}
		dismiss();
	}

	/**
	 * The text is parsed as HTML in onViewCreated, so the <b> tags render as bold.
	 */
	protected String getSubtitle(){
		return "You have reached free submission limit. For <b>single user</b> subscription please click individual plans. For <b>multiuser license</b> please call +1 555 010 0199 or email sales@vendor.example";
	}

	protected String getTitle(){
		return "The free trial is over.";
	}

	/**
	 * The bundle must not be null. A missing phone or email key gives null, which hides the
	 * matching button; a missing primaryColor gives 0.
	 */
	protected void initControlIdFromBundle(Bundle bundle) {
		phone = bundle.getString("phone");
		email = bundle.getString("email");
		primaryColor = bundle.getInt("primaryColor");
	}

	/**
	 * Clicks from views with any other id are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sub_btn_cancel: {
				dismiss();
				break;
			}
			case R.id.sub_btn_email: {
				sendEmail(email);
				break;
			}
			case R.id.sub_btn_phone: {
				call(phone);
				break;
			}
			case R.id.sub_btn_ok: {
				openSubscriptions();
				break;
			}
		}
	}

	/**
	 * STYLE_NO_TITLE removes the dialog's own title bar, so the title is shown only in the
	 * layout's sub_title view.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = R.style.CustomTheme_Dialog;
		setStyle(style, theme);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.subscription_dialog_company, container);
	}

	protected void openSubscriptions() {
		//do nothing
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		initControlIdFromBundle(getArguments());

		String title = getTitle();
		// Html.fromHtml turns the subtitle markup into styled text, and LinkMovementMethod below
		// makes any links in it clickable.
		Spanned subtitle = Html.fromHtml(getSubtitle());

		String btnCallTitle = Utils.getLocalString("inAppPurchaseCallButton", "Call");
		String btnEmailTitle = Utils.getLocalString("inAppPurchaseEmailButton", "Email");
		// The label keyed as the OK button goes on the cancel button. The individual-plans label
		// goes on sub_btn_ok, which triggers openSubscriptions.
		String btnOkTitle = Utils.getLocalString("inAppPurchaseOkButton", "No thanks");
		String btnIndividualTitle=Utils.getLocalString("inAppPurchaseIndividualButton", "Individual plans");

		TextView subTitle = view.findViewById(R.id.sub_title);
		subTitle.setText(title);

		TextView subDescription = view.findViewById(R.id.sub_description);
		subDescription.setText(subtitle);
		subDescription.setMovementMethod(LinkMovementMethod.getInstance());

		AppCompatButton cancel = view.findViewById(R.id.sub_btn_cancel);
		cancel.setText(btnOkTitle);
		cancel.setOnClickListener(this);

		// This fixed colour replaces any primaryColor read from the arguments, so every button
		// always shares it.
		primaryColor = Color.parseColor("#75BA46");
		Drawable buttonDrawavle = createDrawable(primaryColor);

		AppCompatButton ok = view.findViewById(R.id.sub_btn_ok);
		ok.setText(btnIndividualTitle);
		ok.setSupportAllCaps(true); // to have capitalized symbols
		ok.setMaxLines(5);
		// Each button gets its own instance through newDrawable. Without this, buttons sharing one
		// drawable would also share its pressed state and bounds.
		ok.setBackground(buttonDrawavle.getConstantState().newDrawable());
		ok.setOnClickListener(this);

		AppCompatButton btnCall = view.findViewById(R.id.sub_btn_phone);
		// GONE, unlike INVISIBLE, also removes the button's space from the layout.
		if (phone != null) {
			btnCall.setText(btnCallTitle);
			btnCall.setBackground(buttonDrawavle.getConstantState().newDrawable());
			btnCall.setOnClickListener(this);
		} else {
			btnCall.setVisibility(View.GONE);
		}

		AppCompatButton btnEmail = view.findViewById(R.id.sub_btn_email);
		if (email != null) {
			btnEmail.setText(btnEmailTitle);
			btnEmail.setBackground(buttonDrawavle.getConstantState().newDrawable());
			btnEmail.setOnClickListener(this);
		} else {
			btnEmail.setVisibility(View.GONE);
		}

	}
}
