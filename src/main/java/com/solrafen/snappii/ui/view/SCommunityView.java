/*
 * Shows a paged list of community questions fetched through the requestor, with an Ask button and
 * a full-size progress overlay. createView builds the view, reads the first-open preference, sets
 * the requestor and calls loadQuestions, which starts a fresh adapter at page 0. Scrolling to the
 * end of the list then fetches later pages into the same adapter, and the shared loading flag
 * holds back scroll requests while one is in flight. Every fetch goes through loadMore, which
 * shows the overlay, rewrites question dates to local time and hands the result to a handler
 * supplied by the caller. Tapping a question pushes a form that carries its id and text, and
 * adding a question reloads the list from the first page.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.CommunityQuestion;
import com.solrafen.snappii.network.transferobjects.CommunityQuestionsResult;
import com.solrafen.snappii.ui.adapters.QuestionArrayAdapter;
import com.solrafen.snappii.ui.fragments.AddQuestionFragment;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SQuestionsValue;
import com.solrafen.snappii.values.SResponseValue;
import com.solrafen.snappii.values.SValue;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Acts as an SView so the form framework can treat the question list as a control, and also
 * handles clicks on its own list items.
 */
public class SCommunityView extends RelativeLayout implements SView, AdapterView.OnItemClickListener {

    private ListView listView;
    private QuestionArrayAdapter adapter;
    private View overlay;
    private NewSnappiiRequestor requestor;
    private SQuestionsValue value;
    private String controlId;
    /**
     * Zero-based page index sent to getQuestions. It is raised before each scroll fetch and
     * lowered again if that fetch fails, so the next attempt asks for the same page.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Total count reported with the first page, and paging stops once the adapter holds this many
     * items. It stays 0 until loadQuestions succeeds, so no scroll fetch can start before then.
     */
    private int totalQuestions = 0;
    private Activity activity;
    /**
     * True while a loadMore request is in flight. It is cleared on success, on error, and when
     * getQuestions throws, so scrolling can request the next page afterwards.
     */
    private boolean loading = false;

    /**
     * Forces the explanation dialog even when the first page has questions. createView overwrites
     * it from the app preferences, and renderList clears it after showing the dialog once.
     */
    private boolean isFirstTimeOpened = true;

    /**
     * The context must be an Activity, because the cast supplies both the layout inflater and the
     * fragment manager. The requestor is not set here; createView sets it before anything is
     * loaded.
     */
    public SCommunityView(Context context, CommunityControl control) {
        super(context);
        activity = (Activity) context;
        controlId = control.getControlId();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.community_layout, this, true);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                     // With 25 questions in total and 20 loaded, the next page is requested; once
                     // 25 are loaded nothing more is fetched. The loading check keeps repeated
                     // onScroll calls at the list end from sending duplicate requests.
                     if (adapter != null && adapter.getCount() < totalQuestions && !loading) {
                         // The page is raised before the call because loadMore reads this field
                         // when it builds the request.
                         ++page;
                         loadMore(new AsyncHandler<CommunityQuestionsResult>() {
                             @Override
                             public void onSuccess(CommunityQuestionsResult o) {
                                 adapter.addQuestions(o.getQuestions());
                             }

                             @Override
                             public void onError(Exception e) {
                                 // Restores the page index so the next scroll retries the page
                                 // that failed.
                                 --page;
                             }
                         });

                     }
                }
            }
        });
        final SystemButton button = (SystemButton)findViewById(R.id.button_question);
        button.setVisibility(control.getDisableAddDiscussions()? View.GONE : View.VISIBLE);
        button.setText(Utils.getLocalString("askButton", "Ask"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user and the EMPTY_USER placeholder both count as not logged in, and in
                // that case a message dialog is shown instead of the question form.
                if (SnappiiApplication.getInstance().getUserInfo() == null ||
                        SnappiiApplication.getInstance().getUserInfo() == UserLoginInfo.EMPTY_USER) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(Utils.getLocalString("loginFieldsHeader"))
                            .setPositiveButton(Utils.getLocalString("okButton"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    AddQuestionFragment fragment = new AddQuestionFragment();
                    fragment.setRequestor(requestor);
                    // Once a question is added, the whole list is fetched again from page 0, which
                    // also refreshes totalQuestions.
                    fragment.setCallback(new Runnable() {
                        @Override
                        public void run() {
                            SCommunityView.this.loadQuestions();
                        }
                    });
                    fragment.show(activity.getFragmentManager(), "question");
                }
            }
        });
        // The overlay is inflated without being attached, then added last at full size so it is
        // drawn over the list and the button. Being focusable in touch mode lets it take focus
        // while it is visible.
        overlay = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.progress_overlay, this, false);
        overlay.setFocusableInTouchMode(true);
        overlay.setVisibility(View.GONE);
        addView(overlay, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The requestor has to be set before loadQuestions, because that call issues the first request
     * through it.
     */
    public static SView createView(Context context, CommunityControl control, NewSnappiiRequestor requestor) {
        SCommunityView view = new SCommunityView(context, control);
        view.isFirstTimeOpened = isFirstTimeOpenTab();
        view.setRequestor(requestor);
        view.loadQuestions();

        return view;
    }

    /**
     * Rewrites each question's date in place, from a US-locale GMT string (month/day/year, 12-hour
     * clock with AM/PM) to a local date-time string. A date that fails to parse keeps its original
     * text, and the error is only logged.
     */
    private void fixDateTime(List<CommunityQuestion> o) {
        DateFormat format =  new SimpleDateFormat("M/d/yyyy h:m:s a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (CommunityQuestion q : o ) {
            Date date = null;
            try {
                date = format.parse(q.getDate());
                q.setDate(DateTimeUtils.convertDateToLocalString(date, DataType.DATETIME));
            } catch (ParseException e) {
                Timber.e(e.getMessage());
            }
        }
    }

    private void goneOverlay() {
        SCommunityView.this.overlay.setVisibility(View.GONE);
    }

    public String getControlId() {
        return this.controlId;
    }

    public NewSnappiiRequestor getRequestor() {
        return requestor;
    }

    @Override
    public SQuestionsValue getValue() {
        return value;
    }

    /**
     * Returns false when the app module is not available, so the tab is then treated as already
     * opened.
     */
    private static boolean isFirstTimeOpenTab() {
        boolean isFirstOpened = false;

        SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
        if (appModule != null) {
            isFirstOpened = appModule.getAppPrefsProvider().getAppPrefs()
                    .isCommunityTabFirstOpened();
        }

        return isFirstOpened;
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
     * Runs one fetch for the current page. The wrapper handler does the shared work (date rewrite,
     * loading flag, overlay) and then calls afterLoad: after the handler on success, before it on
     * error. If getQuestions throws synchronously, the state is reset but afterLoad is not called.
     */
    private void loadMore(final AsyncHandler afterLoad) {
        showOverlay();
        try {
            loading = true;
            this.requestor.getQuestions(page, new BaseAsyncHandler<CommunityQuestionsResult>() {
                @Override
                public void onSuccess(final CommunityQuestionsResult o) {
                    fixDateTime(o.getQuestions());
                    afterLoad.onSuccess(o);
                    loading = false;
                    goneOverlay();
                }

                @Override
                public void onError(final Exception exception) {
                    loading = false;
                    goneOverlay();
                    afterLoad.onError(exception);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            goneOverlay();
            loading = false;
        }
    }

    /**
     * Starts over with a new adapter and page 0. On success, the first page is rendered and
     * totalQuestions is taken from the result.
     */
    private void loadQuestions() {
        adapter = new QuestionArrayAdapter(getContext());
        listView.setAdapter(adapter);
        page = 0;
        loadMore(new AsyncHandler<CommunityQuestionsResult>() {
            @Override
            public void onSuccess(CommunityQuestionsResult o) {
                renderList(o.getQuestions());
                totalQuestions = o.getTotal();
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Looks up the question by position in the list's adapter. An SResponseValue tagged
        // question-item carries its id and text into a new form keyed by this control's id, and
        // the form manager then pushes that form.
        CommunityQuestion question = (CommunityQuestion)listView.getAdapter().getItem(position);
        SResponseValue item = new SResponseValue();
        item.setControlId("question-item");
        item.setQuestionId(question.getId());
        item.setTextValue(question.getText());
        SFormValue form = new SFormValue(getControlId());
        form.addControlValue(item);
        SnappiiApplication.getFormManager().pushForm(form);
    }

    protected void renderList(final List<CommunityQuestion> questions) {
        Toast.makeText(getContext(), questions.size() + " items loaded.", Toast.LENGTH_LONG).show();

        // The explanation dialog appears when the first page is empty, or once when the tab is
        // opened for the first time. A title or message configured on the control is used first,
        // and localized defaults fill in any that are empty.
        if (questions.isEmpty() || isFirstTimeOpened) {
            CommunityControl control = (CommunityControl) SnappiiApplication.getConfig().getControlById(controlId);
            String message = control.getExplainCommunityMessage();
            if (StringUtils.isEmpty(message))
                message = Utils.getLocalString("initialDiscussionExplanationMessage");
            String title = control.getExplainCommunityTitle();
            if (StringUtils.isEmpty(title))
                title = Utils.getLocalString("initialDiscussionExplanationTitle");

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setTitle(title)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), null);
            builder.show();
            isFirstTimeOpened = false;
        }

        // Replaces the adapter's contents; later pages are appended by the scroll handler instead.
        adapter.setQuestions(questions);

    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
    }

    @Override
    public void setSViewListener(SViewListener listener) {

    }


    public void setValue(SQuestionsValue value) {
    }

    @Override
    public void setValue(SValue value) {
        // Any SValue that is not an SQuestionsValue makes this cast throw ClassCastException.
        setValue((SQuestionsValue)value);
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    private void showOverlay() {
        SCommunityView.this.overlay.setVisibility(View.VISIBLE);
    }
}
