package com.solrafen.snappii.ui.view.customListDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A dialog with a list (whose adapter and choice mode the caller sets) and, when the caller asks for it, a button
 * below the list that clears the selection.
 */
public class CustomListDialog extends AlertDialog {
    private ListView listView;
    private Button clearButton;

    public CustomListDialog(Context context) {
        super(context);
        init(context);
    }

    public CustomListDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        clearButton = new Button(context);
        clearButton.setVisibility(View.GONE);
        layout.addView(clearButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setView(layout);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    public Button getClearButton() {
        clearButton.setVisibility(View.VISIBLE);
        return clearButton;
    }
}
