/*
 * Offers an edit/delete choice in an AlertDialog and reports the pick through a
 * CalendarListeners$OnActionSelectListener. The nested Builder collects the button texts and
 * availability flags. Its create() builds the dialog through the private constructor, copies those
 * values in and calls init(), which inflates the layout, labels both buttons and hides any that
 * are not visible. When the dialog is shown, onShow skips the choice if fewer than two actions
 * remain; a button click cancels the dialog and then dispatches.
 */
package com.solrafen.snappii.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

public class SelectActionDialog
        extends AlertDialog
        implements View.OnClickListener,
        DialogInterface.OnShowListener {

    /**
     * Copied from Builder in create() before init() runs; init reads these for the button labels.
     */
    private String editText;
    private String deleteText;
    /**
     * A button is shown only when both its available flag and its visible flag are true. The
     * available flags come from Builder, the visible flags from the public setters, and all
     * default to true.
     */
    private boolean isEditAvailable = true;
    private boolean isDeleteAvailable = true;
    private boolean isEditVisible = true;
    private boolean isDeleteVisible = true;

    /**
     * Null until addSelectActionEvent is called; onClick and onShow call it with no null check, so
     * they throw NullPointerException if it is still null.
     */
    private CalendarListeners$OnActionSelectListener onActionSelectListener;

    /**
     * Private, so dialogs are made only through Builder.create, which ensures init() runs after
     * the texts and flags are copied.
     */
    private SelectActionDialog(Context context) {
        super(context);
    }


    /**
     * Read once in init for the button's visibility and again in onShow for the auto-pick
     * decision; a flag changed between those two points affects only onShow.
     */
    private boolean getDeleteVisible() {
        return isDeleteVisible && isDeleteAvailable;
    }

    private boolean getEditVisible() {
        return isEditVisible && isEditAvailable;
    }

    private void init() {
        // Inflated with no parent and installed through setView; this runs once, from create().
        View v = getLayoutInflater().inflate(R$layout.select_action_dialog, null, false);
        setView(v);

        Button editBtn = v.findViewById(R$id.edit_action_button);
        editBtn.setText(editText);
        editBtn.setOnClickListener(this);
        // Visibility is set only here; GONE also removes the button from the layout, so the
        // remaining button takes its space.
        editBtn.setVisibility(getEditVisible() ? View.VISIBLE : View.GONE);

        Button deleteBtn = v.findViewById(R$id.delete_action_button);
        deleteBtn.setText(deleteText);
        deleteBtn.setOnClickListener(this);
        deleteBtn.setVisibility(getDeleteVisible() ? View.VISIBLE : View.GONE);

        // Registers this object so that onShow runs whenever the dialog is displayed.
        setOnShowListener(this);
    }

    private void setDeleteAvailable(boolean deleteAvailable) {
        isDeleteAvailable = deleteAvailable;
    }

    private void setEditAvailable(boolean editAvailable) {
        isEditAvailable = editAvailable;
    }

    /**
     * Replaces any earlier listener; set it before showing the dialog, because onShow may dispatch
     * at once.
     */
    public void addSelectActionEvent(CalendarListeners$OnActionSelectListener onActionSelectListener) {
        this.onActionSelectListener = onActionSelectListener;
    }

    @Override
    public void onClick(View v) {
        int btnViewId = v.getId();
        // The dialog is cancelled before the callback runs. Any view id other than
        // edit_action_button is treated as delete; only the two buttons register this listener in
        // init.
        cancel();
        if (btnViewId == R$id.edit_action_button) {
            onActionSelectListener.onEditSelected();
        } else {
            onActionSelectListener.onDeleteSelected();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // With only one action available, pick it directly instead of showing the dialog
        if (!(getEditVisible() && getDeleteVisible())) {
            // Example: with Builder.setDeleteAvailable(false), getDeleteVisible is false, so the
            // third branch cancels and calls onEditSelected without the user seeing a choice. With
            // both actions hidden, the dialog simply closes and no callback fires.
            if (!getEditVisible() && !getDeleteVisible()) {
                dialog.cancel();
            } else if (!getEditVisible()) {
                dialog.cancel();
                onActionSelectListener.onDeleteSelected();
            } else if (!getDeleteVisible()) {
                dialog.cancel();
                onActionSelectListener.onEditSelected();
            }
        }

    }

    /**
     * The button's visibility was already fixed by init during create(), so this changes only
     * onShow's check; setDeleteVisible(false) after create leaves the delete button on screen
     * while onShow picks edit at once.
     */
    public void setDeleteVisible(boolean deleteVisible) {
        isDeleteVisible = deleteVisible;
    }

    public void setEditVisible(boolean editVisible) {
        isEditVisible = editVisible;
    }


    public static class Builder
            extends AlertDialog.Builder {

        /**
         * Defaults used when setEditText or setDeleteText is never called.
         */
        private String editText = "Edit";
        private String deleteText = "Delete";
        private boolean isEditAvailable = true;
        private boolean isDeleteAvailable = true;


        public Builder(Context context) {
            super(context);
        }

        @Override
        public SelectActionDialog create() {
            SelectActionDialog dialog = new SelectActionDialog(getContext());
            dialog.editText = this.getEditText();
            dialog.deleteText = this.getDeleteText();
            dialog.setCancelable(true);
            dialog.setEditAvailable(this.getEditAvailable());
            dialog.setDeleteAvailable(this.getDeleteAvailable());
            dialog.init();
            return dialog;
        }

        public boolean getDeleteAvailable() {
            return isDeleteAvailable;
        }

        public String getDeleteText() {
            return deleteText;
        }

        public boolean getEditAvailable() {
            return isEditAvailable;
        }

        public String getEditText() {
            return editText;
        }

        public Builder setDeleteAvailable(boolean deleteAvailable) {
            isDeleteAvailable = deleteAvailable;
            return this;
        }

        public Builder setDeleteText(String deleteText) {
            this.deleteText = deleteText;
            return this;
        }

        public Builder setEditAvailable(boolean editAvailable) {
            isEditAvailable = editAvailable;
            return this;
        }

        public Builder setEditText(String editText) {
            this.editText = editText;
            return this;
        }

    }
}
