package com.solrafen.snappii.ui.view;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;

/**
 * The card input: shows the chosen card (its last digits), and opens the list of the user's cards, from which a
 * card is chosen or a new one added; the form takes the card when the list returns (SELECT_CREDIT_CARD_FROM_LIST,
 * ADD_CREDIT_CARD_FORM).
 */
public class CardInputPresenter {
    private final AbstractListInput control;
    private SCardInputView view;
    private SCardInputValue value;

    public CardInputPresenter(AbstractListInput control, NewSnappiiRequestor requestor) {
        this.control = control;
    }

    public void setView(SCardInputView view) {
        this.view = view;
    }

    public SCardInputValue getValue() {
        return value;
    }

    public void setValue(SCardInputValue value) {
        this.value = value;
        if (view != null) {
            view.setText(value == null || value.isEmpty() ? "" : value.getTextValue());
            view.updateState();
        }
    }

    public void listInputClick() {
        Bundle bundle = new Bundle();
        bundle.putString("table_id", control.getControlId());
        SFormValue listValue = new SFormValue(control.getListControlId());
        SnappiiApplication.getFormManager().pushFormForResult(listValue, NavigationAction.SELECT_CREDIT_CARD_FROM_LIST, bundle);
    }
}
