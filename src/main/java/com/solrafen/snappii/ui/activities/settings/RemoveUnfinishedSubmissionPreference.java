/*
 * Offers a settings entry that discards unfinished submissions, and enables it only while such
 * data is stored. Each constructor runs init(), which asks two database helpers whether anything
 * unfinished exists and sets the enabled state from the answer. A click opens a confirmation
 * dialog. Confirming disables the entry and starts ClearUnfinishedTask, which deletes through both
 * helpers off the main thread. The task then calls init() again on the main thread, so the entry's
 * state matches whatever data is left.
 */
package com.solrafen.snappii.ui.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.orm.FormSubmitTaskHelper;
import com.solrafen.snappii.database.orm.PendingQueryHelper;
import com.solrafen.snappii.utils.Utils;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import timber.log.Timber;

public class RemoveUnfinishedSubmissionPreference extends Preference {
    public RemoveUnfinishedSubmissionPreference(Context context) {
        super(context);
        init();
    }

    public RemoveUnfinishedSubmissionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoveUnfinishedSubmissionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void clearData() {
        new ClearUnfinishedTask(this).execute();
    }

    /**
     * The entry is enabled when the form-submit helper returns a non-empty batch for the
     * configured app database id and the current branch, or when the pending-query helper reports
     * any unfinished query. If there is no app module, or a query throws SQLException, show stays
     * false and the entry is disabled. Both helpers are closed in finally whether or not the check
     * succeeds.
     */
    private void init() {
        FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(getContext());
        PendingQueryHelper pendingHelper = PendingQueryHelper.getHelper(getContext());
        boolean show = false;

        try {
            if (SnappiiApplication.getInstance().getAppModule() != null) {
                show = !helper.getUnfinishedBatch(SnappiiApplication.getConfig().getAppDbId(),
                        SnappiiApplication.getInstance().getAppModule().getAppLoadRequest().getBranch(),
                        25L).isEmpty() || !pendingHelper.getUnfinished().isEmpty();
            }
        } catch (SQLException e) {
            Timber.e(e, "check unfinished");
        } finally {
            helper.close();
            pendingHelper.close();
        }
        setEnabled(show);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("deleteDataConfirm",
                        "Are you sure that you want to delete data?"))
                .setCancelable(false)
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                .setPositiveButton(Utils.getLocalString("okButton", "okButton"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Disabling before the task starts stops a second confirmation
                                // from queuing another deletion while the first runs. The entry is
                                // enabled again only if init() in onPostExecute still finds data.
                                setEnabled(false);
                                clearData();
                                dialogInterface.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * The class is static and holds the preference only weakly, so a running task does not keep
     * the preference or its context alive. If the preference is collected before doInBackground,
     * nothing is deleted. If it is collected before onPostExecute, the state is not refreshed.
     */
    private static class ClearUnfinishedTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<RemoveUnfinishedSubmissionPreference> prefRef;

        public ClearUnfinishedTask(RemoveUnfinishedSubmissionPreference preference) {
            prefRef = new WeakReference<RemoveUnfinishedSubmissionPreference>(preference);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RemoveUnfinishedSubmissionPreference preference = prefRef.get();
            if (preference == null) return null;
            Context context = preference.getContext();
            FormSubmitTaskHelper helper = FormSubmitTaskHelper.getHelper(context);
            PendingQueryHelper pendingHelper = PendingQueryHelper.getHelper(context);

            try {
                // Both deletions share one try block. If the first throws, the second is skipped
                // and only the error is logged.
                helper.deleteUnfinished();
                pendingHelper.deleteUnfinished();
            } catch (SQLException e) {
                Timber.e(e, "delete unfinished");
            } finally {
                helper.close();
                pendingHelper.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            RemoveUnfinishedSubmissionPreference preference = prefRef.get();
            // This runs on the main thread. After a successful delete init() normally disables the
            // entry, but it stays enabled if any unfinished data remains.
            if (preference != null) preference.init();
        }
    }
}
