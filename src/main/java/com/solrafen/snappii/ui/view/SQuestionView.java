/*
 * Shows a community question with its list of responses, and lets a logged-in user post a new
 * response. The constructor inflates the layout, styles the question text, wires the post button
 * and adds a hidden progress overlay. The requestor is set after construction by createView, and
 * it must be in place before setValue runs. setValue stores the question, shows its text and calls
 * loadResponses. loadResponses fetches the responses asynchronously, rewrites their dates into
 * local strings and hands them to renderList. A response posted from the dialog triggers the same
 * reload through a callback.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.CommunityQuestionControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.CommunityResponse;
import com.solrafen.snappii.ui.adapters.ResponseArrayAdapter;
import com.solrafen.snappii.ui.fragments.AddResponseFragment;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SResponseValue;
import com.solrafen.snappii.values.SValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class SQuestionView extends RelativeLayout implements SView {

    /**
     * A clone tagged with this view's control id; its question id drives both response loading and
     * the post dialog.
     */
    private SResponseValue value;
    private String controlId;

    private ListView listView;
    private TextView question;
    private Activity activity;
    private View overlay;

    /**
     * Not set by the constructor; createView assigns it, and loadResponses and the post button
     * both depend on it.
     */
    private NewSnappiiRequestor requestor;

    public SQuestionView(Context context, CommunityQuestionControl control) {
        super(context);
        // The context must be an Activity, because it is used for inflation and for the fragment
        // manager that shows the post dialog; any other context fails this cast.
        activity = (Activity) context;
        controlId = control.getControlId();
        activity.getLayoutInflater().inflate(R.layout.question_layout, this, true);

        listView = findViewById(R.id.list);
        question = findViewById(R.id.question);

        Typeface tf = StylingUtils.getAppTypeFace();
        question.setTypeface(tf);
        int fontColor = SnappiiApplication.getAppTheme().getForegroundColor();
        question.setTextColor(fontColor);

        SystemButton btnPost = findViewById(R.id.button_question);
        btnPost.setText(Utils.getLocalString("discResponseTitle", "Ask"));
        btnPost.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();

                // A null user and the shared EMPTY_USER instance both count as not logged in; the
                // user then sees only a message with an OK button that closes it.
                if (userInfo == null || userInfo == UserLoginInfo.EMPTY_USER) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Utils.getLocalString("loginFieldsHeader"))
                            .setPositiveButton(Utils.getLocalString("okButton"),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {

                    AddResponseFragment dialog = new AddResponseFragment();
                    dialog.setRequestor(requestor);
                    dialog.setQuestionId(value.getQuestionId());
                    // Reloads the whole response list after a post, so the new response appears.
                    dialog.setCallback(new Runnable() {
                        public void run() {
                            loadResponses();
                        }
                    });
                    dialog.show(activity.getFragmentManager(), "question");
                }
            }
        });

        // The overlay is added after the inflated layout, so it draws on top of it and fills the
        // view; it starts hidden and only loadResponses toggles it.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlay = inflater.inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setVisibility(GONE);
        addView(overlay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public static SView createView(Context context, CommunityQuestionControl control, NewSnappiiRequestor requestor) {
        SQuestionView view = new SQuestionView(context, control);
        view.setRequestor(requestor);
        return view;
    }

    @Override
    public String getControlId() {
        return controlId;
    }


    private void goneOverlay() {
        overlay.setVisibility(GONE);
    }

    /**
     * Shows the overlay, then requests the responses for the current question; the overlay is
     * hidden again on success, on the error callback, or when the request call itself throws.
     */
    private void loadResponses() {
        showOverlay();
        try {
            requestor.getResponses(this.value.getQuestionId(), new BaseAsyncHandler<List>() {
                @Override
                public void onSuccess(List data) {
                    // Response dates arrive as US-style month/day/year with 12-hour time and an
                    // AM/PM marker, in GMT; a date that fails to parse is logged and kept
                    // unchanged.
                    DateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
                    f.setTimeZone(TimeZone.getTimeZone("GMT"));
                    for (CommunityResponse response : ((List<CommunityResponse>) data)) {
                        try {
                            response.setDate(DateTimeUtils.convertDateToLocalString(f.parse(response.getDate()), DataType.DATETIME));
                        } catch (ParseException e) {
                            Timber.e(e.getMessage());
                        }
                    }

                    renderList(data);
                    goneOverlay();
                }

                @Override
                public void onError(Exception e) {
                    goneOverlay();
                }
            });
        } catch (Exception ex) {
            Timber.e(ex);
            goneOverlay();
        }
    }

    private void showOverlay() {
        overlay.setVisibility(VISIBLE);
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SResponseValue getValue() {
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

    /**
     * Builds a new adapter on every call, so each load replaces the previous list instead of
     * appending to it; a toast reports the item count.
     */
    protected void renderList(List data) {
        Toast.makeText(getContext(), data.size() + " items loaded.", Toast.LENGTH_LONG).show();
        ResponseArrayAdapter adapter = new ResponseArrayAdapter(getContext(), data);
        listView.setAdapter(adapter);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {

    }

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
    }

    /**
     * The question text comes from the value passed in; the clone keeps this view's control id,
     * which therefore has to be set first.
     */
    public void setValue(SResponseValue value) {
        this.value = (SResponseValue) value.clone(this.controlId);
        question.setText(value.getTextValue());
        loadResponses();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SResponseValue) value);
    }

    @Override
    public void setViewEnabled(boolean value) {
        setEnabled(value);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }
}
