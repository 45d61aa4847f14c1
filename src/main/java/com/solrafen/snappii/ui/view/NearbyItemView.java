/*
 * Shows one nearby business on a scrolling detail screen: its name, description, first address,
 * logo, average rating and a set of action buttons. A value arrives through setValue, which either
 * renders its business at once or, when the business carries a Google reference, asks the
 * requestor for fuller details and renders those when they arrive. Rendering fills the text and
 * image, shows or hides each button according to the data present, binds one listener per button
 * to that business, and starts an asynchronous review load. Each listener hands off to a private
 * helper that builds an Android intent, writes to local favorites storage, or pushes the review
 * list form. The requestor must be set before setValue, as createView does.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

@SuppressWarnings("all")
public class NearbyItemView extends ScrollView implements SView {

    /**
     * Read once in the constructor; renderWithQuery uses its favorites-tab flag to show or hide
     * the favorites button.
     */
    Config config;

	private TextView txtTitle;
	private TextView txtDesc;
	private TextView txtAddress;
	private ImageView img;
	private SystemButton callButton;
	private SystemButton smsButton;
	private SystemButton emailButton;    
	private SystemButton addToContactsButton;
	private SystemButton shareButton;
	private SystemButton favoritesButton;
	private SystemButton mapButton;
	private SystemButton btnBrowse;
    private LinearLayout reviewsLayout;
    private RatingBar averageRatingBar;
    private TextView reviewCountTextView;


    /**
     * Set by setValue. loadReviews and the rating click read its business, which is the business
     * passed in, not the one returned by a detail request.
     */
    private SBusinessValue value;

	/**
	 * Must be set before setValue whenever the business has a Google reference, because setValue
	 * calls it to fetch details.
	 */
	private NewSnappiiRequestor requestor;

	public NearbyItemView(Context context) {
		super(context);
		((Activity) getContext()).getLayoutInflater()
				.inflate(R.layout.nearby_item_layout, this, true);

        config = SnappiiApplication.getConfig();
        AppThemeLite theme = SnappiiApplication.getAppTheme();
        Typeface typeface = StylingUtils.getAppTypeFace();

        txtTitle = findViewById(R.id.nearby_item_title);
		txtTitle.setTextColor(theme.getForegroundColor());
        txtTitle.setTypeface(typeface);

		txtDesc = findViewById(R.id.nearby_item_decription);
		txtDesc.setTextColor(theme.getForegroundColor());
        txtDesc.setTypeface(typeface);

		txtAddress = findViewById(R.id.nearby_item_address);
		txtAddress.setTextColor(theme.getForegroundColor());
        txtAddress.setTypeface(typeface);

		img = findViewById(R.id.nearby_item_image);

		RelativeLayout layout = findViewById(R.id.nearby_item_layout);
		layout.setBackgroundColor(theme.getBackgroundColor());

        callButton = findViewById(R.id.nearby_item_call_btn);
        smsButton = findViewById(R.id.nearby_item_sms_btn);
        emailButton = findViewById(R.id.nearby_item_email_btn);
        addToContactsButton = findViewById(R.id.nearby_item_contacts_btn);
        shareButton = findViewById(R.id.nearby_item_share_btn);
        favoritesButton = findViewById(R.id.nearby_item_favorites_btn);
        mapButton = findViewById(R.id.nearby_item_map_btn);
        btnBrowse = findViewById(R.id.nearby_item_browse_btn);
        reviewsLayout = findViewById(R.id.reviews_layout);
        averageRatingBar = findViewById(R.id.average_rating_bar);
        // The bar only displays the average rating and takes no user input.
        averageRatingBar.setIsIndicator(true);
        averageRatingBar.setClickable(false);
        reviewCountTextView = findViewById(R.id.reviews_count);

		// Sets the button captions from localized strings; localize pairs each button id with its
		// key.
		localize(this);
	}

	/**
	 * Opens the system insert-contact screen prefilled with the name and one number. When no app
	 * handles the insert, it logs and shows a long toast instead, as the other intent helpers here
	 * do.
	 */
	private void addToContact(String phoneNumber, String title) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, title);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

		// TODO: take into account type of phone and pass it as argument

		if (intent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(intent);
		} else {
			Timber.e("No applications to add a contact found on device");
			Toast.makeText(getContext(),
					"No applications to add a contact found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Keeps favorites as a numbered list in the favorites preference file: keys biz0 to biz(n-1)
	 * hold business JSON, and bizcount holds n. With bizcount 2, a new item is written to biz2 and
	 * bizcount becomes 3.
	 */
	private void addToFavorites(Business biz) {
		String jsonValue = biz.getJson();

		SharedPreferences shared = PreferenceManager.getSharedPreferences("favorites");

		int size = shared.getInt("bizcount", 0);
		boolean exists = false;
		String value;
		// Linear scan for an exact JSON string match; JSON that differs in any character counts as
		// a new item.
		for (int i = 0; i < size; i++) {
			value = shared.getString("biz" + i, "");
			if (jsonValue.equals(value)) {
				exists = true;
				break;
			}
		}

		String message;
		if (exists) {
			message = "item already added to favorites";
		} else {
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("biz" + size, jsonValue);
			// Pre-increment, so the stored count includes the entry just written; apply commits
			// both keys together in one edit.
			editor.putInt("bizcount", ++size);
			editor.apply();

			// Uses the localized success text, with the English fallback when no localization
			// exists.
			message = Utils.getLocalString("addToFavoritesSuccess", "The item was added to favorites successfully.");
		}
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Opens a tel: URI with ACTION_VIEW; if no app resolves it, it logs and toasts instead of
	 * starting anything.
	 */
	private void call(String phoneNumber) {

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));

		if (intent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(intent);
		} else {
			Timber.e("No applications to make a call found on device");
			Toast.makeText(getContext(),
					"No applications to make a call found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Factory that builds the view and attaches the requestor that setValue relies on.
	 */
	public static SView createView(Context context, NewSnappiiRequestor newSnappiiRequestor) {
		NearbyItemView view = new NearbyItemView(context);

		NearbyItemControl c = (NearbyItemControl) SnappiiApplication.getConfig().getControlById("nearby-item");

		view.setControlId(c.getControlId());
		view.setRequestor(newSnappiiRequestor);

		return view;
	}

    /**
     * Fetches the reviews for the business held in value on a background thread. Back on the UI
     * thread, it sets the average rating and the total count; a null result leaves both as they
     * were.
     */
    private void loadReviews() {
        new AsyncTask<Void, Void, BusinessReviews>() {

            @Override
            protected BusinessReviews doInBackground(Void... voids) {
                return ReviewListView.loadReviews(NearbyItemView.this.value.getBusiness());
            }

            @Override
            protected void onPostExecute(BusinessReviews reviews) {
                super.onPostExecute(reviews);
                if (reviews != null) {
                    averageRatingBar.setRating((float)reviews.getAverageRating());
                    reviewCountTextView.setText(String.valueOf(reviews.getTotalReviews()));
                }
            }
        }.execute();

    }

	/**
	 * Each call pairs a button id with a localized-string key used as that button's caption.
	 */
	private void localize(View parentView) {
		ViewUtils.localizeView(parentView, R.id.nearby_item_call_btn,
				"callButtonTitle");
		ViewUtils.localizeView(parentView, R.id.nearby_item_browse_btn,
				"browseButtonTitle");
		ViewUtils.localizeView(parentView, R.id.nearby_item_sms_btn,
				"QRCodeSMSAction");
		ViewUtils.localizeView(parentView, R.id.nearby_item_email_btn,
				"discussionFilterEmailHeader");
		ViewUtils.localizeView(parentView, R.id.nearby_item_contacts_btn,
				"addToContactsButtonTitle");
		ViewUtils.localizeView(parentView, R.id.nearby_item_favorites_btn,
				"addToFavoritesButtonTitle");
		ViewUtils.localizeView(parentView, R.id.nearby_item_share_btn,
				"postToTextButtonTitle");
		ViewUtils.localizeView(parentView, R.id.nearby_item_map_btn,
				"mapAndDirectionsButtonTitle");
	}

	/**
	 * Opens the URL with ACTION_VIEW, normally in a browser; if no app resolves it, it logs and
	 * toasts.
	 */
	private void openBrowser(String url) {

		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));

		if (intent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(intent);
		} else {
			Timber.e("No browsers found on device");
			Toast.makeText(getContext(),
					"No browsers found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Shows only the first address when there are several; with no address, the address field
	 * keeps its current text. A non-blank logo is loaded by Glide into the image; otherwise the
	 * image is set to GONE so it takes no space. The buttons and the review load are set up last.
	 */
	private void renderView(Business biz) {

		txtTitle.setText(biz.getName());
		txtDesc.setText(biz.getDescription());
		if (biz.getAddresses() != null && !biz.getAddresses().isEmpty()) {
			txtAddress.setText(biz.getAddresses().get(0).toString());
		}

		if (StringUtils.isNotBlank(biz.getLogo())) {
			GlideApp.with(getContext()).load(biz.getLogo()).into(img);
		} else {
			img.setVisibility(View.GONE);
		}
        renderWithQuery(biz);

	}

    /**
     * Runs on every render and replaces each button's listener with one bound to this business.
     * Call and SMS both depend on there being at least one phone. Contacts, share and map are not
     * hidden here, so their listeners or helpers deal with missing data themselves.
     */
    private void renderWithQuery(Business biz) {
        if (biz.getPhones() == null || biz.getPhones().size() == 0) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
            callButton.setOnClickListener(new CallButtonListener(biz));
        }

        if (biz.getPhones() == null || biz.getPhones().size() == 0) {
            smsButton.setVisibility(View.GONE);
        } else {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(new SMSButtonListener(biz));
        }

        if (biz.getEmails() == null || biz.getEmails().size() == 0) {
            emailButton.setVisibility(View.GONE);
        } else {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setOnClickListener(new EmailButtonListener(biz));
        }

        addToContactsButton.setOnClickListener(new ContactButtonListener(biz));
        shareButton.setOnClickListener(new ShareButtonListener(biz));

        // The favorites button appears only when the app config has a favorites tab.
        if (!config.isHasFavoritesTab()) {
            favoritesButton.setVisibility(View.GONE);
        } else {
            favoritesButton.setVisibility(View.VISIBLE);
            favoritesButton.setOnClickListener(new FavoritesButtonListener(biz));
        }

        mapButton.setOnClickListener(new MapButtonListener(biz));

        if (StringUtils.isBlank(biz.getUrl())) {
            btnBrowse.setVisibility(View.GONE);
        } else {
            btnBrowse.setVisibility(View.VISIBLE);
            btnBrowse.setOnClickListener(new BrowserButtonListener(biz));
        }

        reviewsLayout.setOnClickListener(new RatingClickListener());

        // Started after every listener is bound; the bar and count update whenever the background
        // load finishes.
        loadReviews();
    }

	/**
	 * Offers a plain-text message addressed to the single given address through a chooser, so the
	 * user picks the mail app.
	 */
	private void sendEmail(String email) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });

		if (intent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(Intent.createChooser(intent, "Send mail..."));
		} else {
			Timber.e("No applications to send a message found on device");
			Toast.makeText(getContext(),
					"No applications to send a message found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Builds one space-separated text from the name, first address (empty if there is none),
	 * description, URL and logo. Any app that accepts plain text can receive it through a chooser.
	 */
	private void share(Business biz) {
		String address = biz.getAddresses() != null && !biz.getAddresses().isEmpty() ? biz.getAddresses().get(0).toString() : "";
		String content =  biz.getName() + " " + address + " " + biz.getDescription() + " " + biz.getUrl() + " " + biz.getLogo();

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");

		if (sendIntent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(Intent.createChooser(sendIntent, "Send mail..."));
		} else {
			Timber.e("No applications to send a message found on device");
			Toast.makeText(getContext(),
					"No applications to send a message found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Opens a directions URL from the device's current location (saddr) to the first address's
	 * coordinates (daddr), each written as lat,lng; a device at 40.1,-3.2 gives saddr=40.1,-3.2.
	 * With no device location it toasts and returns. Any exception, such as one from a business
	 * with no addresses or from no app opening the URL, is caught and reported as a missing
	 * business location.
	 */
	private void showMap(Business biz) {
		try {
			if (SnappiiApplication.getInstance().getLocation() == null) {
				Toast t = Toast.makeText(getContext(), "No current location point",
						Toast.LENGTH_LONG
				);
				t.show();
				return;
			}

			Location location = SnappiiApplication.getInstance().getLocation();
			String saddr = location.getLatitude() + ","
					+ location.getLongitude();
			String daddr = biz.getAddresses().get(0).getLatitude() + ","
					+ biz.getAddresses().get(0).getLongitude();

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://maps.google.com/maps?saddr=" + saddr + "&daddr=" + daddr));
			getContext().startActivity(intent);
		} catch (Exception e) {
			Toast t = Toast.makeText(getContext(), "No business location point",
					Toast.LENGTH_LONG
			);
			t.show();
		}
	}

	/**
	 * Opens an sms: URI for the number; if no app resolves it, it logs and toasts.
	 */
	private void sms(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("sms:" + phoneNumber));

		if (intent.resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(intent);
		} else {
			Timber.e("No applications to send a message found on device");
			Toast.makeText(getContext(),
					"No applications to send a message found on device",
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Always returns the fixed id, whatever setControlId was given.
	 */
	@Override
	public String getControlId() {
		return "nearby-item";
	}

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SBusinessValue getValue() {
        return value;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setControlId(String id) {
        // n/a
    }

    public void setRequestor(NewSnappiiRequestor snappiiRequestor) {
        this.requestor = snappiiRequestor;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        // n/a
    }

    /**
     * Stores the value and then renders. With a non-blank Google reference, the business is
     * fetched again through the requestor and rendered only on success, so the layout keeps its
     * defaults until then. Otherwise the stored business is rendered at once.
     */
    public void setValue(SBusinessValue value) {
		this.value = value;
        if (StringUtils.isNotBlank(value.getBusiness().getGoogleReference())) {
            requestor.getBusinessDetailsFromGoogle(value.getBusiness(), new BaseAsyncHandler<Business>() {
                @Override
                public void onSuccess(Business business) {
                    renderView(business);
                }
            });
        } else {
            renderView(this.value.getBusiness());
        }
    }

    @Override
    public void setValue(SValue value) {
        // The cast makes any other SValue type fail with a ClassCastException.
        setValue((SBusinessValue) value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    /**
     * Each listener keeps the business from the render that created it.
     */
    private class CallButtonListener implements OnClickListener {
		private Business biz;

		private CallButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			// One phone is called straight away, several open a picker dialog, and none shows a
			// toast.
			if (this.biz != null && this.biz.getPhones() != null
					&& this.biz.getPhones().size() > 0) {
				if (this.biz.getPhones().size() == 1) {
					call(this.biz.getPhones().get(0).getNumber());
				} else {
					String[] values = new String[this.biz.getPhones().size()];
					for (int i = 0; i < values.length; i++) {
						// Label for each phone: its type and number, such as mobile: 123, or just
						// the number when the type is empty.
						values[i] = this.biz.getPhones().get(i).getType()
								.length() > 0 ? this.biz.getPhones().get(i)
								.getType()
								+ ": "
								+ this.biz.getPhones().get(i).getNumber()
								: this.biz.getPhones().get(i).getNumber();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							view.getContext());
					builder.setTitle(Utils.getLocalString("phoneCallsTitle"));
					builder.setItems(values, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The picker index matches the phone list index, because values was
                            // built in the same order.
                            String phone = biz.getPhones().get(i).getNumber();
                            call(phone);
                            dialogInterface.dismiss();
                        }
                    });
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				Toast.makeText(
						view.getContext(),
						Utils.getLocalString("phoneNumberIsNotAvailable",
								"Phone number is not available"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class BrowserButtonListener implements OnClickListener {
		private Business biz;
		public BrowserButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			openBrowser(biz.getUrl());
		}
	}

	private class SMSButtonListener implements OnClickListener {
		private Business biz;

		public SMSButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			// Same one, many or none choice as calling, but each path ends in sms.
			if (this.biz.getPhones() != null
					&& this.biz.getPhones().size() > 0) {
				if (this.biz.getPhones().size() == 1) {
					sms(this.biz.getPhones().get(0).getNumber());
				} else {
					String[] values = new String[this.biz.getPhones().size()];
					for (int i = 0; i < values.length; i++) {
						values[i] = this.biz.getPhones().get(i).getType()
								.length() > 0 ? this.biz.getPhones().get(i)
								.getType()
								+ ": "
								+ this.biz.getPhones().get(i).getNumber()
								: this.biz.getPhones().get(i).getNumber();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							view.getContext());
					builder.setTitle(Utils.getLocalString("phoneCallsTitle"));
					builder.setItems(values,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									String phone = biz.getPhones().get(i)
											.getNumber();
									sms(phone);
									dialogInterface.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} else {
				Toast.makeText(
						view.getContext(),
						Utils.getLocalString("phoneNumberIsNotAvailable",
								"Phone number is not available"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private class EmailButtonListener implements OnClickListener {
		private Business biz;

		public EmailButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			if (this.biz.getEmails() != null
					&& this.biz.getEmails().size() > 0) {
				// Only the first email address is used, even when several exist.
				sendEmail(this.biz.getEmails().get(0).getEmail());
			} else {
				Toast.makeText(view.getContext(), "Email address is not available",
						Toast.LENGTH_LONG
				).show();
			}
		}
	}

	private class ContactButtonListener implements OnClickListener {
		private Business biz;

		public ContactButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			if (this.biz.getPhones() != null
					&& this.biz.getPhones().size() > 0) {
				// Only the first phone number is passed, together with the business name.
				addToContact(this.biz.getPhones().get(0).getNumber(),
						this.biz.getName());
			} else {
				Toast.makeText(getContext(), "Phone number is not available",
						Toast.LENGTH_LONG
				).show();
			}
		}
	}

	private class ShareButtonListener implements OnClickListener {
		private Business biz;

		public ShareButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			share(this.biz);
		}
	}

	private class FavoritesButtonListener implements OnClickListener {
		private Business biz;

		public FavoritesButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			addToFavorites(this.biz);
		}
	}

	private class MapButtonListener implements OnClickListener {
		private Business biz;

		public MapButtonListener(Business biz) {
			this.biz = biz;
		}

		@Override
		public void onClick(View view) {
			showMap(this.biz);
		}
	}

    /**
     * Opens the review list screen. It wraps the current business in a review-list control value
     * inside a review-list-wrapper form, then pushes that form with the nearby review navigation
     * action.
     */
    private class RatingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Business business = value.getBusiness();
            SBusinessValue businessValue = new SBusinessValue();
            businessValue.setControlId("review-list");
            businessValue.setBusiness(business);
            SFormValue formValue = new SFormValue("review-list-wrapper");
            formValue.addControlValue(businessValue);
            SnappiiApplication.getFormManager().pushForm(formValue, NavigationAction.NEAR_BY_REVIEW_LIST_ENTER);
        }
    }

}
