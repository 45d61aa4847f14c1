/*
 * Shows the content of a scanned QR code and builds a column of action buttons for it, such as
 * opening a browser, calling, adding a contact or event, showing a map, or sharing. setValue is
 * the entry point. For plain codes it renders the text and calls addButtons. For coupon codes it
 * gets coupon state from the value's cached coupon string or from the server, then calls
 * showCoupon. showCoupon and addCouponButtons offer either a redeem action or a scan action. The
 * scan action starts a scanner activity with the expected QR code id stored in an SBundle.
 * onActivityResult compares the id it gets back with that stored id before querying the coupon
 * again. Each render clears buttonsContainer first, and the fields value and coupon hold the state
 * of the current render.
 */
package com.solrafen.snappii.ui.view.qrscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.QRCodeCoupon;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.QRCodeUtils;
import com.solrafen.snappii.utils.QRCodeUtils.QRCodeType;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SScannerDetailValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * The hosting context is cast to Activity in the constructor and to RxPermissionDispatcherActivity
 * in the permission flows, so it must be both.
 */
public class SQRCodeDetailsView extends RelativeLayout implements SView, WaitActivityResult, SCanBeChanged {

    /**
     * Bundle key that carries the QR code id expected from a coupon scan, from
     * startIntent(QRCodeCoupon) to onActivityResult.
     */
    private static final String QR_CODE_ID = "QR_CODE_ID";

    private NewSnappiiRequestor requestor;
    private String controlId;
    private LinearLayout buttonsContainer;
    private Activity activity;
    private TextView text;
    private TextView title;
    /**
     * Last value passed to setValue. showCoupon reads it for isNotShowActions, and startIntent
     * reads it for the front camera option.
     */
    private SScannerDetailValue value;
    /**
     * Coupon state for the current value; setValue assigns it only when the content is a coupon.
     */
    private QRCodeCoupon coupon;
    private UserInputListener userInputListener;
    /**
     * Starts as DUMMY so setValue can call wantReceive without a null check before any listener is
     * set.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;


    public SQRCodeDetailsView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context);

        Config conf = SnappiiApplication.getConfig();

        Typeface typeface = StylingUtils.getAppTypeFace();

        this.requestor = requestor;
        this.controlId = controlId;

        // The cast throws ClassCastException if the control configured under this id is not a
        // ScannerDetailControl.
        ScannerDetailControl control = (ScannerDetailControl) conf.getControlById(controlId);

        // The view's context must be an Activity; the field is later used for
        // startActivityForResult.
        activity = (Activity) this.getContext();

        // Inflates with attachToRoot true, so the findViewById calls below find the children
        // inside this RelativeLayout.
        activity.getLayoutInflater().inflate(R.layout.qr_code_details, this, true);

        title = (TextView) findViewById(R.id.qr_code_label_text);
        // Both labels take the foreground color of the app theme and the app typeface.
        title.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
        title.setTypeface(typeface);

        text = (TextView) findViewById(R.id.qr_code_text);
        text.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
        text.setLinksClickable(true);
        text.setClickable(true);
        // The movement method and the ALL autolink mask make URLs, email addresses, phone numbers
        // and map addresses in the text tappable once setText runs.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setAutoLinkMask(Linkify.ALL);
        text.setTypeface(typeface);

        buttonsContainer = (LinearLayout) findViewById(R.id.qr_code_buttons);

    }

    /**
     * Parses the content into key/value pairs and adds buttons in a fixed order: browser, call,
     * image, email, contacts, calendar, map. For URL and PHONE types with no matching key, the
     * whole content stands in. For example, a URL-typed content with no "URL" key gives url =
     * content and one "View in Browser" button.
     */
    private void addButtons(LinearLayout buttonsContainer, QRCodeType type, final String content) {
        boolean isCoupon = QRCodeUtils.isCoupon(content);
        Map<String, String> kvData = QRCodeUtils.parseContent(content);
        String url = kvData.get("URL");
        if (StringUtils.isBlank(url) && type == QRCodeType.URL) {
            url = content;
        }

        // Coupons never get a browser button, even when a URL was found.
        if (!isCoupon && StringUtils.isNotBlank(url)) {
            // url is reassigned above, so a final copy is needed for the anonymous listener to
            // capture it.
            final String finalUrl = url;
            String localString = Utils.getLocalString("QRCodeBrowserAction", "View in Browser");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
                    getContext().startActivity(webIntent);
                }
            }));
        }

        // A TEL key wins over the raw content; the content is used only when the key is blank and
        // the type is PHONE.
        String phone = kvData.get("TEL");
        if (StringUtils.isBlank(phone) && type == QRCodeType.PHONE) {
            phone = content;
        }
        if (StringUtils.isNotBlank(phone)) {
            // The tel: scheme makes the ACTION_VIEW intent target a dialer.
            final String finalPhone = "tel:" + phone;
            String localString = Utils.getLocalString("QRCodePhone", "Call");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalPhone));
                    getContext().startActivity(webIntent);
                }
            }));
        }

        // Image and email actions are skipped for coupons.
        if (!isCoupon) {
            String localString = Utils.getLocalString("QRCodeViewImageAction", "View QR Code Image");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    // The raw content is URL-encoded into the data parameter of a remote QR chart
                    // request, so the image is rendered by the service, not locally.
                    String imageUrl = "http://chart.apis.google.com/chart?cht=qr&chs=500x500&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(content);

                    Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.image_dialog_layout);
                    dialog.setTitle("QR Code");
                    ImageView img = (ImageView) dialog.findViewById(R.id.image);

                    // Glide loads the image asynchronously, so the dialog can show before the
                    // image arrives.
                    GlideApp
                            .with(getContext())
                            .load(imageUrl)
                            .into(img);

                    dialog.setCancelable(true);
                    dialog.show();
                }
            }));
            localString = Utils.getLocalString("QRCodeEmailAction", "Send by Email");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    // Shares a text message that contains the chart link, not an image attachment,
                    // through a system chooser.
                    String imageUrl = "Download this QR code: http://chart.apis.google.com/chart?cht=qr&chs=500x500&chld=L&choe=UTF-8&chl=" + URLEncoder.encode(content);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                    getContext().startActivity(Intent.createChooser(sendIntent, "Share using"));
                }
            }));
        }

        // Offered when a phone was found or the type is CONTACT.
        if (StringUtils.isNotBlank(phone) || type == QRCodeType.CONTACT) {
            String localString = Utils.getLocalString("QRCodeContactAction", "Add to Contacts");
            // A copy is taken so that putting the resolved phone under TEL does not change kvData,
            // which the calendar listener also reads.
            final Map<String, String> contactData = new HashMap<>(kvData);
            if (StringUtils.isNotBlank(phone)) {
                contactData.put("TEL", phone);
            }
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    addToContacts(contactData);
                }
            }));
        }

        // An allDays value of "true" selects a date-only yyyyMMdd pattern. Any other value parses
        // DTSTART and DTEND as UTC timestamps of the form yyyyMMdd'T'HHmmss'Z'.
        if (type == QRCodeType.EVENT) {
            String localString = Utils.getLocalString("QRCodeCalendarEventAction", "Add Event to Calendar");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    try {
                        SimpleDateFormat format;
                        if (kvData.get("allDays").equals("true")) {
                            format = new SimpleDateFormat("yyyyMMdd");
                        } else {
                            format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        Date begin = format.parse(kvData.get("DTSTART"));
                        Date end = format.parse(kvData.get("DTEND"));
                        Intent calIntent = new Intent(Intent.ACTION_EDIT);
                        calIntent.setType("vnd.android.cursor.item/event");
                        // Begin and end go in as epoch milliseconds, together with the all-day
                        // flag, SUMMARY and LOCATION.
                        calIntent.putExtra("beginTime", begin.getTime());
                        calIntent.putExtra("allDay", Boolean.parseBoolean(kvData.get("allDays")));
                        calIntent.putExtra("endTime", end.getTime());
                        calIntent.putExtra("title", kvData.get("SUMMARY"));
                        calIntent.putExtra("eventLocation", kvData.get("LOCATION"));
                        getContext().startActivity(calIntent);
                    } catch (Exception e) {
                        Timber.e(e, "On qr code event action");
                    }
                }
            }));
        }

        if (type == QRCodeType.GEO) {
            String localString = Utils.getLocalString("QRCodeMapAction", "Show Map");
            buttonsContainer.addView(createButton(localString, new OnClickListener() {
                public void onClick(View view) {
                    // The raw content itself is used as the map URI.
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(content));
                    getContext().startActivity(mapIntent);
                }
            }));
        }
    }

    /**
     * Adds no button when the coupon's redeemed flag is "1". Otherwise it adds one button: Redeem
     * when scansToUnlock is exactly 0, or Scan for any other value.
     */
    private void addCouponButtons(LinearLayout buttonsContainer, final QRCodeCoupon coupon) {
        if ("1".equals(coupon.getRedeemed())) return;

        String localString;
        OnClickListener listener;
        if (coupon.getScansToUnlock() == 0) {
            localString = Utils.getLocalString("QRCodeRedeemCouponAction", "Redeem Coupon");
            listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Redeeming asks for confirmation first; the dialog cannot be dismissed by
                        // back or outside taps.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(Utils.getLocalString("RedeemCouponMessage"))
                                .setCancelable(false)
                                .setPositiveButton(Utils.getLocalString("yesButton"), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                try {
                                                    // Extracts the QR code id from the coupon content
                                                    // and sends a redeem request asynchronously.
                                                    final String content = coupon.getContent();
                                                    String qrCodeID = QRCodeUtils.getQRCodeIdFromUrl(content);
                                                    requestor.scanCoupon(qrCodeID, "1", new AsyncHandler<String>() {
                                                        @Override
                                                        public void onSuccess(String responseBodyStr) {
                                                            // On success, the response is parsed into a new
                                                            // coupon and re-rendered; showCoupon clears and
                                                            // rebuilds the buttons, so the redeemed state
                                                            // replaces this button.
                                                            updateHistory(content, responseBodyStr);
                                                            QRCodeCoupon coupon = QRCodeCoupon.getCouponFromString(responseBodyStr);
                                                            showCoupon(coupon);
                                                        }

                                                        @Override
                                                        public void onError(Exception error) {
                                                            Timber.e(error, "On redeem coupon button");
                                                            // On failure the error is logged and the
                                                            // confirmation dialog is dismissed.
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Timber.e(e, "On redeem coupon button");
                                                }
                                            }
                                        })
                                .setNegativeButton(Utils.getLocalString("noButton"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } catch (Exception e) {
                        Timber.e(e, "On redeem coupon");
                    }
                }
            };
        } else {
            localString = Utils.getLocalString("QRCodeScanAction", "Scan QR Code Image");
            listener = new OnClickListener() {
                public void onClick(View view) {
                    // Scanning goes through camera and vibrate permission checks before the
                    // scanner is started.
                    startScanner(coupon);
                }
            };
        }

        // Whichever branch ran, exactly one button is added here.
        buttonsContainer.addView(createButton(localString, listener));
    }

    /**
     * Requests WRITE_CONTACTS. If the permission is not declared in the manifest, a toast is
     * shown. If granted, the contact insert screen opens. If denied and the system says a
     * rationale should be shown, an explanation dialog appears; otherwise nothing happens.
     */
    private void addToContacts(final Map<String, String> kvData) {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestPermissionResultEach(Manifest.permission.WRITE_CONTACTS)
                .subscribe(result -> {
                    if (!result.isContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (result.isGranted()) {
                        startIntent(kvData);
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.WRITE_CONTACTS)) {
                        doShowRationale("Contacts permission is needed to add contact");
                    }
                });
    }

    /**
     * Buttons fill the container's width and take 5-pixel margins on every side; setMargins takes
     * raw pixels, not dp.
     */
    private SystemButton createButton(String text, OnClickListener listener) {
        SystemButton button = new SystemButton(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Explanation dialog with a button to open settings and a localized cancel button.
     */
    private void doShowRationale(String message) {
        PermissionDialog.Builder
                .withContext(getContext())
                .setMessage(message)
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();
    }

    /**
     * Extracts the QR code id from the content URL and calls scanCoupon with a null handler, using
     * its return value as the response body. This is the synchronous counterpart of the redeem
     * call.
     */
    private QRCodeCoupon getQrCodeCoupon(String content) {
        String qrCodeID = QRCodeUtils.getQRCodeIdFromUrl(content);
        String responseBodyStr = null;
        try {
            responseBodyStr = requestor.scanCoupon(qrCodeID, "1", null);
        } catch (Exception e) {
            // On failure the response stays null and is still passed to updateHistory and
            // getCouponFromString.
            Timber.e(e.toString());
        }
        updateHistory(content, responseBodyStr);
        return QRCodeCoupon.getCouponFromString(responseBodyStr);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SScannerDetailValue getValue() {
        return this.value;
    }

    @Override
    public boolean isViewEnabled() {
        return this.isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Handles only results tagged with this control's id and RESULT_OK, and returns false in every
     * case.
     */
    @Override
    public boolean onActivityResult(SBundle sBundle) {
        if (this.controlId.equals(sBundle.getControlId())) {
            if (sBundle.getResultCode() == Activity.RESULT_OK) {
                if (userInputListener != null) {
                    // The listener is told about user input before the scanned contents are
                    // checked.
                    userInputListener.onUserInput();
                }

                String contents = sBundle.getData().getStringExtra("SCAN_RESULT");

                // The id stored when the scanner was launched; it defaults to "" if the key is
                // missing.
                String expectedQRCodeId = sBundle.getBundle().getString(QR_CODE_ID, "");
                String recQRCodeId = QRCodeUtils.getQRCodeIdFromUrl(contents);

                // The coupon is fetched only when the scanned code's id matches the one the scan
                // was started for. A null id, or any other code, shows an error alert instead.
                if (recQRCodeId != null && recQRCodeId.equals(expectedQRCodeId)) {
                    QRCodeCoupon qrCodeCoupon = getQrCodeCoupon(contents);
                    // Shown only when a coupon object came back.
                    if (qrCodeCoupon != null) {
                        showCoupon(qrCodeCoupon);
                    }
                } else {
                    Utils.showAlertMessage(Utils.getLocalString("couponScanErrorTitle"), getContext());
                }
            }
        }
        return false;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setUserInputListener(UserInputListener inputListener) {
        this.userInputListener = inputListener;
    }

    @Override
    public void setValue(SValue value) {
        // Passing a value that is not an SScannerDetailValue throws ClassCastException here.
        setValue((SScannerDetailValue) value);
    }

    public void setValue(SScannerDetailValue value) {
        // The listener is notified before the null check, so clearing the value with null still
        // reports a change.
        this.value = value;

        if (sViewListener.wantReceive()) {
            sViewListener.onValueChanged(this.value);
        }

        // A null value leaves the title, text and buttons as they were.
        if (value == null) return;

        boolean isCoupon = QRCodeUtils.isCoupon(value.getContent());
        if (isCoupon) {
            // Reset so that a coupon from an earlier value cannot carry over.
            this.coupon = null;
            String couponStr = value.getCoupon();
            // A coupon string cached on the value is used first, and the server is queried only
            // when that yields no coupon.
            if (StringUtils.isNotBlank(couponStr)) {
                this.coupon = QRCodeCoupon.getCouponFromString(couponStr);
            }
            if (this.coupon == null) {
                this.coupon = getQrCodeCoupon(value.getContent());
            }
        }
        QRCodeType type = QRCodeUtils.getType(value.getContent());
        if (isCoupon) {
            showCoupon(coupon);
        } else {
            // The title shows the type name, and the formatted content is rendered as HTML.
            title.setText(type.toString());
            text.setText(Html.fromHtml(QRCodeUtils.toString(value.getContent())));
            // Cleared before adding, so repeated setValue calls do not stack buttons.
            buttonsContainer.removeAllViews();

            // isNotShowActions hides every action button while still showing the content.
            if (!value.isNotShowActions()) {
                addButtons(buttonsContainer, type, value.getContent());
            }
        }
    }

    /**
     * Renders one of three states. A redeemed flag of "1" shows a message. A scansToUnlock of zero
     * or less shows the optional tag plus the decoded content. Otherwise it shows the counts; for
     * example, scanCount 2 and scansToUnlock 3 give the two labels followed by ": 2" and ": 3".
     */
    private void showCoupon(QRCodeCoupon coupon) {
        buttonsContainer.removeAllViews();

        title.setText("COUPON");
        StringBuilder content = new StringBuilder();
        if ("1".equals(coupon.getRedeemed())) {
            String localString = Utils.getLocalString("CouponRedeemedText", "You have redeemed this coupon!");
            content.append(localString);
        } else {
            int count = coupon.getScanCount();
            int unlockScans = coupon.getScansToUnlock();
            if (unlockScans <= 0) {
                if (StringUtils.isNotBlank(coupon.getTag())) {
                    content.append(coupon.getTag()).append("<br/>");
                }
                content.append(QRCodeUtils.toString(coupon.getDecodedContent())).append("<br/>");
            } else {
                content.append(Utils.getLocalString("CouponNumberOfScansText", "Number of times you have scanned the coupon")).append(": ").append(count).append("<br/><br/>");
                content.append(Utils.getLocalString("CouponNumberOfScansToUnlockText", "Number of scans needed to unlock")).append(": ").append(unlockScans).append("<br/><br/>");
            }
        }
        text.setText(Html.fromHtml(content.toString()));
        // Reads the value field, so setValue must have run before this is called.
        if (!value.isNotShowActions()) {
            addCouponButtons(buttonsContainer, coupon);
        }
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
     * Builds a QR-mode scanner intent, using the front camera if the value asks for it. If no
     * activity can handle the intent, it shows a toast and returns.
     */
    private void startIntent(QRCodeCoupon coupon) {
        ScannerIntentBuilder builder = new ScannerIntentBuilder(getContext()).qrMode();
        if (value != null && value.isUseFrontCamera()) {
            builder.useFrontCamera();
        }
        Intent intent = builder.build();
        if (intent == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            Timber.e("No scanners found on device");
            Toast.makeText(this.getContext(), "No scanners found on device",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The expected id goes into a Bundle inside an SBundle tagged with this control's id;
        // onActivityResult reads QR_CODE_ID from the SBundle it receives.
        String qrcodeId = QRCodeUtils.getQRCodeIdFromUrl(coupon.getContent());
        Bundle b = new Bundle();
        b.putString(QR_CODE_ID, qrcodeId);
        SBundle bundle = new SBundle(getControlId());
        bundle.setBundle(b);
        // ActivityResultBus produces the request code from the SBundle, and the scanner is started
        // with it.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system contact insert screen with the N, TEL, EMAIL, ORG, NOTE and ADR values; a
     * missing key puts a null extra.
     */
    private void startIntent(Map<String, String> kvData) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, kvData.get("N"));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, kvData.get("TEL"));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, kvData.get("EMAIL"));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, kvData.get("ORG"));
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, kvData.get("NOTE"));
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, kvData.get("ADR"));
        getContext().startActivity(intent);
    }

    /**
     * Both CAMERA and VIBRATE must be declared in the manifest and granted for the scanner to
     * start. Only CAMERA is checked when deciding whether to show a rationale.
     */
    private void startScanner(QRCodeCoupon coupon) {
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(report -> {
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (report.isAllPermissionsGranted()) {
                        startIntent(coupon);
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
                        doShowRationale("Camera permission is needed to use the scanner");
                    }
                });
    }

    // Scan history is not recorded.
    private void updateHistory(String url, String responseResult) {
    }
}
