/*
 * Drives a list screen's toolbar. It looks up a fixed set of buttons in the given layout, labels
 * them with localized strings and routes their clicks to an ActionListener. An integer mode set
 * through setMode decides which buttons are visible: toolbarUpdate maps the mode to one apply
 * method, and several of those ask a StateCallback whether a button should appear. Refresh, simple
 * search, advanced search and sort are enabled once at construction, and the search and sort views
 * are only looked up and shown when enabled. Subclasses override the apply methods and onClick to
 * add their own buttons.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.ui.view.SEditTextView;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.InputHistoryManager;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class ToolbarView extends ToolbarViewWrapper implements View.OnClickListener {
    /**
     * Inflated toolbar layout; every button and the search field are looked up inside it.
     */
    private final View toolbarView;
    private StateCallback stateCallback;
    private ActionListener actionListener;

    private SystemButton toolbarAddButton;
    private SystemButton toolbarDoneButton;
    private SystemButton toolbarCancelButton;
    private SystemButton toolbarEditButton;
    private SystemButton toolbarRefreshButton;
    private SystemButton toolbarSendButton;
    private SystemButton toolbarShareButton;
    private SEditTextView toolbarSearchField;
    private SystemButton selectAllButton;
    private boolean isShowRefresh;
    private boolean isShowSimpleSearch;
    private String shareButtonTitle;

    /**
     * Key under which the search field's input history is stored.
     */
    private String advancedControlId;

    // 0 = normal mode
    private int toolbarMode = 0;

    /**
     * Queried whenever normal, select-all or deselect-all mode is applied, so answers may change
     * between mode changes.
     */
    public interface StateCallback {
        boolean isShowEdit();

        boolean isShowAdd();

        boolean isShowShare();

        boolean isShowSelectAll();
    }

    public interface ActionListener {
        void onDone();

        void onCancel();

        void onEdit();

        void onRefresh();

        void onSelectAll(boolean isSelect);

        void onSort();

        void onAdd();

        void onSend();

        void onAdvancedSearch();

        void onSimpleSearch(String query);

        void onShare();
    }

    /**
     * toolbarInit runs inside this constructor, before any subclass fields are assigned. No mode
     * is applied here, so buttons keep their layout visibility until setMode is first called.
     */
    public ToolbarView(View toolbarView,
                       StateCallback stateCallback,
                       ActionListener actionListener,
                       boolean showRefresh,
                       boolean showSimpleSearch,
                       boolean isShowAdvancedSearch,
                       boolean isShowSort,
                       String shareBtnText,
                       String advancedControlId) {
        this.toolbarView = toolbarView;
        this.stateCallback = stateCallback;
        this.actionListener = actionListener;
        this.isShowRefresh = showRefresh;
        this.isShowSimpleSearch = showSimpleSearch;
        this.shareButtonTitle = shareBtnText;
        this.advancedControlId = advancedControlId;

        toolbarInit(isShowAdvancedSearch, isShowSort);
    }

    public void toolbarInit(boolean isShowAdvancedSearch, boolean isShowSort) {
        toolbarAddButton = (SystemButton) toolbarView.findViewById(R.id.addToolbarButton);
        toolbarAddButton.setText(Utils.getLocalString("addButton", "Add"));
        toolbarAddButton.setOnClickListener(this);

        toolbarEditButton = (SystemButton) toolbarView.findViewById(R.id.editToolbarButton);
        toolbarEditButton.setText(Utils.getLocalString("editButton", "Edit"));
        toolbarEditButton.setOnClickListener(this);

        toolbarDoneButton = (SystemButton) toolbarView.findViewById(R.id.doneToolbarButton);
        toolbarDoneButton.setText(Utils.getLocalString("doneButton", "Done"));
        toolbarDoneButton.setOnClickListener(this);

        toolbarShareButton = (SystemButton) toolbarView.findViewById(R.id.shareToolbarButton);
        toolbarShareButton.setText(this.shareButtonTitle);
        toolbarShareButton.setOnClickListener(this);

        toolbarCancelButton = (SystemButton) toolbarView.findViewById(R.id.cancelToolbarButton);
        toolbarCancelButton.setText(Utils.getLocalString("cancelButton", "Cancel"));
        toolbarCancelButton.setOnClickListener(this);

        toolbarSendButton = (SystemButton) toolbarView.findViewById(R.id.sendToolbarButton);
        toolbarSendButton.setText(Utils.getLocalString("sendButton", "Send"));
        toolbarSendButton.setOnClickListener(this);

        selectAllButton = (SystemButton) toolbarView.findViewById(R.id.selectAllButton);
        selectAllButton.setText(Utils.getLocalString("selectAllButton", "Select All"));
        // The tag holds what the next press does: true selects all, false deselects. onClick
        // passes it to onSelectAll, and the select/deselect modes switch it.
        selectAllButton.setTag(true);
        selectAllButton.setOnClickListener(this);

        toolbarRefreshButton = (SystemButton) toolbarView.findViewById(R.id.refreshToolbarButton);
        toolbarRefreshButton.setText(Utils.getLocalString("rssRefreshButton", "Refresh"));
        toolbarRefreshButton.setOnClickListener(this);

        // When sort is off, the sort button is never looked up, so it keeps the layout's
        // visibility and gets no listener.
        if (isShowSort) {
            SystemButton toolbarSortBtn = (SystemButton) toolbarView.findViewById(R.id.sortToolbarButton);
            toolbarSortBtn.setText(Utils.getLocalString("sortButton", "Sort"));
            toolbarSortBtn.setOnClickListener(this);
            toolbarSortBtn.setVisibility(View.VISIBLE);
        }

        // When simple search is off, toolbarSearchField stays null, which is why the refresh click
        // checks this flag before clearing the field.
        if (isShowSimpleSearch) {
            LinearLayout toolbarSearchToolbar = (LinearLayout) toolbarView.findViewById(R.id.simpleSearchToolbar);
            toolbarSearchToolbar.setVisibility(View.VISIBLE);

            Config config = SnappiiApplication.getConfig();

            toolbarSearchField = (SEditTextView)toolbarSearchToolbar.findViewById(R.id.simpleSearchInput);
            toolbarSearchField.setTextSize(config.getInitTextSize());
            toolbarSearchField.setHistoryEnabled(true);
            // History is tied to the advanced control id, so each list keeps its own search
            // history.
            InputHistoryManager.setInputHistory(advancedControlId, toolbarSearchField);

            toolbarSearchField.setVisibility(View.VISIBLE);
            toolbarSearchField.setTypeface(StylingUtils.getAppTypeFace());

            // Weight 1 lets the field take the remaining width, while the search button below,
            // with weight 0, only wraps its text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1.0f);

            toolbarSearchField.setLayoutParams(lp);
            toolbarSearchField.setInputType(InputType.TYPE_CLASS_TEXT);

            toolbarSearchField.setSingleLine();
            // The search IME action is the one editorActionListener reacts to.
            toolbarSearchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            toolbarSearchField.setOnEditorActionListener(editorActionListener);
            toolbarSearchField.addTextChangedListener(textWatcher);

            SystemButton simpleSearchButton = (SystemButton)toolbarSearchToolbar.findViewById(R.id.simpleSearchButton);
            simpleSearchButton.setVisibility(View.VISIBLE);
            simpleSearchButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
            simpleSearchButton.setText(Utils.getLocalString("searchButton"));
            simpleSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the field's current text as typed, including an empty string.
                    actionListener.onSimpleSearch(toolbarSearchField.getText().toString());
                }
            });
        }

        if(isShowAdvancedSearch) {
            SystemButton toolbarAdvancedSearchBtn = (SystemButton) toolbarView.findViewById(R.id.advancedSearchToolbarButton);
            toolbarAdvancedSearchBtn.setText(Utils.getLocalString("advSearchButton"));
            toolbarAdvancedSearchBtn.setSingleLine(true);
            toolbarAdvancedSearchBtn.setEllipsize(TextUtils.TruncateAt.END);

            toolbarAdvancedSearchBtn.setOnClickListener(this);
            toolbarAdvancedSearchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Consumes only the search action. Other actions return false, so the default editor handling
     * still runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                final String searchText = v.getText().toString();
                actionListener.onSimpleSearch(searchText);
                handled = true;
            }

            return handled;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Whenever the text becomes empty, for example after the user deletes the query, the
            // list is refreshed without a query.
            if(StringUtils.isEmpty(s)) {
                actionListener.onRefresh();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public int getMode() {
        return toolbarMode;
    }

    private void toolbarSetEditVisible(boolean isShow) {
        toolbarEditButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetAddVisible(boolean isShow) {
        toolbarAddButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetShareVisible(boolean isShow) {
        toolbarShareButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetDoneVisible(boolean isShow) {
        toolbarDoneButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetCancelVisible(boolean isShow) {
        toolbarCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetSendVisible(boolean isShow) {
        toolbarSendButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetRefreshVisible(boolean isShow) {
        toolbarRefreshButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSelectAllVisible(boolean isShow) {
        selectAllButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /**
     * Refresh visibility comes from the constructor flag, while share, add and edit are asked of
     * the callback each time. Done, cancel, send and select-all are hidden.
     */
    protected void applyNormalMode() {
        toolbarSetRefreshVisible(this.isShowRefresh);
        toolbarSetShareVisible(stateCallback.isShowShare());
        toolbarSetAddVisible(stateCallback.isShowAdd());
        toolbarSetEditVisible(stateCallback.isShowEdit());
        toolbarSetDoneVisible(false);
        toolbarSetCancelVisible(false);
        toolbarSetSendVisible(false);
        toolbarSelectAllVisible(false);
    }

    /**
     * Does nothing here, so buttons keep the visibility left by the previous mode unless a
     * subclass overrides it.
     */
    protected void applyNoItemsMode() {
    }

    /**
     * Edit mode leaves only Done visible among the buttons this class manages.
     */
    protected void applyEditMode() {
        toolbarSetShareVisible(false);
        toolbarSetAddVisible(false);
        toolbarSetEditVisible(false);
        toolbarSetRefreshVisible(false);
        toolbarSetCancelVisible(false);
        toolbarSetSendVisible(false);
        toolbarSelectAllVisible(false);
        toolbarSetDoneVisible(true);
    }

    /**
     * Share mode shows Cancel, Send and the select-all button. The select-all label and tag keep
     * whatever the last select/deselect mode set.
     */
    protected void applyShareMode() {
        toolbarSetShareVisible(false);
        toolbarSetAddVisible(false);
        toolbarSetEditVisible(false);
        toolbarSetRefreshVisible(false);
        toolbarSetDoneVisible(false);
        toolbarSetCancelVisible(true);
        toolbarSetSendVisible(true);
        toolbarSelectAllVisible(true);
    }

    /**
     * Only the select-all button changes. It shows "Select All" with tag true, so the next press
     * selects all, and the other buttons keep their previous visibility.
     */
    protected void applySelectAllMode() {
        toolbarSelectAllVisible(stateCallback.isShowSelectAll());

        selectAllButton.setText(Utils.getLocalString("selectAllButton", "Select All"));
        selectAllButton.setTag(true);
    }

    protected void applyDeselectAllMode() {
        toolbarSelectAllVisible(stateCallback.isShowSelectAll());

        selectAllButton.setText(Utils.getLocalString("deselectAllButton", "Deselect All"));
        selectAllButton.setTag(false);
    }


    /**
     * Mode values: 1 share, 2 edit, 3 deselect all, 4 select all, 5 no items, and anything else,
     * including 0, normal. For example, setMode(3) labels the button "Deselect All" with tag
     * false, so a press calls onSelectAll(false).
     */
    @Override
    public void toolbarUpdate() {
        switch (toolbarMode) {
            case 1:
                applyShareMode();
                break;
            case 2:
                applyEditMode();
                break;
            case 4:
                applySelectAllMode();
                break;
            case 3:
                applyDeselectAllMode();
                break;
            case 5:
                applyNoItemsMode();
                break;
            default:
                applyNormalMode();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToolbarButton:
                actionListener.onAdd();
                break;
            case R.id.editToolbarButton:
                actionListener.onEdit();

                break;
            case R.id.doneToolbarButton:
                actionListener.onDone();
                break;
            case R.id.sendToolbarButton:
                actionListener.onSend();
                break;
            case R.id.shareToolbarButton:
                actionListener.onShare();
                break;
            case R.id.cancelToolbarButton:
                actionListener.onCancel();
                break;
            case R.id.refreshToolbarButton:
                // The query is cleared before refreshing, but only when simple search exists,
                // since the field is null otherwise.
                if (isShowSimpleSearch) {
                    toolbarSearchField.setText("");
                }
                actionListener.onRefresh();

                break;
            case R.id.selectAllButton:
                // The tag is unboxed from the Boolean set in toolbarInit and the select/deselect
                // modes.
                boolean isSelectAll = (Boolean) v.getTag();
                actionListener.onSelectAll(isSelectAll);
                break;
            case R.id.sortToolbarButton:
                actionListener.onSort();
                break;
            case R.id.advancedSearchToolbarButton:
                actionListener.onAdvancedSearch();
                break;
        }
    }

    /**
     * Stores the mode, then redraws. Setting the same mode again still reapplies it and asks the
     * callbacks again.
     */
    @Override
    public void setMode(int toolbarMode) {
        this.toolbarMode = toolbarMode;
        toolbarUpdate();
    }
}
