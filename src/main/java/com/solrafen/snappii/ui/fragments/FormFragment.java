/*
 * Hosts a FormView and connects it to the options menu, the activity lifecycle, login and ads.
 * onCreateView inflates the layout and registers this fragment as the view's login, title and
 * menu-provider listener. It then passes the fragment arguments to FormFragmentHelper, which
 * either builds a fresh form or restores the state that onSaveInstanceState stored under
 * "mainSaveState". Each menu preparation rebuilds custom items in group 1000 and the standard
 * buttons in group 100, and onOptionsItemSelected dispatches by group to stored Runnables or
 * FormView calls. formView is null before onCreateView and after onDestroyView, so the methods
 * that use it without a check depend on a live view.
 */
package com.solrafen.snappii.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.ads.SAds;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.iap.InterstitialAdSettings;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.ui.view.form.FormViewLayout;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import leakcanary.AppWatcher;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormFragment extends Fragment implements FormView.NeedLoginListener, FormView.OnChangeTitleListener,
        LoginListener, AppMenuProvider {

    /**
     * Ids of the standard buttons, all in menu group 100; onOptionsItemSelected matches them only
     * inside that group, so custom items in group 1000 can't be mistaken for them.
     */
    private static final int STANDARD_MENU_ITEM_SUBMIT = 101;
    private static final int STANDARD_MENU_ITEM_ClEAR = 102;
    private static final int STANDARD_MENU_ITEM_SAVE = 103;
    private static final int STANDARD_MENU_ITEM_RESET = 104;

    /**
     * Assigned in onCreateView and set back to null in onDestroyView; it stays null if
     * onCreateView returned early because there was no config.
     */
    private FormView formView = null;

    /**
     * Applied to the Save item on every onPrepareOptionsMenu, because that item is recreated each
     * time and would otherwise come back enabled.
     */
    private boolean isEnableSaveButton = true;

    /**
     * customMenuItems is the source list and survives menu rebuilds; customMenuItemsActions maps
     * only the ids generated in the latest fillCustomMenuItems pass to their actions.
     */
    private List<CustomMenuItem> customMenuItems = new ArrayList<>();
    private HashMap<Integer, Runnable> customMenuItemsActions = new HashMap<>();

    /**
     * Adds an item at order 0 that is always on the action bar; text is shown next to the icon
     * only for a non-blank title, otherwise only the show-always flag is set.
     */
    private MenuItem createMenuOption(Menu menu, int groupId, int itemId, String title, Drawable icon) {
        MenuItem result = menu.add(groupId, itemId, 0, title);
        if (StringUtils.isNotBlank(title)) {
            result.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            result.setTitle(title);
        } else {
            result.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (icon != null) {
            result.setIcon(icon);
        }
        return result;
    }

    /**
     * Same display rules as createMenuOption, but the returned item owns a SubMenu, so callers add
     * the children through getSubMenu().
     */
    private MenuItem createMenuSubMenuHolder(Menu menu, int groupId, int itemId, String title, Drawable icon) {
        MenuItem result = menu.addSubMenu(groupId, itemId, 0, title).getItem();
        if (StringUtils.isNotBlank(title)) {
            result.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            result.setTitle(title);
        } else {
            result.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (icon != null) {
            result.setIcon(icon);
        }
        return result;
    }

    /**
     * Rebuilds group 1000 from scratch: clearing the map and removing the group first keeps
     * repeated prepares from stacking duplicates or keeping stale ids. Holders and children draw
     * ids from one sequence started at 1001, so all of them stay distinct. A holder's id is not
     * put in the map, so only leaf items run actions.
     */
    private void fillCustomMenuItems(Menu menu) {
        customMenuItemsActions.clear();
        Utils.Sequence itemIdSequence = new Utils.Sequence(1001);
        menu.removeGroup(1000);
        for (CustomMenuItem menuItem : customMenuItems) {
            if (menuItem.subMenu.isEmpty()) {
                final int itemId = itemIdSequence.next();
                createMenuOption(menu, 1000, itemId, menuItem.title, menuItem.icon);
                customMenuItemsActions.put(itemId, menuItem.action);
            } else {
                MenuItem subMenuHolder = createMenuSubMenuHolder(menu, 1000, itemIdSequence.next(), menuItem.title, menuItem.icon);
                for (CustomMenuItem subMenuItem : menuItem.subMenu) {
                    final int itemId = itemIdSequence.next();
                    createMenuOption(subMenuHolder.getSubMenu(), 1000, itemId, subMenuItem.title, subMenuItem.icon);
                    customMenuItemsActions.put(itemId, subMenuItem.action);
                }
            }
        }
    }

    /**
     * Picks which of the four standard buttons fit the control, then adds them in the order Save,
     * Clear, Submit, Reset. Group 100 is removed first for the same rebuild reason as the custom
     * group. A control that matches no branch gets no standard buttons.
     */
    private void fillStandardMenuItems(Menu menu, Control control) {
        menu.removeGroup(100);

        boolean showSubmitButton = false;
        boolean showSaveButton = false;
        boolean showClearButton = false;
        boolean showResetButton = false;
        String submitButtonValue = null;

        if (PdfFormControl.isPdfFormControl(control)) {
            UniversalFormControl pdfControl = PdfFormControl.getPdfControl(control);
            // A PDF form opened for DOCUMENT_UPLOAD_PDF_EDIT gets Save instead of Submit.
            if (getArguments().get("action_to") != NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT) {
                showSubmitButton = true;
                if (StringUtils.isNotBlank(pdfControl.getSubmitButtonLabel())) {
                    submitButtonValue = pdfControl.getSubmitButtonLabel();
                }
            } else {
                showSaveButton = true;
            }
            showClearButton = pdfControl.isShowClearButton();
            showResetButton = pdfControl.isShowResetButton();
        } else if (control instanceof UniversalForm) {
            UniversalForm form = (UniversalForm) control;
            // Calculator forms get only Clear.
            if (form.isCalculator()) {
                showClearButton = true;
                showResetButton = false;
                showSaveButton = false;
            } else {
                // Submit is a candidate only when the form enables it and either shows it on every
                // page or the user is on the last page. The submit type then turns it into Save or
                // Submit, and a type matching neither hides both. Example: type SUBMIT_BUTTON_SAVE
                // on the last page shows Save and hides Submit, so the custom label is not used,
                // because submitButtonValue is read only for Submit.
                showSubmitButton = form.isShowSubmitButton() && (form.isSubmitButtonOnEachPage() || isOnLastPage());
                if (showSubmitButton) {
                    showSaveButton = form.getSubmitButtonType() == UniversalFormControl.SUBMIT_BUTTON_SAVE;
                    showSubmitButton = form.getSubmitButtonType() == UniversalFormControl.SUBMIT_BUTTON_SUBMIT;
                    if (StringUtils.isNotBlank(form.getSubmitButtonLabel())) {
                        submitButtonValue = form.getSubmitButtonLabel();
                    }
                }
                showClearButton = form.isShowClearButton();
                showResetButton = form.isShowResetButton();
            }
        } else if (control instanceof AbstractTableInput) {
            // Checked before the table-selection test, so a control matching both gets its Clear
            // and Reset flags from the control.
            AbstractTableInput input = (AbstractTableInput) control;
            showSaveButton = true;
            showClearButton = input.isShowClearButton();
            showResetButton = input.isShowResetButton();
        } else if (TableSelectionControl.isTableSelectionControl(control)) {
            showSaveButton = true;
            showClearButton = false;
            showResetButton = false;
        } else if (control instanceof AbstractListInput) {
            // List inputs get Save and Clear but never Reset.
            showSaveButton = true;
            showClearButton = true;
            showResetButton = false;
        }
        if (showSaveButton) {
            createMenuOption(menu, 100, STANDARD_MENU_ITEM_SAVE, Utils.getLocalString("saveButton", "Save"), null);
        }

        if (showClearButton) {
            createMenuOption(menu, 100, STANDARD_MENU_ITEM_ClEAR, Utils.getLocalString("clearButton", "Clear"), null);
        }

        if (showSubmitButton) {
            // Falls back to the localized default only when neither the PDF nor the form branch
            // supplied a non-blank label.
            if (submitButtonValue == null) {
                submitButtonValue = Utils.getLocalString("submitButton", "Submit");
            }
            createMenuOption(menu, 100, STANDARD_MENU_ITEM_SUBMIT, submitButtonValue, null);
        }
        if (showResetButton) {
            createMenuOption(menu, 100, STANDARD_MENU_ITEM_RESET, Utils.getLocalString("resetButton", "Reset"), null);
        }
    }

    /**
     * Reads the finished results from the shared ActivityResultBus and then clears the bus, so a
     * later resume does not send the same results again.
     */
    private Collection getActivityResults() {
        ActivityResultBus activityResultBus = ActivityResultBus.getInstance();
        Collection formFinishedResults = activityResultBus.getFinishedResults().values();
        activityResultBus.clearFinishedResults();
        return formFinishedResults;
    }

    /**
     * A form with no page list counts as being on its last page. Otherwise pages are indexed from
     * 0: with 3 pages, current page 2 gives true and page 1 gives false.
     */
    private boolean isOnLastPage() {
        List pages = formView.getControl().getPages();

        return pages == null || formView.getCurrentPage() == pages.size() - 1;
    }

    /**
     * invalidateOptionsMenu makes the activity call onPrepareOptionsMenu again, which rebuilds
     * group 1000 from the list; getActivity() must be non-null here.
     */
    @Override
    public void addCustomMenuItem(CustomMenuItem menuItem) {
        this.customMenuItems.add(menuItem);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void addCustomMenuItems(List menuItems) {
        this.customMenuItems.addAll(menuItems);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void clearAllCustomMenuItems() {
        if (!customMenuItems.isEmpty()) {
            customMenuItems.clear();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void enableSaveOptionMenu(boolean enable) {
        // Takes effect on the next onPrepareOptionsMenu, which the invalidate below triggers.
        isEnableSaveButton = enable;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Requires a live view; onSaveInstanceState checks formView before calling this.
     */
    public FormView.State getFormState() {
        return formView.getState();
    }

    /**
     * FormView gets the first chance to consume back. Otherwise, when the form manager has more
     * than one tab, the form is saved and the app goes back. Returning false lets the caller
     * handle back itself.
     */
    public boolean goBack() {
        if (formView != null && formView.onBackButtonPressed()) {
            return true;
        } else if (SnappiiApplication.getFormManager().getCurrentTabSize() > 1) {
            formView.saveAndBack(false);
            return true;
        }
        return false;
    }

    @Override
    public void needLogin() {
        // The form data is stored before the login flow, so the user's input survives either
        // branch.
        formView.storeFormDataToDatabase();
        Config config = SnappiiApplication.getConfig();
        // With no default login form a LoginFragment dialog is shown, and its onLogin callback
        // resubmits this form. Otherwise the configured login form is pushed as a new form.
        if (StringUtils.isBlank(config.getDefaultLoginFormId())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            LoginFragment dialogFragment = new LoginFragment();
            dialogFragment.setLoginListener(this);
            dialogFragment.show(ft, "dialog");
        } else {
            SFormValue value = new SFormValue(config.getDefaultLoginFormId());
            SnappiiApplication.getFormManager().pushForm(value);
        }
    }

    /**
     * Null check because submissions can finish after onDestroyView has cleared formView.
     */
    public void notifySubmitSuccessfullyFinished(String controlId) {
        if (formView != null) {
            formView.notifySubmitSuccessfullyFinished(controlId);
        }
    }

    public void notifyUnfinishedSubmissionsChanged() {
        if (formView != null) {
            formView.notifyUnfinishedSubmissionsChanged();
        }
    }

    /**
     * Returns early when the fragment is detached. The menu is refreshed only when the view asks,
     * since the standard buttons depend on the current page.
     */
    @Override
    public void onChangeTitle(boolean isRefreshMenu, String title) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SnappiiApplication.getInstance().getAppModule().getActionBarPresenter().setTitle(activity, title);
        if (isRefreshMenu) {
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Sets only the title and falls back to the app name when the form title is empty; the menu
     * items themselves are added in onPrepareOptionsMenu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu");
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return;
        }

        String title = formView.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = config.getAppName();
        }

        SnappiiApplication.getInstance().getAppModule().getActionBarPresenter().setTitle(getActivity(), title);
    }

    /**
     * Returns no view when the config is missing, which leaves formView null. Saved instance state
     * takes priority over a fresh setup, and the key read here is the one that onSaveInstanceState
     * writes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Timber.d("onCreateView");
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            Timber.d("Config is null");
            return null;
        }

        View contentView = inflater.inflate(R.layout.base_fragment, container, false);

        formView = (FormView) contentView.findViewById(R.id.form_view);
        formView.setNeedLoginListener(this);
        formView.setChangeTitleListener(this);
        formView.setAppMenuProvider(this);

        FormFragmentHelper fragmentHelper = new FormFragmentHelper(getArguments());

        if (savedInstanceState != null) {
            Serializable viewState = savedInstanceState.getSerializable("mainSaveState");
            fragmentHelper.restoreState(formView, config, viewState);
        } else {
            fragmentHelper.initNewState(formView, config);
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        Timber.i("onDestroy");
        super.onDestroy();
        // Registers the fragment with LeakCanary after destruction, so it is reported if something
        // still holds it.
        AppWatcher.INSTANCE.getObjectWatcher().watch(this);
    }

    @Override
    public void onDestroyView() {
        // The listeners are detached before FormView is torn down, so late callbacks can't reach
        // this fragment; formView is nulled last.
        Timber.d("onDestroyView");
        if (formView != null) {
            formView.setNeedLoginListener(null);
            formView.setChangeTitleListener(null);
            formView.setAppMenuProvider(null);
            formView.onDestroyView();
        }
        SAds.destroy();
        formView = null;
        super.onDestroyView();
    }

    /**
     * Completes the submit that needLogin interrupted.
     */
    @Override
    public void onLogin(UserLoginInfo info) {
        formView.formSubmit();
    }

    /**
     * handled stays null for unrecognised items, so the superclass gets them. Any group 1000 item
     * counts as handled even when no action is mapped, while a group 100 id outside the four stays
     * unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean handled = null;
        if (item.getItemId() == android.R.id.home) {
            goBack();
            handled = true;
        } else if (item.getGroupId() == 1000) {
            final Runnable action = customMenuItemsActions.get(item.getItemId());
            if (action != null) {
                action.run();
            }
            handled = true;
        } else if (item.getGroupId() == 100) {

            switch (item.getItemId()) {
                case STANDARD_MENU_ITEM_SAVE:
                    formView.formSave();
                    handled = true;
                    break;
                case STANDARD_MENU_ITEM_ClEAR:
                    // Clear and Reset both discard the stored data after changing the fields, so a
                    // later save restore does not bring back the old values.
                    formView.formClear(true);
                    formView.resetSavedData();
                    handled = true;
                    break;
                case STANDARD_MENU_ITEM_SUBMIT:
                    formView.formSubmit();
                    handled = true;
                    break;
                case STANDARD_MENU_ITEM_RESET:
                    formView.reset(true);
                    formView.resetSavedData();
                    handled = true;
                    break;
            }
        }
        return handled != null ? handled : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Timber.d("onPause");
        // FormView and ads are paused before the superclass call, the reverse of the order used in
        // onResume.
        formView.onPause();
        SAds.pause();
        super.onPause();
    }

    /**
     * Runs after every invalidateOptionsMenu. Custom items are built before standard ones, and the
     * Save enable state is applied last because the Save item was just recreated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        fillCustomMenuItems(menu);
        fillStandardMenuItems(menu, formView.getControl());
        MenuItem saveButton = menu.findItem(STANDARD_MENU_ITEM_SAVE);
        if (saveButton != null) {
            saveButton.setEnabled(isEnableSaveButton);
        }
    }

    @Override
    public void onResume() {
        Timber.d("onResume");
        // Pending activity results are delivered before FormView resumes, and getActivityResults
        // empties the bus as it reads.
        sendActivityResults();
        formView.onResume();
        SAds.resume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
        if (formView != null) {
            // Skipped when the view is gone, because getFormState dereferences formView.
            outState.putSerializable("mainSaveState", getFormState());
        }
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStop() {
        Timber.i("onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Timber.d("onViewCreated");
        // Ads appear only for the listed navigation actions. The cast requires the root of
        // base_fragment to be a FormViewLayout.
        NavigationAction action = (NavigationAction) getArguments().get("action_to");
        if (action == NavigationAction.DEFAULT || action == NavigationAction.CHANGE_TAB || action == NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT ||
                action == NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW || action == NavigationAction.NAVIGATION_BUTTON_CLICK) {
            showAd((FormViewLayout) view);
        }
        showNotificationPermissionDialog();
    }

    public void saveFormData(Executor executor) {
        // Forwards with true as the second argument to FormView.saveFormData.
        formView.saveFormData(executor, true);
    }

    public void sendActivityResults() {
        Collection formFinishedResults = getActivityResults();
        formView.sendActivityResults(formFinishedResults);
    }

    /**
     * Does nothing when offline, when there is no config, or when ad removal has been purchased.
     * The interstitial shows once the application's counter reaches a positive bound and then
     * resets the counter to 0; this method never increments it. Example: bound 3 with count 3
     * shows the ad and sets the count to 0, while count 2 does nothing.
     */
    private void showAd(final FormViewLayout parent) {
        if (!Utils.isConnected()) {
            return;
        }

        final SnappiiApplication application = SnappiiApplication.getInstance();
        final Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return;
        }

        if (PurchaseHelper.isAdRemovePurchased()) {
            return;
        }

        final InterstitialAdSettings interstitialSettings = config.getInterstitialAdSettings();
        if (interstitialSettings != null && interstitialSettings.getRandomBound() > 0) {
            int count = application.getAdBoundsCount();
            if (count >= interstitialSettings.getRandomBound()) {
                SAds.showInterstitial(getActivity(), interstitialSettings.getAdUnitId());
                Timber.d("Ad show: " + count + " : " + formView.getControl().toString());
                application.setAdBoundsCount(0);
            }
        }

        // The banner settings come from the current control, so each form decides its own fixed
        // banner.
        final AdSettings adSettings = formView.getControl().getAdSettings();
        if (adSettings != null && adSettings.isShowFixedBannerAd()) {
            if ("bottom".equals(adSettings.getFixedPosition())) {
                // 1 places the banner at the bottom of the layout
                parent.setAdditionalViewPosition(1);
            }
            SAds.showBanner(parent, adSettings.getAdUnitId());
        }
    }

    /**
     * Asked at most once: the preference flag is set after the first call whatever the API level,
     * permission state or user choice, so later views return at the top.
     */
    public void showNotificationPermissionDialog() {
        PermissionDialogPreferences dialogPreferences = new PermissionDialogPreferences();
        if (dialogPreferences.getPermissonNotificationsDialogShown()) {
            return;
        }
        Activity fragmentActivity = getActivity();
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), and the
        // dialog appears only while it is not granted. The dialog can't be cancelled, so the user
        // must pick a button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                final Activity activity = fragmentActivity;
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage("Allow notifications to receive status of your submissions")
                        .setCancelable(false)
                        .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(Utils.getLocalString("okButton", "okButton"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result for request code 1121 is returned to the activity,
                                // not to this fragment.
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1121);
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        }
        dialogPreferences.setPermissonNotificationsDialogShown(true);
    }
}
